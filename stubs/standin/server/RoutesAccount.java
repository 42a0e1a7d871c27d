/*
 * Stand-in for the Bolt server's account paths: sign-in (guest and provider, with link
 * and change of account), sign-out, the pending states (inactive account, withdrawal in
 * progress), user security info, transfer (migration) codes, login history, joined services and
 * account deletion, trusted device and the Kakao link and guild chat paths (the second password
 * paths: RoutesSecondPassword).
 * Accounts, tokens and settings live in the server's state; tokens are the ones the client sends
 * in its encrypted npparams header.
 */
package standin.server;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Registers the account paths on the StandInServer and answers each one from s.state, a single
 * shared map keyed by strings such as token.<guid>, A.account.<memType>:<id> and A.history.<guid>.
 * signIn maps a provider account to a guid. It reuses the guid already stored for that account,
 * links a signed-in guest's own guid, or takes the next number counted up from 100000000, and then
 * issues a fresh token. Each path wrapped in signedIn first checks that the npsn is set and that
 * the npToken decrypted from the npparams header equals the issued token; otherwise it answers
 * 5001. The onRaw paths serve plain pages and operator switches (terms, OTP, service fields,
 * simple sign-up). answer() gives each JSON reply built here its errorCode, errorText, errorDetail
 * and result.
 */
final class RoutesAccount {
    static final int GUEST = 9999;
    static final int AUTH_NOT_VALID = 5001;
    static final int INACTIVE_ACCOUNT = 1205;
    static final int WITHDRAWAL_PROCESSING = 1301;
    static final int INVALID_NPSN = 1102;

    private RoutesAccount() {
    }

    static void register(StandInServer s) {
        NXToyCryptoType C = NXToyCryptoType.COMMON, N = NXToyCryptoType.NPSN;
        s.on("/sdk/signIn.nx", C, C, call -> signIn(s, call, false));
        s.on("/sdk/recoverUser.nx", C, C, call -> signIn(s, call, true));
        s.on("/sdk/reactivateAccount.nx", C, C, call -> reactivate(s, call));
        s.on("/sdk/logoutSVC.nx", N, N, call -> signedIn(s, call, N, guid -> {
            s.state.remove("token." + guid);
            return success(new JsonObject());
        }));
        s.on("/sdk/getUserSecurityInfo.nx", C, C, call -> securityInfo(s, call));
        s.on("/sdk/createMGTokenForGcid.nx", N, N, call -> signedIn(s, call, N, guid -> createMGToken(s, guid)));
        s.on("/sdk/createMGToken.nx", N, N, call -> signedIn(s, call, N, guid -> createMGToken(s, guid)));
        s.on("/sdk/validateMGToken.nx", C, C, call -> validateMGToken(s, call));
        s.on("/sdk/migrationForGcid.nx", C, C, call -> migrate(s, call));
        s.on("/sdk/getJoinServiceListByNpsn.nx", N, N, call -> signedIn(s, call, N, guid -> joinedServices(s, call, guid)));
        s.on("/sdk/deleteAccount.nx", N, N, call -> signedIn(s, call, N, guid -> deleteAccount(s, guid)));
        s.on("/sdk/getEncryptTokenByNexonSN.nx", N, N, call -> signedIn(s, call, N, guid -> {
            // the member's token for the member site's pages (RoutesKrpc's unregister page reads whose it is)
            String encrypt = java.util.UUID.randomUUID().toString().replace("-", "");
            s.state.put("A.appcrypt." + encrypt, guid);
            JsonObject result = new JsonObject();
            result.addProperty("encrypt", encrypt);
            return success(result);
        }));
        s.on("/sdk/getUserStatusWithNexonWithdrawal.nx", N, N, call -> signedIn(s, call, N, guid -> success(new JsonObject())));
        // terms: the answers are kept; the token stays the same
        s.on("/sdk/agreeTerms.nx", N, N, call -> signedIn(s, call, N, guid -> agreeTerms(s, call, guid)));
        s.on("/sdk/agreeTermsWithoutUpdateToyToken.nx", N, N, call -> signedIn(s, call, N, guid -> agreeTerms(s, call, guid)));
        // the service's operator: the terms the next sign-ins answer with (a JSON array of terms)
        s.onRaw("/A/terms", exchange -> {
            s.state.put("A.termsAgree", JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray());
            page(exchange, 200, "terms set");
        });
        // the service's operator: Japan membership with OTP, and the account (form loginType, id) signs in with an authenticator of the key (form key)
        s.onRaw("/A/otp", exchange -> {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            s.state.put("0.service", JsonParser.parseString("{useGbNpsn:1,useGbJppc:1,useRegionLock:1}"));
            String key = accountKey(Integer.parseInt(form.getOrDefault("loginType", "0")), form.get("id"));
            s.state.put("A.otp." + key, 1);
            s.state.put("A.otpKey." + key, form.getOrDefault("key", ""));
            page(exchange, 200, "OTP on for " + key);
        });
        // the OTP page (NXPGoogleAuthenticatorOtpProvider): asks the authenticator's code; the right one redirects to the sign-in success
        s.onRaw("/authopenotp", exchange -> {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            if (!"POST".equals(exchange.getRequestMethod())) {
                page(exchange, 200, "<form method=post><input name=code><button>OK</button></form>");
                return;
            }
            String securityId = query.getOrDefault("nexonSN", "");
            String key = (String) s.state.get("A.otpKey." + s.state.get("A.otpBySecurityId." + securityId));
            String code = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getOrDefault("code", "");
            long now = System.currentTimeMillis();
            boolean right = key != null && (code.equals(standin.authenticator.Authenticator.code(key.getBytes(StandardCharsets.UTF_8), now))
                    || code.equals(standin.authenticator.Authenticator.code(key.getBytes(StandardCharsets.UTF_8), now - 30_000)));
            page(exchange, right ? 200 : 400, right ? "nxptoy://toylogin.example/authsuccess?memberSN=" + java.net.URLEncoder.encode(securityId, StandardCharsets.UTF_8)
                    : "The code is not right.");
        });
        // the service's operator: the service's fields given (a JSON object, e.g. {useGbKrpc:1,useNexonOTP:1}) are added to what enterToy answers
        s.onRaw("/A/service", exchange -> {
            JsonObject fields = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            Object before = s.state.get("0.service");
            if (before instanceof JsonObject) ((JsonObject) before).entrySet().forEach(e -> { if (!fields.has(e.getKey())) fields.add(e.getKey(), e.getValue()); });
            s.state.put("0.service", fields);
            page(exchange, 200, "service " + fields);
        });
        // the service's operator: simple sign-up (InSign) on
        s.onRaw("/A/insign", exchange -> {
            s.state.put("0.insign", JsonParser.parseString("{useSimpleSignup:1}"));
            page(exchange, 200, "simple sign-up on");
        });
        // the InSign sign-up page (NXPInSign): its form (e-mail, password) makes an Arena account (its code mailed), then leads to the sign-in with both
        s.onRaw("/signup", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                page(exchange, 200, "<form method=post><input name=email><input name=password type=password><button>Sign up</button></form>");
                return;
            }
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String id = form.getOrDefault("email", ""), password = form.getOrDefault("password", "");
            Map<String, RoutesProviders.Account> accounts = RoutesProviders.accounts(s, RoutesProviders.MEM_TYPE_ARENA);
            if (!id.matches("[^@\\s]+@[^@\\s]+") || accounts.containsKey(id)) {
                page(exchange, 200, "insign://signin/fail?code=" + (accounts.containsKey(id) ? 409 : 400) + "&message=" + (accounts.containsKey(id) ? "ID+in+use" : "Invalid+e-mail"));
                return;
            }
            accounts.put(id, RoutesProviders.newAccount(NXCrypto.sha512(password.getBytes(StandardCharsets.UTF_8))));
            RoutesProviders.mailCode(s, id);
            Base64.Encoder b64 = Base64.getEncoder();
            page(exchange, 200, "insign://signin/success?id=" + java.net.URLEncoder.encode(b64.encodeToString(id.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8)
                    + "&pw=" + java.net.URLEncoder.encode(b64.encodeToString(password.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
        });
        // trusted device
        s.on("/sdk/validateTrustedDevice.nx", N, N, call -> signedIn(s, call, N, guid -> trustedDevice(s, call, guid)));
        // the InSign SSO (NXPInSign.createInSignSSOUrlString): the game token of a signed-in user leads on to the page asked, with a ticket of the user
        s.onRaw("/sso", exchange -> {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            String token = query.getOrDefault("game_token", "");
            String guid = s.state.entrySet().stream().filter(e -> e.getKey().startsWith("token.") && token.equals(e.getValue()))
                    .map(e -> e.getKey().substring("token.".length())).findFirst().orElse(null);
            if (guid == null) {
                page(exchange, 401, "The game token is not valid.");
                return;
            }
            String ticket = java.util.UUID.randomUUID().toString();
            s.state.put("A.sso." + ticket, guid);
            String next = query.getOrDefault("redirect_uri", "");
            page(exchange, 200, next + (next.contains("?") ? "&" : "?") + "ticket=" + ticket);
        });
        // the trusted device pages: registration (its form registers the device mid of the query) and the settings of a registered device (its form deletes the device of the hashed mid)
        s.onRaw("/mobile/devices/registration", exchange -> devicePage(s, exchange, true));
        s.onRaw("/mobile/devices", exchange -> devicePage(s, exchange, false));
        // Kakao
        s.on("/sdk/validateLinkMemIDtoNPSN.nx", N, N, call -> signedIn(s, call, N, guid -> validateLink(s, call, guid)));
        s.on("/sdk/validateNPSNtoLinkMemID.nx", N, N, call -> signedIn(s, call, N, guid -> validateLinked(s, call, guid)));
        s.on("/sdk/linkKakaoIDtoNPSN.nx", N, N, call -> signedIn(s, call, N, guid -> linkKakao(s, call, guid)));
        s.on("/sdk/unlinkMemIDtoNPSN.nx", N, N, call -> signedIn(s, call, N, guid -> unlink(s, call, guid)));
        s.on("/sdk/getNPSNs.nx", N, N, call -> signedIn(s, call, N, guid -> npsns(s, call)));
        // the Kakao players given ({playerIds}) sign in to the game with Kakao on their own devices (an account each, as signIn makes); answers their npsns
        s.on("/A/kakaoPlayers", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> {
            JsonObject npsns = new JsonObject();
            for (JsonElement id : call.body.getAsJsonArray("playerIds")) {
                JsonObject body = new JsonObject();
                body.addProperty("memType", 9001);
                body.addProperty("userID", id.getAsString());
                npsns.add(id.getAsString(), signIn(s, new StandInServer.Call("/sdk/signIn.nx", new java.util.HashMap<>(), body, 0, new JsonObject()), false).getAsJsonObject("result").get("npSN"));
            }
            return success(npsns);
        });
        s.on("/sdk/createKakaoGuildChat.nx", N, N, call -> signedIn(s, call, N, guid -> createGuildChat(s, call, guid)));
        s.on("/sdk/joinKakaoGuildChat.nx", N, N, call -> signedIn(s, call, N, guid -> inGuildChat(s, call, guid, "join")));
        s.on("/sdk/updateKakaoGuildChatProfile.nx", N, N, call -> signedIn(s, call, N, guid -> inGuildChat(s, call, guid, "profile")));
        s.on("/sdk/sendFeedMessageToKakaoGuildChat.nx", N, N, call -> signedIn(s, call, N, guid -> inGuildChat(s, call, guid, "feed")));
        s.on("/sdk/sendTemplateMessageToKakaoGuildChat.nx", N, N, call -> signedIn(s, call, N, guid -> inGuildChat(s, call, guid, "template")));
        s.on("/sdk/kickFromKakaoGuildChat.nx", N, N, call -> signedIn(s, call, N, guid -> inGuildChat(s, call, guid, "kick")));
        s.on("/sdk/leaveKakaoGuildChat.nx", N, N, call -> signedIn(s, call, N, guid -> inGuildChat(s, call, guid, "leave")));
        s.on("/sdk/deleteKakaoGuildChat.nx", N, N, call -> signedIn(s, call, N, guid -> inGuildChat(s, call, guid, "delete")));
        // login history (v2 paths)
        s.on("/toy/sdk/getLoginHistory", C, C, call -> signedIn(s, call, C, guid -> loginHistory(s, guid)));
        s.on("/toy/sdk/deleteLoginHistory", N, N, call -> signedIn(s, call, N, guid -> {
            s.state.remove("A.history." + guid);
            return success(new JsonObject());
        }));
        s.on("/toy/sdk/getExposureLoginHistory", N, N, call -> signedIn(s, call, N, guid -> {
            JsonObject result = new JsonObject();
            result.addProperty("exposure", (Integer) s.state.getOrDefault("A.exposure." + guid, 1));
            return success(result);
        }));
        s.on("/toy/sdk/updateExposureLoginHistory", N, N, call -> signedIn(s, call, N, guid -> {
            s.state.put("A.exposure." + guid, call.body.has("exposure") ? call.body.get("exposure").getAsInt() : 0);
            return success(new JsonObject());
        }));
    }

    interface SignedIn {
        JsonObject answer(String guid) throws Exception;
    }

    /** Answers only a request whose npparams carry the token the server issued to its npsn. */
    static JsonObject signedIn(StandInServer s, StandInServer.Call call, NXToyCryptoType type, SignedIn next) throws Exception {
        String guid = Long.toString(call.npsn);
        String issued = (String) s.state.get("token." + guid);
        String sent = sentToken(call, type);
        if (call.npsn == 0 || issued == null || !issued.equals(sent)) {
            return error(AUTH_NOT_VALID, "not signed in");
        }
        return next.answer(guid);
    }

    /** The npToken inside the client's npparams header, decrypted as the request was. */
    static String sentToken(StandInServer.Call call, NXToyCryptoType type) {
        String npparams = call.headers.get("npparams");
        if (npparams == null || npparams.isEmpty()) {
            return null;
        }
        byte[] plain = new NXCrypto().decrypt(NXByteUtil.HexStringToBytes(npparams), type, call.npsn);
        if (plain == null) {
            return null;
        }
        JsonElement token = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject().get("npToken");
        return token == null || token.isJsonNull() ? null : token.getAsString();
    }

    private static JsonObject agreeTerms(StandInServer s, StandInServer.Call call, String guid) {
        s.state.put("A.agreed." + guid, call.body.get("terms").toString());
        JsonObject result = new JsonObject();
        result.addProperty("agreeAt", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        result.addProperty("npToken", (String) s.state.get("token." + guid));
        return success(result);
    }

    static String accountKey(int memType, String id) {
        return "A.account." + memType + ":" + id;
    }

    static JsonObject signIn(StandInServer s, StandInServer.Call call, boolean recover) {
        int memType = call.body.get("memType").getAsInt();
        String id = memType == GUEST ? str(call.body, "uuid") : str(call.body, "userID");
        if (id == null || id.isEmpty()) {
            return error(AUTH_NOT_VALID, "no account id");
        }
        JsonObject refused = RoutesProviders.checkSignIn(s, call); // RoutesProviders: e-mail and Arena passwords, verification
        if (refused != null) return refused;
        String key = accountKey(memType, id);
        refused = RoutesOtp.checkSignIn(s, call, key); // an account with Nexon OTP on
        if (refused != null) return refused;
        String existing = (String) s.state.get(key);

        if (s.state.containsKey("A.inactive." + key)) {
            JsonObject result = new JsonObject();
            result.addProperty("guid", existing);
            result.addProperty("memberId", id);
            result.addProperty("memberType", memType);
            return answer(INACTIVE_ACCOUNT, "inactive account", result);
        }
        if (s.state.containsKey("A.withdrawal." + key)) {
            if (!recover) {
                JsonObject result = new JsonObject();
                result.addProperty("guid", existing);
                result.addProperty("withdrawExpiresIn", 7 * 24 * 3600);
                return answer(WITHDRAWAL_PROCESSING, "withdrawal in progress", result);
            }
            s.state.remove("A.withdrawal." + key);
        }

        String caller = call.npsn == 0 ? null : Long.toString(call.npsn);
        boolean callerIsGuest = caller != null && Integer.valueOf(GUEST).equals(s.state.get("A.type." + caller));
        int loginResultType = 0;
        int isNewUser = 0;
        String guid;
        if (existing != null) {
            guid = existing;
            // signed in as someone else before: the account is changed
            if (caller != null && !caller.equals(guid) && s.state.containsKey("token." + caller)) {
                loginResultType = 2;
            }
        } else if (callerIsGuest && memType != GUEST && s.state.containsKey("token." + caller)) {
            // a signed-in guest links the provider account to its own npsn
            guid = caller;
            loginResultType = 1;
        } else {
            AtomicLong next = (AtomicLong) s.state.computeIfAbsent("A.nextGuid", k -> new AtomicLong(100000000L));
            guid = Long.toString(next.incrementAndGet());
            isNewUser = 1;
        }
        s.state.put(key, guid);
        s.state.put("A.type." + guid, memType);

        AtomicInteger issued = (AtomicInteger) s.state.computeIfAbsent("tokens.issued", k -> new AtomicInteger());
        String token = "token-" + guid + "-" + issued.incrementAndGet();
        s.state.put("token." + guid, token);
        recordHistory(s, guid, memType, call.body);

        JsonObject result = new JsonObject();
        result.addProperty("guid", guid);
        result.addProperty("npSN", Long.parseLong(guid));
        result.addProperty("npToken", token);
        result.addProperty("npaCode", "NPA" + guid);
        result.addProperty("umKey", "um-" + guid);
        result.addProperty("memberType", memType);
        result.addProperty("memberId", id);
        result.addProperty("isNewUser", isNewUser);
        result.addProperty("loginResultType", loginResultType);
        result.addProperty("sessionToken", "session-" + token);
        JsonElement terms = (JsonElement) s.state.get("A.termsAgree");
        result.add("termsAgree", terms == null ? new JsonArray() : terms.deepCopy());
        return success(result);
    }

    @SuppressWarnings("unchecked")
    private static void recordHistory(StandInServer s, String guid, int memType, JsonObject body) {
        List<JsonObject> history = (List<JsonObject>) s.state.computeIfAbsent("A.history." + guid, k -> new ArrayList<JsonObject>());
        JsonObject row = new JsonObject();
        JsonArray types = new JsonArray();
        types.add(memType);
        row.add("memTypes", types);
        row.addProperty("lastAccessDate", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        JsonObject optional = body.has("optional") && body.get("optional").isJsonObject() ? body.getAsJsonObject("optional") : new JsonObject();
        row.addProperty("email", str(optional, "email"));
        history.add(0, row);
    }

    @SuppressWarnings("unchecked")
    private static JsonObject loginHistory(StandInServer s, String guid) {
        List<JsonObject> history = (List<JsonObject>) s.state.getOrDefault("A.history." + guid, new ArrayList<JsonObject>());
        JsonArray histories = new JsonArray();
        history.forEach(histories::add);
        JsonObject result = new JsonObject();
        result.add("histories", histories);
        return success(result);
    }

    private static JsonObject reactivate(StandInServer s, StandInServer.Call call) {
        String key = accountKey(call.body.get("memberType").getAsInt(), str(call.body, "memberId"));
        if (s.state.remove("A.inactive." + key) == null) {
            return error(INVALID_NPSN, "the account is not inactive");
        }
        return success(new JsonObject());
    }

    private static JsonObject securityInfo(StandInServer s, StandInServer.Call call) {
        JsonElement memTypeElement = call.body.get("memType");
        int memType = memTypeElement == null ? 0 : Integer.parseInt(memTypeElement.getAsString());
        String id = str(call.body, "userID");
        String key = accountKey(memType, id);
        String guid = (String) s.state.get(key);
        JsonObject result = new JsonObject();
        if (s.state.containsKey("A.inactive." + key)) {
            result.addProperty("guid", guid);
            result.addProperty("memberId", id);
            result.addProperty("memberType", memType);
            return answer(INACTIVE_ACCOUNT, "inactive account", result);
        }
        Object state = s.state.get("A.otp." + key);
        int securityState = RoutesOtp.securityState(s, call.body, state == null ? 0 : (Integer) state, guid); // a Nexon OTP device registration done
        result.addProperty("securityState", securityState);
        result.addProperty("guid", guid);
        result.addProperty("memberId", id);
        result.addProperty("memberType", memType);
        String memberSN = guid == null ? "0" : guid;
        result.addProperty("securityId", securityState == 0 ? "sec-" + memberSN
                : Base64.getEncoder().encodeToString((memberSN + "|auth-" + memberSN).getBytes(StandardCharsets.UTF_8)));
        s.state.put("A.otpBySecurityId." + result.get("securityId").getAsString(), key);
        return success(result);
    }

    private static JsonObject createMGToken(StandInServer s, String guid) {
        AtomicInteger issued = (AtomicInteger) s.state.computeIfAbsent("A.mg.issued", k -> new AtomicInteger(1000));
        String code = String.format(Locale.US, "%04dABCD%04dEFGH", issued.incrementAndGet(), Long.parseLong(guid) % 10000);
        s.state.put("A.mg." + code, guid);
        JsonObject result = new JsonObject();
        result.addProperty("mgToken", code);
        return success(result);
    }

    private static JsonObject validateMGToken(StandInServer s, StandInServer.Call call) {
        if (!s.state.containsKey("A.mg." + str(call.body, "mgToken"))) {
            return error(3001, "the transfer code is not valid");
        }
        return success(new JsonObject());
    }

    private static JsonObject migrate(StandInServer s, StandInServer.Call call) {
        String guid = (String) s.state.remove("A.mg." + str(call.body, "mgToken"));
        if (guid == null) {
            return error(3001, "the transfer code is not valid");
        }
        AtomicInteger issued = (AtomicInteger) s.state.computeIfAbsent("tokens.issued", k -> new AtomicInteger());
        String token = "token-" + guid + "-" + issued.incrementAndGet();
        s.state.put("token." + guid, token);
        JsonObject result = new JsonObject();
        result.addProperty("npsn", Long.parseLong(guid));
        result.addProperty("npToken", token);
        return success(result);
    }

    @SuppressWarnings("unchecked")
    private static JsonObject joinedServices(StandInServer s, StandInServer.Call call, String guid) {
        JsonObject game = new JsonObject();
        game.addProperty("title", "Example Game " + call.headers.getOrDefault("x-toy-service-id", ""));
        JsonArray mobile = new JsonArray();
        mobile.add(game);
        JsonObject result = new JsonObject();
        result.add("mobileList", mobile);
        JsonArray pc = new JsonArray();
        for (String title : (List<String>) s.state.getOrDefault("A.pcGames." + guid, List.of())) { // the member's PC games (RoutesKrpc's operator)
            JsonObject pcGame = new JsonObject();
            pcGame.addProperty("title", title);
            pc.add(pcGame);
        }
        result.add("pcList", pc);
        return success(result);
    }

    static JsonObject deleteAccount(StandInServer s, String guid) {
        s.state.remove("token." + guid);
        s.state.remove("A.type." + guid);
        s.state.entrySet().removeIf(e -> e.getKey().startsWith("A.account.") && guid.equals(e.getValue()));
        return success(new JsonObject());
    }

    @SuppressWarnings("unchecked")
    private static JsonObject trustedDevice(StandInServer s, StandInServer.Call call, String guid) {
        List<String> devices = (List<String>) s.state.computeIfAbsent("A.devices." + guid, k -> new ArrayList<String>());
        String uuid = call.headers.getOrDefault("uuid", "");
        JsonObject result = new JsonObject();
        // TrustedDeviceStatusType: 1 registered, 2 no device registered, 3 another device registered, 4 no room left
        int max = 3;
        result.addProperty("status", devices.contains(uuid) ? 1 : devices.isEmpty() ? 2 : devices.size() >= max ? 4 : 3);
        result.addProperty("maxDeviceCount", max);
        result.addProperty("currentDeviceCount", devices.size());
        return success(result);
    }

    @SuppressWarnings("unchecked")
    private static void devicePage(StandInServer s, com.sun.net.httpserver.HttpExchange exchange, boolean registration) throws java.io.IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String guid = (String) s.state.get("A.sso." + query.get("ticket"));
        if (guid == null) {
            page(exchange, 401, "Sign in first.");
            return;
        }
        List<String> devices = (List<String>) s.state.computeIfAbsent("A.devices." + guid, k -> new ArrayList<String>());
        String mid = query.getOrDefault("mid", "");
        if (!"POST".equals(exchange.getRequestMethod())) {
            page(exchange, 200, registration ? "<form method=post>Register " + query.get("model") + "<button>Register</button></form>"
                    : "<form method=post>" + devices.size() + " trusted devices<button>Delete this device</button></form>");
        } else if (registration) {
            if (devices.size() >= 3) {
                page(exchange, 409, "No room for another device.");
                return;
            }
            if (!devices.contains(mid)) {
                devices.add(mid);
            }
            page(exchange, 200, "safetydevice://registration");
        } else {
            String deleted = devices.stream().filter(d -> mid.equals(NXCrypto.sha256HexString(d))).findFirst().orElse("");
            devices.remove(deleted);
            page(exchange, 200, "safetydevice://delete?key=" + java.net.URLEncoder.encode(deleted, StandardCharsets.UTF_8));
        }
    }

    private static JsonObject validateLink(StandInServer s, StandInServer.Call call, String guid) {
        String linked = (String) s.state.get(accountKey(call.body.get("memType").getAsInt(), str(call.body, "memID")));
        if (linked != null && !linked.equals(guid)) {
            return error(INVALID_NPSN, "linked to another npsn");
        }
        return success(new JsonObject());
    }

    private static JsonObject validateLinked(StandInServer s, StandInServer.Call call, String guid) {
        int memType = call.body.has("memType") ? call.body.get("memType").getAsInt() : 9001;
        String memberKey = (String) s.state.get("A.link." + memType + "." + guid);
        // a player who signed in with the provider is linked by that sign-in
        if (guid.equals(s.state.get(accountKey(memType, str(call.body, "memID"))))) {
            memberKey = str(call.body, "memID");
        }
        if (memberKey == null || !memberKey.equals(str(call.body, "memID"))) {
            return error(INVALID_NPSN, "not linked");
        }
        JsonObject result = new JsonObject();
        result.addProperty("memberKey", memberKey);
        return success(result);
    }

    private static JsonObject linkKakao(StandInServer s, StandInServer.Call call, String guid) {
        String playerId = str(call.body, "memID");
        s.state.put(accountKey(9001, playerId), guid);
        s.state.put("A.link.9001." + guid, playerId);
        JsonObject result = new JsonObject();
        result.addProperty("guid", guid);
        result.addProperty("npsn", Long.parseLong(guid));
        result.addProperty("playerId", playerId);
        result.addProperty("memberKey", str(call.body, "memberKey"));
        return success(result);
    }

    private static JsonObject unlink(StandInServer s, StandInServer.Call call, String guid) {
        int memType = call.body.get("memType").getAsInt();
        String memberId = (String) s.state.remove("A.link." + memType + "." + guid);
        if (memberId != null) {
            s.state.remove(accountKey(memType, memberId));
        }
        return success(new JsonObject());
    }

    private static JsonObject npsns(StandInServer s, StandInServer.Call call) {
        int memType = call.body.get("memType").getAsInt();
        JsonArray npsns = new JsonArray();
        JsonObject linkWith = new JsonObject();
        for (JsonElement id : call.body.getAsJsonArray("memIDs")) {
            String guid = id.isJsonNull() ? null : (String) s.state.get(accountKey(memType, id.getAsString()));
            npsns.add(guid == null ? 0L : Long.parseLong(guid));
            if (guid != null) { // the npsns linked to the member id (one account each here)
                JsonArray linked = new JsonArray();
                linked.add(Long.parseLong(guid));
                linkWith.add(id.getAsString(), linked);
            }
        }
        JsonObject result = new JsonObject();
        result.add("npSNs", npsns);
        result.add("linkWithSNS", linkWith);
        return success(result);
    }

    private static String guildChatKey(StandInServer.Call call) {
        return "A.guildChat." + str(call.body, "gameWorldId") + "/" + str(call.body, "gameGuildId");
    }

    /** A guild (of a world) has one chat; its creator is its host and first member (members: npsn to nickname). */
    private static JsonObject createGuildChat(StandInServer s, StandInServer.Call call, String guid) {
        if (s.state.containsKey(guildChatKey(call))) {
            return error(36012, "the guild has a chat already");
        }
        AtomicInteger chats = (AtomicInteger) s.state.computeIfAbsent("A.guildChats", k -> new AtomicInteger());
        JsonObject chat = new JsonObject();
        chat.addProperty("host", guid);
        chat.add("members", new JsonObject());
        chat.getAsJsonObject("members").addProperty(guid, str(call.body, "createdChatPlayerCharacterNickName"));
        chat.add("messages", new JsonArray());
        s.state.put(guildChatKey(call), chat);
        JsonObject result = new JsonObject();
        result.addProperty("guildChatId", "chat-" + str(call.body, "gameGuildId") + "-" + chats.incrementAndGet());
        result.addProperty("gameWorldId", str(call.body, "gameWorldId"));
        return success(result);
    }

    /** What a player does in the guild's chat: join, change the nickname, send a message, kick a member or delete it (the host), leave. */
    private static JsonObject inGuildChat(StandInServer s, StandInServer.Call call, String guid, String action) {
        JsonObject chat = (JsonObject) s.state.get(guildChatKey(call));
        if (chat == null) {
            return error(36013, "the guild has no chat");
        }
        JsonObject members = chat.getAsJsonObject("members");
        if (action.equals("join")) {
            members.addProperty(guid, str(call.body, "joinChatPlayerNickName"));
            return success(new JsonObject());
        }
        if (!members.has(guid)) {
            return error(36014, "not a member of the chat");
        }
        boolean host = guid.equals(chat.get("host").getAsString());
        switch (action) {
            case "profile":
                members.addProperty(guid, str(call.body, "playerNickName"));
                break;
            case "feed":
            case "template":
                JsonObject message = new JsonObject();
                message.addProperty("from", members.get(guid).getAsString());
                message.addProperty("text", action.equals("feed") ? str(call.body, "message") : str(call.body, "templateId") + " " + call.body.get("templateArgs"));
                chat.getAsJsonArray("messages").add(message);
                break;
            case "kick":
                if (!host) {
                    return error(36016, "only the chat's host kicks members");
                }
                if (members.remove(str(call.body, "kickNpsn")) == null) {
                    return error(36014, "no such member in the chat");
                }
                break;
            case "delete":
                if (!host) {
                    return error(36016, "only the chat's host deletes it");
                }
                s.state.remove(guildChatKey(call));
                break;
            default: // leave
                members.remove(guid);
        }
        return success(new JsonObject());
    }

    static Map<String, String> form(String text) {
        Map<String, String> form = new java.util.HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(java.net.URLDecoder.decode(kv[0], StandardCharsets.UTF_8), java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static void page(com.sun.net.httpserver.HttpExchange exchange, int status, String text) throws java.io.IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonObject success(JsonObject result) {
        return answer(0, "", result);
    }

    static JsonObject answer(int code, String text, JsonObject result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", code);
        answer.addProperty("errorText", text);
        answer.addProperty("errorDetail", text);
        answer.add("result", result);
        return answer;
    }

    static JsonObject error(int code, String text) {
        return answer(code, text, new JsonObject());
    }
}
