/*
 * Stand-in for the Nexon Play OTP service (KRPC/TPA sign-in with useNexonOTP): the
 * operator's path that turns OTP on for an account, the OTP security page
 * (NXPNexonPlayOtpProvider's web page, at the setting npaccount.nexonotp.host) with its device
 * registration and OTP code, and the Bolt paths the provider calls (register the mobile device,
 * validate the security info). A finished device registration makes the authentication's
 * security state 3; a sign-in of an account with OTP on needs a security token the OTP gave.
 * State: "otp.nexon.<account key>" the account's OTP key (the user's Nexon Play app), "otp.devices.<memberSN>"
 * the member's registered devices, "otp.reg.<token>" / "otp.complete.<token>" a registration /
 * completion token -> "memberSN|authIdentifier", "otp.done.<authIdentifier>" a registration that
 * finished, "otp.token.<token>" a security token -> memberSN (used once by the sign-in),
 * "otp.tries.<authIdentifier>" wrong codes typed.
 */
package standin.server;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

final class RoutesOtp {
    static final int NEED_OTP_AUTHENTICATION = 5101;
    /** Wrong codes the page takes before it fails with 1000 (input exceeded). */
    static final int MAX_TRIES = 5;

    private RoutesOtp() {
    }

    static void register(StandInServer s) {
        NXToyCryptoType C = NXToyCryptoType.COMMON;
        // the service's operator: Nexon OTP on for the account (form loginType, id), its Nexon Play app's key (form key), device=1 where the member has a mobile device registered already
        s.onRaw("/A/nexonotp", exchange -> {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String key = RoutesAccount.accountKey(Integer.parseInt(form.getOrDefault("loginType", "0")), form.get("id"));
            // a member of the membership: made if new
            AtomicLong next = (AtomicLong) s.state.computeIfAbsent("A.nextGuid", n -> new AtomicLong(100000000L));
            String guid = (String) s.state.computeIfAbsent(key, k -> Long.toString(next.incrementAndGet()));
            s.state.put("A.otp." + key, 1);
            s.state.put("otp.nexon." + key, form.getOrDefault("key", ""));
            if ("1".equals(form.get("device"))) devices(s, guid).add("a mobile device registered before");
            page(exchange, 200, "Nexon OTP on for member " + guid);
        });
        // the OTP security page: the request token and the authentication's identifier come in its headers
        s.onRaw("/auth/otp/toy", exchange -> {
            String memberSN = memberSN(exchange.getRequestHeaders().getFirst("authRequestToken"));
            String authIdentifier = exchange.getRequestHeaders().getFirst("clientIdentifier");
            if (memberSN == null || authIdentifier == null) {
                page(exchange, 401, "The request token is not valid.");
                return;
            }
            boolean registered = !devices(s, memberSN).isEmpty();
            if (!"POST".equals(exchange.getRequestMethod())) {
                page(exchange, 200, registered ? "Nexon OTP: type the code your Nexon Play app shows. <form method=post><input name=code><button>OK</button></form>"
                        : "Nexon OTP: register this mobile device first. <form method=post><button name=action value=register>Register</button><button name=action value=done>Done</button></form>");
                return;
            }
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if ("register".equals(form.get("action"))) {
                String token = UUID.randomUUID().toString();
                s.state.put("otp.reg." + token, memberSN + "|" + authIdentifier);
                page(exchange, 200, "registereddevice://generate?token=" + token);
            } else if ("done".equals(form.get("action"))) {
                // the page waits until the app has registered the device with the token it gave
                boolean done = s.state.containsKey("otp.done." + authIdentifier);
                page(exchange, done ? 200 : 202, done ? "registereddevice://complete" : "The device is not registered yet.");
            } else {
                String key = accountKeyOf(s, memberSN);
                String otpKey = key == null ? null : (String) s.state.get("otp.nexon." + key);
                String code = form.getOrDefault("code", "");
                long now = System.currentTimeMillis();
                boolean right = registered && otpKey != null && (code.equals(standin.authenticator.Authenticator.code(otpKey.getBytes(StandardCharsets.UTF_8), now))
                        || code.equals(standin.authenticator.Authenticator.code(otpKey.getBytes(StandardCharsets.UTF_8), now - 30_000)));
                if (right) {
                    String token = UUID.randomUUID().toString();
                    s.state.put("otp.complete." + token, memberSN + "|" + authIdentifier);
                    page(exchange, 200, "nexonotp://success?token=" + token);
                    return;
                }
                int tries = (Integer) s.state.merge("otp.tries." + authIdentifier, 1, (a, b) -> (Integer) a + (Integer) b);
                page(exchange, tries >= MAX_TRIES ? 200 : 400, tries >= MAX_TRIES ? "nexonotp://failure?code=1000" : "The code is not right (" + tries + " of " + MAX_TRIES + ").");
            }
        });
        s.on("/sdk/registerMobileDeviceWithNexonOTP.nx", C, C, call -> {
            String memberSN = RoutesAccount.str(call.body, "memberSN"), authIdentifier = RoutesAccount.str(call.body, "authIdentifier");
            Object registration = s.state.remove("otp.reg." + RoutesAccount.str(call.body, "transactionToken"));
            if (!(memberSN + "|" + authIdentifier).equals(registration)) {
                return RoutesAccount.answer(RoutesAccount.AUTH_NOT_VALID, "the registration token is not valid", new JsonObject());
            }
            devices(s, memberSN).add(RoutesAccount.str(call.body, "deviceIdentifier") + " (" + RoutesAccount.str(call.body, "deviceName") + ")");
            s.state.put("otp.done." + authIdentifier, memberSN);
            return RoutesAccount.success(new JsonObject());
        });
        s.on("/sdk/validateSecurityInfoWithNexonOTP.nx", C, C, call -> {
            String memberSN = RoutesAccount.str(call.body, "memberSN");
            Object completion = s.state.remove("otp.complete." + RoutesAccount.str(call.body, "completeToken"));
            if (!(memberSN + "|" + RoutesAccount.str(call.body, "authIdentifier")).equals(completion)) {
                return RoutesAccount.answer(RoutesAccount.AUTH_NOT_VALID, "the completion token is not valid", new JsonObject());
            }
            String token = UUID.randomUUID().toString();
            s.state.put("otp.token." + token, memberSN);
            JsonObject result = new JsonObject();
            result.addProperty("toySecurityToken", token);
            return RoutesAccount.success(result);
        });
    }

    /** The security state of an authentication whose device registration finished: 3 (done), its request token then signs in. */
    static int securityState(StandInServer s, JsonObject body, int state, String guid) {
        if (state == 0 || guid == null || !guid.equals(s.state.get("otp.done." + RoutesAccount.str(body, "authIdentifier")))) {
            return state;
        }
        s.state.put("otp.token.auth-" + guid, guid);
        return 3;
    }

    /** A sign-in of an account with Nexon OTP on: refused without a security token the OTP gave its member. */
    static JsonObject checkSignIn(StandInServer s, StandInServer.Call call, String key) {
        String guid = (String) s.state.get(key);
        if (guid == null || !s.state.containsKey("otp.nexon." + key)) {
            return null;
        }
        JsonObject optional = call.body.has("optional") && call.body.get("optional").isJsonObject() ? call.body.getAsJsonObject("optional") : new JsonObject();
        String token = RoutesAccount.str(optional, "toySecurityToken");
        return token != null && guid.equals(s.state.remove("otp.token." + token)) ? null
                : RoutesAccount.answer(NEED_OTP_AUTHENTICATION, "Need to Nexon OTP Authentication", new JsonObject());
    }

    @SuppressWarnings("unchecked")
    private static List<String> devices(StandInServer s, String memberSN) {
        return (List<String>) s.state.computeIfAbsent("otp.devices." + memberSN, k -> new ArrayList<String>());
    }

    /** The member number of a request token ("auth-<memberSN>", as the security info gives it). */
    private static String memberSN(String authRequestToken) {
        return authRequestToken == null || !authRequestToken.startsWith("auth-") ? null : authRequestToken.substring("auth-".length());
    }

    private static String accountKeyOf(StandInServer s, String memberSN) {
        return s.state.entrySet().stream().filter(e -> e.getKey().startsWith("A.account.") && memberSN.equals(e.getValue()))
                .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    private static Map<String, String> form(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(java.net.URLDecoder.decode(kv[0], StandardCharsets.UTF_8), java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void page(com.sun.net.httpserver.HttpExchange exchange, int status, String text) throws java.io.IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
