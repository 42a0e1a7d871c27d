/*
 * Stand-in routes of part H, the patch servers: the version check (API host), the SDK config
 * (CDN host), the patch manifest and its files (with byte ranges, so downloads resume), and the
 * report collector. The patch is made here: a few files in the default group and one in the
 * "extra" group, their hashes and sizes computed from their bytes. s.state "patch.version" picks
 * the version announced (2 unless set); "patch.build" the build the operator requires (the app's
 * own unless set); "patch.reports" keeps the reports received.
 */
package standin.server;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class RoutesH {
    /** The app id the example configures the patcher with; the CDN paths start with it. */
    static final String APP_ID = "v4gb";
    static final int DEFAULT_VERSION = 2;

    private RoutesH() {
    }

    /** The files of one patch version: resource path, group, language (or null) and bytes. */
    public static final class PatchFile {
        public final String path;
        public final String group;
        public final String lang;
        public final byte[] bytes;

        PatchFile(String path, String group, String lang, byte[] bytes) {
            this.path = path;
            this.group = group;
            this.lang = lang;
            this.bytes = bytes;
        }
    }

    public static List<PatchFile> files(int version) {
        List<PatchFile> files = new ArrayList<>();
        files.add(new PatchFile("data/hello.txt", "default", null, ("hello from patch " + version + "\n").getBytes(StandardCharsets.UTF_8)));
        files.add(new PatchFile("data/level1.bin", "default", null, random(version * 31 + 1, 48 * 1024)));
        files.add(new PatchFile("data/ko/voice.bin", "default", "ko", random(version * 31 + 2, 8 * 1024)));
        files.add(new PatchFile("extra/movie.bin", "extra", null, random(version * 31 + 3, 64 * 1024)));
        return files;
    }

    private static byte[] random(long seed, int size) {
        byte[] bytes = new byte[size];
        new Random(seed).nextBytes(bytes);
        return bytes;
    }

    public static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static int version(StandInServer s) {
        Object v = s.state.get("patch.version");
        return v == null ? DEFAULT_VERSION : (Integer) v;
    }

    private static String base(StandInServer.Call call) {
        return "http://" + call.headers.get("host");
    }

    static void register(StandInServer s) {
        s.state.put("patch.reports", Collections.synchronizedList(new ArrayList<JsonObject>()));

        // The version check: the app's own build is accepted, the current patch is announced.
        s.on("/patcher/v1.1/version", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> {
            int build = call.body.has("curr_build_number") ? call.body.get("curr_build_number").getAsInt() : 0;
            int[] required = (int[]) s.state.getOrDefault("patch.build", new int[] {build, build});
            int version = version(s);
            JsonObject patch = new JsonObject();
            patch.addProperty("patch_version", version);
            patch.addProperty("resource_path", base(call) + "/patch/" + version + "/manifest.json");
            patch.add("bdiff_path", new JsonArray());
            JsonObject answer = new JsonObject();
            answer.addProperty("build_version", required[0]);
            answer.addProperty("latest_build_version", required[1]);
            answer.add("patch", patch);
            return answer;
        });

        // the operator publishes the build the app must have (form "required=N&latest=M")
        s.onRaw("/patcher/operator/build", exchange -> {
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                form.put(pair.split("=")[0], pair.split("=")[1]);
            }
            int[] required = {Integer.parseInt(form.get("required")), Integer.parseInt(form.get("latest"))};
            s.state.put("patch.build", required);
            byte[] answer = ("required build " + required[0] + ", latest " + required[1]).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });

        s.on("/" + APP_ID + "/sdk_config.json", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("enable_sdk_config", true);
            answer.addProperty("concurrent_download", 2);
            JsonObject completed = new JsonObject();
            completed.addProperty("en", "Patch download completed.");
            answer.add("download_completed_message", completed);
            return answer;
        });

        s.on("/collector", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> {
            ((List<JsonObject>) s.state.get("patch.reports")).add(call.body);
            return new JsonObject();
        });

        for (int version = 1; version <= 3; version++) {
            final int v = version;
            Map<String, byte[]> bytesByPath = new LinkedHashMap<>();
            for (PatchFile file : files(v)) {
                bytesByPath.put("/patch/" + v + "/" + file.path, file.bytes);
            }
            s.on("/patch/" + v + "/manifest.json", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> manifest(v));
            for (Map.Entry<String, byte[]> entry : bytesByPath.entrySet()) {
                s.onRaw(entry.getKey(), exchange -> serveFile(exchange, entry.getValue()));
            }
        }
    }

    static JsonObject manifest(int version) throws Exception {
        JsonArray resources = new JsonArray();
        for (PatchFile file : files(version)) {
            JsonObject resource = new JsonObject();
            resource.addProperty("resource_path", file.path);
            resource.addProperty("group", file.group);
            resource.addProperty("hash", md5(file.bytes));
            resource.addProperty("size", file.bytes.length);
            if (file.lang != null) {
                resource.addProperty("lang", file.lang);
            }
            resources.add(resource);
        }
        JsonArray groups = new JsonArray();
        groups.add("extra");
        JsonObject category = new JsonObject();
        category.add("group", groups);
        JsonObject answer = new JsonObject();
        answer.addProperty("patch_version", String.valueOf(version));
        answer.add("resources", resources);
        answer.add("category", category);
        return answer;
    }

    /** Sends the bytes from the start of a "bytes=N-" range (206), or all of them (200); 416 past the end. */
    private static void serveFile(HttpExchange exchange, byte[] bytes) throws IOException {
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Long.parseLong(range.substring(6, range.indexOf('-')));
        }
        if (from > 0 && from >= bytes.length) {
            exchange.sendResponseHeaders(416, -1);
            exchange.close();
            return;
        }
        int status = from > 0 ? 206 : 200;
        int length = bytes.length - (int) from;
        exchange.sendResponseHeaders(status, length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, (int) from, length);
        }
    }
}
