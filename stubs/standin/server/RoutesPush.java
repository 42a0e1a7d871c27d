/*
 * Stand-in routes of the push server: token registration (v2 and the Bolt v1 paths),
 * delivery and click acks, button upstreams, and each user's push policies (keyed by the np token
 * the request sends; the ad (1) and night (2) policies and the game's own). State: "push.tokens"
 * (registered token to its registration), "push.events" (acks, clicks, upstreams as sent),
 * "push.unavailable" (set to answer registrations with an error). The push logs (receive, button
 * click) go to the analytics region's /client.all: kept in "push.logs". The operator's console
 * /standin/push reads what the servers heard: the registered tokens, the events and the push logs.
 */
package standin.server;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RoutesPush {
    static final int DEVICE_TOKEN_DOES_NOT_EXIST = 120004;
    static final int NOT_REGISTERED_NPSN = 30000;

    private RoutesPush() {
    }

    @SuppressWarnings("unchecked")
    static void register(StandInServer s) {
        Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
        List<JsonObject> events = Collections.synchronizedList(new ArrayList<>());
        s.state.put("push.tokens", tokens);
        s.state.put("push.events", events);

        s.on("/push/v2/token", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> {
            String token = text(call.body, "pushToken");
            if (token.isEmpty() || Boolean.TRUE.equals(s.state.get("push.unavailable"))) {
                return error(DEVICE_TOKEN_DOES_NOT_EXIST, "push token not registered");
            }
            tokens.put(token, call.body);
            return success();
        });
        for (String kind : new String[] {"ack", "click", "upstream"}) {
            s.on("/push/v2/" + kind, NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> {
                JsonObject event = call.body.deepCopy();
                event.addProperty("event", kind);
                events.add(event);
                return success();
            });
        }
        s.on("/push/v2/policy", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> policy(s, call));
        List<JsonObject> logs = Collections.synchronizedList(new ArrayList<>());
        s.state.put("push.logs", logs);
        s.on("/client.all", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> {
            logs.add(call.body);
            return success();
        });
        s.on("/standin/push", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> {
            JsonObject heard = new JsonObject();
            heard.add("tokens", new com.google.gson.Gson().toJsonTree(tokens.keySet()));
            synchronized (events) {
                heard.add("events", new com.google.gson.Gson().toJsonTree(events));
            }
            synchronized (logs) {
                heard.add("logs", new com.google.gson.Gson().toJsonTree(logs));
            }
            return heard;
        });

        // v1: the Bolt server's push paths
        s.on("/sdk/registerPush.nx", NXToyCryptoType.COMMON, NXToyCryptoType.COMMON, call -> {
            String token = text(call.body, "pushKey");
            if (token.isEmpty()) {
                return RoutesStart.error(DEVICE_TOKEN_DOES_NOT_EXIST, "push key missing");
            }
            tokens.put(token, call.body);
            return RoutesStart.success(new JsonObject());
        });
        s.on("/sdk/onPush.nx", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN, call -> v1Switch(s, call, true));
        s.on("/sdk/offPush.nx", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN, call -> v1Switch(s, call, false));
    }

    private static JsonObject v1Switch(StandInServer s, StandInServer.Call call, boolean on) {
        if (call.npsn == 0) {
            return RoutesStart.error(5001, "not signed in");
        }
        s.state.put("push.v1." + call.npsn, on);
        JsonObject result = new JsonObject();
        result.addProperty("createdAt", String.valueOf(System.currentTimeMillis()));
        return RoutesStart.success(result);
    }

    /** GET reads the user's policies; POST sets the ones it sends ({"push": {key: on}, "kind": {key: on}}). */
    private static JsonObject policy(StandInServer s, StandInServer.Call call) {
        String npToken = call.headers.getOrDefault("x-toy-np-token", "");
        if (npToken.isEmpty()) {
            return error(NOT_REGISTERED_NPSN, "not registered npsn");
        }
        JsonObject stored = (JsonObject) s.state.computeIfAbsent("push.policy." + npToken, k -> defaults());
        synchronized (stored) {
            for (String block : new String[] {"push", "kind"}) {
                if (call.body.has(block) && call.body.get(block).isJsonObject()) {
                    JsonObject policies = stored.getAsJsonObject(block).getAsJsonObject("policies");
                    for (Map.Entry<String, JsonElement> change : call.body.getAsJsonObject(block).entrySet()) {
                        if (policies.has(change.getKey())) {
                            policies.getAsJsonObject(change.getKey()).addProperty("enable", change.getValue().getAsBoolean());
                        }
                    }
                }
            }
            JsonObject answer = success();
            answer.add("push", stored.get("push").deepCopy());
            answer.add("kind", stored.get("kind").deepCopy());
            answer.addProperty("npToken", npToken);
            answer.addProperty("svcID", Integer.parseInt(call.headers.getOrDefault("x-toy-service-id", "0")));
            return answer;
        }
    }

    private static JsonObject defaults() {
        JsonObject push = new JsonObject();
        push.addProperty("name", "toy");
        JsonObject toyPolicies = new JsonObject();
        toyPolicies.add("1", statement("Ad push", false));
        toyPolicies.add("2", statement("Night ad push", false));
        push.add("policies", toyPolicies);
        JsonObject kind = new JsonObject();
        kind.addProperty("name", "game");
        JsonObject gamePolicies = new JsonObject();
        gamePolicies.add("101", statement("Stamina refilled", true));
        kind.add("policies", gamePolicies);
        JsonObject stored = new JsonObject();
        stored.add("push", push);
        stored.add("kind", kind);
        return stored;
    }

    private static JsonObject statement(String name, boolean enable) {
        JsonObject statement = new JsonObject();
        statement.addProperty("name", name);
        statement.addProperty("enable", enable);
        return statement;
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    private static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", 0);
        answer.addProperty("errorText", "");
        answer.addProperty("errorDetail", "");
        return answer;
    }

    private static JsonObject error(int code, String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", code);
        answer.addProperty("errorText", text);
        answer.addProperty("errorDetail", text);
        return answer;
    }
}
