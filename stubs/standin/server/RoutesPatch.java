/*
 * Stand-in routes of the patch servers: the version check (API host), the SDK config
 * (CDN host), the patch manifest and its files (with byte ranges, so downloads resume), and the
 * report collector. The patch is made here: a few files in the default group and one in the
 * "extra" group, their hashes and sizes computed from their bytes. s.state "patch.version" picks
 * the version announced (2 unless set); "patch.build" the build the operator requires (the app's
 * own unless set); "patch.reports" keeps the reports received. The operator's delta patch
 * (/patcher/operator/delta: a file's old and new content) is version 10 with the old content and
 * version 11 with the new, whose changed file also comes as an .xd3 diff from version 10's (made
 * here by Debian's xdelta3 -e), listed in the diff data that version 11's bdiff_path names.
 */
package standin.server;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class RoutesPatch {
    /** The app id the example configures the patcher with; the CDN paths start with it. */
    static final String APP_ID = "v4gb";
    static final int DEFAULT_VERSION = 2;
    /** The versions of the operator's delta patch: the old content, then the new one with its diff from the old. */
    public static final int DELTA_OLD = 10;
    public static final int DELTA_NEW = 11;

    private RoutesPatch() {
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
            // the diff data of the versions a stored patch may be updated from by diffs
            JsonArray diffs = new JsonArray();
            if (version == DELTA_NEW && s.state.containsKey("patch.delta")) {
                JsonObject from = new JsonObject();
                from.addProperty(String.valueOf(DELTA_OLD), base(call) + s.state.get("patch.delta"));
                diffs.add(from);
            }
            patch.add("bdiff_path", diffs);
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

        // the operator publishes a delta patch (form "file=F&old=A&new=B", URL-encoded) and announces its old version
        s.onRaw("/patcher/operator/delta", exchange -> {
            Map<String, String> form = form(exchange);
            String answer;
            try {
                answer = delta(s, form.get("file"), form.get("old").getBytes(StandardCharsets.UTF_8), form.get("new").getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                answer = String.valueOf(e);
            }
            send(exchange, answer);
        });

        // the operator announces a version (form "version=N")
        s.onRaw("/patcher/operator/version", exchange -> {
            int version = Integer.parseInt(form(exchange).get("version"));
            s.state.put("patch.version", version);
            send(exchange, "version " + version + " announced");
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
            s.on("/patch/" + v + "/manifest.json", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> manifest(v, files(v)));
            for (Map.Entry<String, byte[]> entry : bytesByPath.entrySet()) {
                s.onRaw(entry.getKey(), exchange -> serveFile(exchange, entry.getValue()));
            }
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            form.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void send(HttpExchange exchange, String text) throws IOException {
        byte[] answer = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /**
     * Publishes the file's versions DELTA_OLD and DELTA_NEW (manifests and files) and the diff of
     * DELTA_NEW from DELTA_OLD (xdelta3 -e -s old new) with its diff data, and announces DELTA_OLD;
     * answers what it made.
     */
    public static String delta(StandInServer s, String path, byte[] oldBytes, byte[] newBytes) throws Exception {
        byte[] diff = xdelta3Encode(oldBytes, newBytes);
        String base = "/patch/" + DELTA_NEW + "/from/" + DELTA_OLD;
        for (int version : new int[] {DELTA_OLD, DELTA_NEW}) {
            byte[] bytes = version == DELTA_OLD ? oldBytes : newBytes;
            List<PatchFile> files = List.of(new PatchFile(path, "default", null, bytes));
            s.on("/patch/" + version + "/manifest.json", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> manifest(version, files));
            s.onRaw("/patch/" + version + "/" + path, exchange -> serveFile(exchange, bytes));
        }
        s.onRaw(base + "/" + path + ".xd3", exchange -> serveFile(exchange, diff));
        JsonObject diffResource = new JsonObject();
        diffResource.addProperty("resource_path", path + ".xd3");
        diffResource.addProperty("group", "default");
        diffResource.addProperty("hash", md5(diff));
        diffResource.addProperty("size", diff.length);
        JsonObject diffData = new JsonObject();
        diffData.add("resources", new JsonArray());
        diffData.getAsJsonArray("resources").add(diffResource);
        s.on(base + "/bdiff.json", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> diffData);
        s.state.put("patch.delta", base + "/bdiff.json");
        s.state.put("patch.version", DELTA_OLD);
        return "version " + DELTA_OLD + ": " + path + " " + oldBytes.length + " bytes; version " + DELTA_NEW + ": "
                + newBytes.length + " bytes, or its diff from " + DELTA_OLD + " " + diff.length + " bytes";
    }

    /** The diff that turns oldBytes into newBytes, by Debian's xdelta3 command. */
    private static byte[] xdelta3Encode(byte[] oldBytes, byte[] newBytes) throws Exception {
        Path dir = Files.createTempDirectory("xdelta3");
        try {
            Files.write(dir.resolve("old"), oldBytes);
            Files.write(dir.resolve("new"), newBytes);
            Process encode = new ProcessBuilder("xdelta3", "-e", "-f", "-A", "-S", "none", "-s", "old", "new", "diff.xd3")
                    .directory(dir.toFile()).redirectErrorStream(true).start();
            String output = new String(encode.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (encode.waitFor() != 0) {
                throw new IOException("xdelta3 -e: " + output);
            }
            return Files.readAllBytes(dir.resolve("diff.xd3"));
        } finally {
            for (String name : new String[] {"old", "new", "diff.xd3"}) {
                Files.deleteIfExists(dir.resolve(name));
            }
            Files.delete(dir);
        }
    }

    static JsonObject manifest(int version, List<PatchFile> patchFiles) throws Exception {
        JsonArray resources = new JsonArray();
        for (PatchFile file : patchFiles) {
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
        // The Range header is read only up to its dash, so an end value as in "bytes=100-199" is
        // dropped and everything from byte 100 on is sent. An HTTP server sends just the part
        // asked for and names it in a Content-Range header, and this stub's 206 answer has no such
        // header.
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
