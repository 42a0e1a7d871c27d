/*
 * Stand-in for the member site's pages of account deletion in the KRPC and TPA environments: the
 * unregister page (NPNexonCom.unregisterNexonMembership opens it with the member's
 * encrypted token from getEncryptTokenByNexonSN), which asks a member who uses OTP for it through
 * the OTP page (opened by the SDK's nxp://nexonotppopup, NXPNexonOtp), and the operator's member
 * settings (the member's PC games, its OTP authenticator key).
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

final class RoutesKrpc {
    private RoutesKrpc() {
    }

    static void register(StandInServer s) {
        // the operator: the member of the npsn (form npsn) plays the PC games given (form pcGames, comma separated) and signs with OTP of the key given (form otpKey)
        s.onRaw("/A/member", exchange -> {
            Map<String, String> form = RoutesAccount.form(body(exchange));
            String guid = form.getOrDefault("npsn", "");
            if (!form.getOrDefault("pcGames", "").isEmpty()) {
                s.state.put("A.pcGames." + guid, Arrays.asList(form.get("pcGames").split(",")));
            }
            if (!form.getOrDefault("otpKey", "").isEmpty()) {
                s.state.put("A.memberOtpKey." + guid, form.get("otpKey"));
            }
            RoutesAccount.page(exchange, 200, "member " + guid + " " + form.keySet());
        });
        // the unregister page: its form (confirm) deletes the member of the token; a member with OTP first answers the OTP page's token (form otpToken)
        s.onRaw("/mobile/secede/mobilesecede.aspx", exchange -> {
            Map<String, String> query = RoutesAccount.form(exchange.getRequestURI().getRawQuery());
            String guid = (String) s.state.get("A.appcrypt." + query.getOrDefault("appcrypt", ""));
            if (guid == null || !s.state.containsKey("token." + guid)) {
                RoutesAccount.page(exchange, 401, "The member is not known.");
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                RoutesAccount.page(exchange, 200, "<p>Delete the member account " + guid + "?</p><form method=post><input name=confirm type=hidden value=1><button>Delete</button></form>");
                return;
            }
            Map<String, String> form = RoutesAccount.form(body(exchange));
            String otpToken = form.getOrDefault("otpToken", "");
            if (s.state.containsKey("A.memberOtpKey." + guid) && !guid.equals(s.state.remove("A.secedeOtp." + otpToken))) {
                String otpPage = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/mobile/secede/otp?appcrypt=" + query.get("appcrypt");
                RoutesAccount.page(exchange, 200, "nxp://nexonotppopup?openurl=" + URLEncoder.encode(otpPage, StandardCharsets.UTF_8));
                return;
            }
            RoutesAccount.deleteAccount(s, guid);
            RoutesAccount.page(exchange, 200, "nxp://NexonComSecedeSuccess");
        });
        // the OTP page: the member's authenticator code (form code) gives a token for the unregister page's callback (secedeWithOtp); a wrong one fails
        s.onRaw("/mobile/secede/otp", exchange -> {
            Map<String, String> query = RoutesAccount.form(exchange.getRequestURI().getRawQuery());
            String guid = (String) s.state.get("A.appcrypt." + query.getOrDefault("appcrypt", ""));
            if (!"POST".equals(exchange.getRequestMethod())) {
                RoutesAccount.page(exchange, 200, "<form method=post><input name=code><button>OK</button></form>");
                return;
            }
            String key = guid == null ? null : (String) s.state.get("A.memberOtpKey." + guid);
            String code = RoutesAccount.form(body(exchange)).getOrDefault("code", "");
            long now = System.currentTimeMillis();
            boolean right = key != null && (code.equals(standin.authenticator.Authenticator.code(key.getBytes(StandardCharsets.UTF_8), now))
                    || code.equals(standin.authenticator.Authenticator.code(key.getBytes(StandardCharsets.UTF_8), now - 30_000)));
            if (!right) {
                RoutesAccount.page(exchange, 200, "nexonotp://failure?code=" + RoutesAccount.AUTH_NOT_VALID);
                return;
            }
            String token = UUID.randomUUID().toString();
            s.state.put("A.secedeOtp." + token, guid);
            RoutesAccount.page(exchange, 200, "nexonotp://success?token=" + token + "&reqType=secede&callBack=secedeWithOtp");
        });
    }

    private static String body(HttpExchange exchange) throws java.io.IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }
}
