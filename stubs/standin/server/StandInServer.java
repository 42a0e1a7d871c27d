/*
 * Stand-in for the SDK's servers (Bolt, Push, Store, Page, WebShop, Community, Arena, ...), which
 * can't be had here: one plain HTTP server on 127.0.0.1 and a free port, built on the JDK's
 * com.sun.net.httpserver. Each path answers from what the request sends; bodies are read and
 * written with the client's own crypto types (NXCrypto), keyed as the client keys them.
 * Each topic registers its paths in its own Routes class, listed in start().
 */
package standin.server;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {

    /** What a path answers: the result's JSON, before the reply is encrypted. */
    public interface Handler {
        JsonObject answer(Call call) throws Exception;
    }

    /** One request as the server read it. */
    public static final class Call {
        public final String path;
        public final Map<String, String> headers;
        public final JsonObject body;
        public final long npsn;
        /** A Bolt request's npparams header (sdkVer, svcID, npToken, ...), decrypted; empty if none. */
        public final JsonObject npparams;
        /** The decrypted body as text, also when it is not one JSON object (e.g. NDJSON log lines). */
        public String text = "";
        /** The URL's query (raw), "" for none. */
        public String query = "";

        Call(String path, Map<String, String> headers, JsonObject body, long npsn, JsonObject npparams) {
            this.path = path;
            this.headers = headers;
            this.body = body;
            this.npsn = npsn;
            this.npparams = npparams;
        }
    }

    private static final class Route {
        final NXToyCryptoType request;
        final NXToyCryptoType reply;
        final Handler handler;

        Route(NXToyCryptoType request, NXToyCryptoType reply, Handler handler) {
            this.request = request;
            this.reply = reply;
            this.handler = handler;
        }
    }

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, HttpHandler> rawRoutes = new ConcurrentHashMap<>();
    /** State the routes share across calls (sessions, settings, mail, ...), keyed by their own names. */
    public final Map<String, Object> state = new ConcurrentHashMap<>();
    private HttpServer server;

    /** Starts a server with every topic's routes on 127.0.0.1 and a free port. */
    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer();
        // each topic's paths: one line a Routes class, RoutesX.register(s)
        RoutesStart.register(s);

        RoutesAccount.register(s);
        RoutesSecondPassword.register(s);
        RoutesOtp.register(s);
        RoutesKrpc.register(s);

        RoutesProviders.register(s);
        RoutesSns.register(s);

        RoutesStore.register(s);

        RoutesScreens.register(s);

        RoutesServices.register(s);

        RoutesAnalytics.register(s);

        RoutesPush.register(s);

        RoutesPatch.register(s);
        RoutesPing.register(s);
        s.listen();
        return s;
    }

    /** The base URL that the settings object points every server type at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A path whose body comes encrypted as request and whose reply goes out as reply. */
    public void on(String path, NXToyCryptoType request, NXToyCryptoType reply, Handler handler) {
        routes.put(path, new Route(request, reply, handler));
    }

    /** A path whose handler writes the reply itself (raw bytes, ranges). */
    public void onRaw(String path, HttpHandler handler) {
        rawRoutes.put(path, handler);
    }

    public void stop() {
        server.stop(0);
    }

    private void listen() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (rawRoutes.containsKey(path)) {
            rawRoutes.get(path).handle(exchange);
            return;
        }
        Route route = routes.getOrDefault(path, routes.get(path.replaceFirst("/npsn/\\d+/", "/npsn/{npsn}/"))); // a path naming the user: registered with {npsn}
        route = route != null ? route : routes.get(path.replaceAll("/\\d+/", "/{id}/")); // a path naming an id: registered with {id}
        byte[] reply;
        int status = 200;
        try {
            if (route == null) {
                status = 404;
                reply = ("no stand-in for " + path).getBytes(StandardCharsets.UTF_8);
            } else {
                Map<String, String> headers = new HashMap<>();
                exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
                long npsn = headers.containsKey("npsn") ? Long.parseLong(headers.get("npsn")) : 0L;
                byte[] raw = read(exchange.getRequestBody());
                JsonObject body = new JsonObject();
                String text = "";
                if (raw.length > 0) {
                    byte[] plain = new NXCrypto().decrypt(raw, route.request, npsn);
                    text = plain == null ? "" : new String(plain, StandardCharsets.UTF_8);
                    if (text.trim().startsWith("{")) {
                        try {
                            body = JsonParser.parseString(text).getAsJsonObject();
                        } catch (JsonSyntaxException notOneObject) {
                            // several JSON lines: the route reads call.text
                        }
                    }
                }
                JsonObject npparams = new JsonObject();
                if (headers.containsKey("npparams")) {
                    byte[] plain = new NXCrypto().decrypt(NXByteUtil.HexStringToBytes(headers.get("npparams")), route.request, npsn);
                    if (plain != null) {
                        npparams = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
                    }
                }
                Call call = new Call(path, headers, body, npsn, npparams);
                call.text = text;
                call.query = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
                JsonObject answer = route.handler.answer(call);
                reply = new NXCrypto().encrypt(answer.toString().getBytes(StandardCharsets.UTF_8), route.reply, npsn);
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
