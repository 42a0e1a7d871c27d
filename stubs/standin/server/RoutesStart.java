/*
 * Stand-in for the Bolt server's start paths: enterToy, which initialise calls, and
 * createNPToken, which the request postman calls when a token has expired; the game's config
 * server (app/config/ServerConfig: one JSON file per app version, which the operator publishes) and
 * the toy log's telemetry collector (NXToyPlexLogger posts each log entry as JSON).
 */
package standin.server;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicInteger;

final class RoutesStart {
    private RoutesStart() {
    }

    static void register(StandInServer s) {
        // NXToyEnterToyRequest: COMMON-encrypted body {mnc, mcc, termsApiVer, policyApiVer}, plain reply
        s.on("/sdk/enterToy.nx", NXToyCryptoType.COMMON, NXToyCryptoType.NONE, call -> enterToy(s, call));
        // NXToyCreateNPTokenRequest: NPSN both ways, keyed by the npsn header
        s.on("/sdk/createNPToken.nx", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN, call -> createNPToken(s, call));
        // the operator publishes {version, config}: the config server then serves that version's file
        s.on("/0/serverConfig", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> {
            String file = "/com.studio.game/server_config/" + call.body.get("version").getAsInt() + ".json";
            JsonObject config = call.body.getAsJsonObject("config");
            s.on(file, NXToyCryptoType.NONE, NXToyCryptoType.NONE, get -> config);
            JsonObject published = new JsonObject();
            published.addProperty("published", file);
            published.addProperty("keys", config.size());
            return published;
        });
        // the telemetry collector keeps each posted entry; a read (no body) answers those kept
        s.on("/toylog", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> {
            JsonArray logs = (JsonArray) s.state.computeIfAbsent("0.toylog", k -> new JsonArray());
            JsonObject answer = new JsonObject();
            synchronized (logs) {
                if (call.text.isEmpty()) {
                    answer.add("logs", logs.deepCopy());
                } else {
                    logs.add(call.body);
                    answer.addProperty("stored", logs.size());
                }
            }
            return answer;
        });
    }

    private static JsonObject enterToy(StandInServer s, StandInServer.Call call) {
        String serviceId = call.headers.getOrDefault("x-toy-service-id", "");
        int mcc = call.body.has("mcc") ? call.body.get("mcc").getAsInt() : 0;
        // the carrier's country first, else the country the client asks for
        String country = mcc == 450 ? "KR" : mcc == 440 ? "JP" : call.headers.getOrDefault("acceptcountry", "");

        JsonObject service = new JsonObject();
        service.addProperty("clientId", "client-" + serviceId);
        service.addProperty("title", "Example Game " + serviceId);
        service.addProperty("loginUIType", "1");
        service.addProperty("termsApiVer", call.body.has("termsApiVer") ? call.body.get("termsApiVer").getAsInt() : 1);
        service.addProperty("policyApiVer", call.body.has("policyApiVer") ? call.body.get("policyApiVer").getAsInt() : 1);
        service.add("useMemberships", new JsonArray());
        // what the service's operator changed (an operator path of a Routes class puts it in the state)
        Object changed = s.state.get("0.service");
        if (changed instanceof JsonObject) ((JsonObject) changed).entrySet().forEach(e -> service.add(e.getKey(), e.getValue()));

        JsonObject eve = new JsonObject();
        eve.addProperty("domain", s.url());
        eve.addProperty("api", "/eve/api");

        JsonObject result = new JsonObject();
        result.add("service", service);
        result.add("eve", eve);
        result.addProperty("country", country);
        result.add("termsAgree", new JsonArray());
        result.addProperty("isPrivacyConsigned", 1);
        result.addProperty("enablePlexLogging", false);
        RoutesPing.enterToy(s, result); // the network check the operator forces
        if (s.state.get(RoutesScreens.END_BANNER) instanceof JsonObject) result.add("endBanner", (JsonObject) s.state.get(RoutesScreens.END_BANNER)); // the ending banner the operator set (RoutesScreens)
        if (s.state.get("0.insign") instanceof JsonObject) result.add("insign", (JsonObject) s.state.get("0.insign")); // an operator path turned simple sign-up on
        return RoutesServices.banned(s, call, success(result)); // a banned user's answer
    }

    private static JsonObject createNPToken(StandInServer s, StandInServer.Call call) {
        if (call.npsn == 0) {
            return error(5001, "not signed in");
        }
        AtomicInteger issued = (AtomicInteger) s.state.computeIfAbsent("tokens.issued", k -> new AtomicInteger());
        String token = "token-" + call.npsn + "-" + issued.incrementAndGet();
        s.state.put("token." + call.npsn, token);
        JsonObject result = new JsonObject();
        result.addProperty("npToken", token);
        return success(result);
    }

    static JsonObject success(JsonObject result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", 0);
        answer.addProperty("errorText", "");
        answer.addProperty("errorDetail", "");
        answer.add("result", result);
        return answer;
    }

    static JsonObject error(int code, String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", code);
        answer.addProperty("errorText", text);
        answer.addProperty("errorDetail", text);
        return answer;
    }
}
