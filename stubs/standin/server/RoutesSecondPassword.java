/*
 * Stand-in for the Bolt server's second password paths: info, register, the register
 * mail, verify (with the failures that lock it), reset, set and unregister, answering with the
 * SPI error codes the client reads (NXToyErrorCode SECOND_PASSWORD_SERVER_ERROR_*). The user's
 * second password lives in the server's state ("A.2pw.<npsn>"): {status,
 * email, password, failures}, status as
 * NXPSecondPasswordState (0 unregistered, 1 reset, 2 registration mail sent, 3 registered,
 * 4 locked). The mails it sends hold a link (state "A2.mail.<npsn>") whose path confirms them:
 * the registration mail registers (2 -> 3), the reset mail (asked while registered or locked)
 * starts the new password (-> 1). The player's mail box (INBOX_PATH) shows the last one.
 */
package standin.server;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

final class RoutesSecondPassword {
    static final int EMAIL_NOT_FOUND = 70000;
    static final int PASSWORD_NOT_FOUND = 70001;
    static final int INVALID_EMAIL = 70002;
    static final int INVALID_PASSWORD = 70005;
    static final int LOCKED = 70006;
    static final int CAN_NOT_REGISTER = 70007;
    /** Wrong passwords in a row that lock the second password. */
    static final int MAX_FAILURES = 5;
    static final String MAIL_PATH = "/2ndPassword/mail";
    /** The player's mail box: the link of the last mail sent to the user (npsn=...). */
    static final String INBOX_PATH = "/2ndPassword/inbox";

    private RoutesSecondPassword() {
    }

    static void register(StandInServer s) {
        NXToyCryptoType N = NXToyCryptoType.NPSN;
        s.on("/sdk/get2ndPasswordInfo.nx", N, N, call -> RoutesAccount.signedIn(s, call, N, guid -> info(s, guid)));
        s.on("/sdk/register2ndPassword.nx", N, N, call -> RoutesAccount.signedIn(s, call, N, guid -> register(s, call, guid)));
        s.on("/sdk/send2ndPasswordRegisteredEmail.nx", N, N, call -> RoutesAccount.signedIn(s, call, N, guid -> resendRegisterMail(s, guid)));
        s.on("/sdk/verify2ndPassword.nx", N, N, call -> RoutesAccount.signedIn(s, call, N, guid -> verify(s, call, guid)));
        s.on("/sdk/reset2ndPassword.nx", N, N, call -> RoutesAccount.signedIn(s, call, N, guid -> reset(s, guid)));
        s.on("/sdk/set2ndPassword.nx", N, N, call -> RoutesAccount.signedIn(s, call, N, guid -> set(s, call, guid)));
        s.on("/sdk/unregister2ndPassword.nx", N, N, call -> RoutesAccount.signedIn(s, call, N, guid -> unregister(s, guid)));
        // the link in the mail: confirms the registration (status 2 -> 3) or the reset (-> 1)
        s.onRaw(MAIL_PATH, exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String guid = guid(exchange);
            JsonObject user = user(s, guid);
            boolean confirmed = query != null && query.contains("key=") && query.endsWith("key=" + s.state.get("A2.mail." + guid))
                    && (user.get("status").getAsInt() == 2 || user.has("resetAsked"));
            String page = "link not valid";
            if (confirmed) {
                page = user.has("resetAsked") ? "second password reset: set a new one" : "second password registered";
                user.addProperty("status", user.has("resetAsked") ? 1 : 3);
                user.remove("resetAsked");
                s.state.remove("A2.mail." + guid);
            }
            byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(confirmed ? 200 : 404, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        s.onRaw(INBOX_PATH, exchange -> {
            String guid = guid(exchange);
            Object key = s.state.get("A2.mail." + guid);
            byte[] link = (key == null ? "" : MAIL_PATH + "?npsn=" + guid + "&key=" + key).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(key == null ? 404 : 200, link.length == 0 ? -1 : link.length);
            exchange.getResponseBody().write(link);
            exchange.close();
        });
    }

    private static String guid(com.sun.net.httpserver.HttpExchange exchange) {
        String query = exchange.getRequestURI().getQuery();
        return query == null ? "" : query.replaceFirst("^(.*&)?npsn=([0-9]+).*$", "$2");
    }

    /** The user's second password; a user who never registered one is unregistered. */
    static JsonObject user(StandInServer s, String guid) {
        return (JsonObject) s.state.computeIfAbsent("A.2pw." + guid, k -> {
            JsonObject user = new JsonObject();
            user.addProperty("status", 0);
            user.addProperty("failures", 0);
            return user;
        });
    }

    private static int status(JsonObject user) {
        return user.get("status").getAsInt();
    }

    private static JsonObject result(JsonObject user) {
        JsonObject result = new JsonObject();
        result.addProperty("authStatus", status(user));
        return result;
    }

    private static JsonObject info(StandInServer s, String guid) {
        JsonObject user = user(s, guid);
        JsonObject result = result(user);
        // the service's settings: required when the state says so; released (in service) unless it says not
        result.addProperty("isRequired", s.state.containsKey("A.2pw.required") ? 1 : 0);
        result.addProperty("isReleased", s.state.containsKey("A.2pw.notReleased") ? 0 : 1);
        result.addProperty("email", user.has("email") ? user.get("email").getAsString() : "");
        return RoutesAccount.success(result);
    }

    private static boolean validPassword(String password) {
        return password != null && password.matches("[0-9]{6}");
    }

    /** Sends a mail with a new link; the link confirms what the mail asks for. */
    private static void sendMail(StandInServer s, String guid) {
        s.state.put("A2.mail." + guid, UUID.randomUUID().toString());
    }

    private static JsonObject register(StandInServer s, StandInServer.Call call, String guid) {
        JsonObject user = user(s, guid);
        String email = RoutesAccount.str(call.body, "email");
        String password = RoutesAccount.str(call.body, "password");
        if (status(user) != 0 && status(user) != 2) {
            return RoutesAccount.answer(CAN_NOT_REGISTER, "a second password is registered", result(user));
        }
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return RoutesAccount.answer(INVALID_EMAIL, "invalid email", result(user));
        }
        if (!validPassword(password)) {
            return RoutesAccount.answer(INVALID_PASSWORD, "invalid secondary password", result(user));
        }
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.addProperty("failures", 0);
        user.addProperty("status", 2);
        sendMail(s, guid);
        return RoutesAccount.success(result(user));
    }

    private static JsonObject resendRegisterMail(StandInServer s, String guid) {
        JsonObject user = user(s, guid);
        if (status(user) != 2) {
            return RoutesAccount.answer(EMAIL_NOT_FOUND, "no registration waits for its mail", result(user));
        }
        sendMail(s, guid);
        return RoutesAccount.success(result(user));
    }

    private static JsonObject verify(StandInServer s, StandInServer.Call call, String guid) {
        JsonObject user = user(s, guid);
        if (status(user) == 4) {
            return RoutesAccount.answer(LOCKED, "locked for too many failed attempts", result(user));
        }
        if (status(user) != 3) {
            return RoutesAccount.answer(PASSWORD_NOT_FOUND, "password not found", result(user));
        }
        int failures = user.get("password").getAsString().equals(RoutesAccount.str(call.body, "password")) ? 0
                : user.get("failures").getAsInt() + 1;
        user.addProperty("failures", failures);
        if (failures >= MAX_FAILURES) {
            user.addProperty("status", 4);
        }
        JsonObject result = result(user);
        result.addProperty("remainedCount", MAX_FAILURES - failures);
        if (failures == 0) {
            return RoutesAccount.success(result);
        }
        return RoutesAccount.answer(status(user) == 4 ? LOCKED : INVALID_PASSWORD,
                status(user) == 4 ? "locked for too many failed attempts" : "invalid secondary password", result);
    }

    /** Asks for a new password (change, or out of the lock): the reset mail goes to the registered address; its link starts it. */
    private static JsonObject reset(StandInServer s, String guid) {
        JsonObject user = user(s, guid);
        if (!user.has("email") || status(user) == 0 || status(user) == 2) {
            return RoutesAccount.answer(EMAIL_NOT_FOUND, "email not found", result(user));
        }
        user.addProperty("resetAsked", true);
        sendMail(s, guid);
        return RoutesAccount.success(result(user));
    }

    private static JsonObject set(StandInServer s, StandInServer.Call call, String guid) {
        JsonObject user = user(s, guid);
        String password = RoutesAccount.str(call.body, "password");
        if (status(user) != 1) {
            return RoutesAccount.answer(CAN_NOT_REGISTER, "no reset was asked for", result(user));
        }
        if (!validPassword(password)) {
            return RoutesAccount.answer(INVALID_PASSWORD, "invalid secondary password", result(user));
        }
        user.addProperty("password", password);
        user.addProperty("failures", 0);
        user.addProperty("status", 3);
        return RoutesAccount.success(result(user));
    }

    private static JsonObject unregister(StandInServer s, String guid) {
        JsonObject user = user(s, guid);
        if (status(user) != 3) {
            return RoutesAccount.answer(PASSWORD_NOT_FOUND, "password not found", result(user));
        }
        s.state.remove("A.2pw." + guid);
        return RoutesAccount.success(result(user(s, guid)));
    }
}
