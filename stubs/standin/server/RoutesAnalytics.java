/*
 * Stand-in for the analytics SDK's servers: the time sync and geo-IP answers, the per-service
 * configuration, and the log collector that takes the NDJSON batches the log sender posts. All
 * of them sit on the analytics region host, which the example's settings point here. None of
 * these requests is encrypted.
 */
package standin.server;

import static com.callalin.core.requestpostman.constants.NXToyCryptoType.NONE;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class RoutesAnalytics {
    /** Every log line the collector took, as JSON objects, in arrival order. */
    public static final String LOGS = "F.logs";
    /** The number of lines in each batch the collector took. */
    public static final String BATCHES = "F.batches";
    /** How many of the next log posts the collector refuses with a 500 (an AtomicInteger). */
    public static final String REFUSE_POSTS = "F.refusePosts";
    /** A JSON object whose members replace those of the default "environment" section. */
    public static final String ENVIRONMENT = "F.environment";
    /** Whether the time sync answer switches NXLog on (Boolean, default true). */
    public static final String NXLOG_ON = "F.nxlogOn";
    /** The country of clients on this machine and its local network (String, default "KR"). */
    public static final String LOCAL_COUNTRY = "F.localCountry";

    private static final DateTimeFormatter SYNCED_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS");

    private RoutesAnalytics() {
    }

    static void register(StandInServer s) {
        s.state.put(LOGS, new CopyOnWriteArrayList<JsonObject>());
        s.state.put(BATCHES, new CopyOnWriteArrayList<Integer>());
        s.state.put(REFUSE_POSTS, new AtomicInteger());

        s.on("/timesync", NONE, NONE, call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("nxlogFlag", (Boolean) s.state.getOrDefault(NXLOG_ON, Boolean.TRUE));
            answer.addProperty("logServer", call.headers.get("host"));
            answer.addProperty("syncedTime", LocalDateTime.now(ZoneOffset.UTC).format(SYNCED_TIME));
            answer.addProperty("ipAddress", clientAddress(call));
            return answer;
        });

        s.on("/geoip", NONE, NONE, call -> {
            String address = call.headers.containsKey("ipaddress") ? call.headers.get("ipaddress") : clientAddress(call);
            JsonObject answer = new JsonObject();
            if (address.startsWith("127.") || address.startsWith("10.") || address.startsWith("192.168.")) {
                answer.addProperty("countryCode", (String) s.state.getOrDefault(LOCAL_COUNTRY, "KR"));
            } else {
                answer.addProperty("countryCode", "");
            }
            return answer;
        });

        s.on("/config", NONE, NONE, call -> {
            if (!call.headers.containsKey("serviceid")) {
                throw new IllegalArgumentException("no service id");
            }
            String host = call.headers.get("host");
            JsonObject answer = new JsonObject();
            answer.add("configServer", server("http", host));
            answer.add("logServer", server("http", host));
            JsonObject environment = new JsonObject();
            environment.addProperty("storageCapacity", 1000);
            environment.addProperty("chunkCount", 100);
            environment.addProperty("logPeriod", "1000ms");
            environment.addProperty("reloadPeriod", "24h");
            environment.addProperty("snapshotPeriod", "10m");
            JsonObject overrides = (JsonObject) s.state.get(ENVIRONMENT);
            if (overrides != null) {
                overrides.entrySet().forEach(e -> environment.add(e.getKey(), e.getValue()));
            }
            answer.add("environment", environment);
            return answer;
        });

        s.on("/client.all.secure", NONE, NONE, call -> {
            if (((AtomicInteger) s.state.get(REFUSE_POSTS)).getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                throw new IllegalStateException("collector refuses this batch");
            }
            @SuppressWarnings("unchecked")
            List<JsonObject> logs = (List<JsonObject>) s.state.get(LOGS);
            int lines = 0;
            for (String line : call.text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    logs.add(JsonParser.parseString(line).getAsJsonObject());
                    lines++;
                }
            }
            @SuppressWarnings("unchecked")
            List<Integer> batches = (List<Integer>) s.state.get(BATCHES);
            batches.add(lines);
            JsonObject answer = new JsonObject();
            answer.addProperty("received", lines);
            return answer;
        });
    }

    /** The client is on this machine: its address is the one it reached the server on. */
    private static String clientAddress(StandInServer.Call call) {
        String host = call.headers.getOrDefault("host", "127.0.0.1");
        return host.contains(":") ? host.substring(0, host.lastIndexOf(':')) : host;
    }

    private static JsonObject server(String protocol, String address) {
        JsonObject server = new JsonObject();
        server.addProperty("protocol", protocol);
        JsonArray addressList = new JsonArray();
        addressList.add(address);
        server.add("addressList", addressList);
        return server;
    }
}
