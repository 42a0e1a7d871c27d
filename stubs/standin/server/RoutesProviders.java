/*
 * Stand-in server paths of the sign-in providers: e-mail accounts (NPAA) and Arena accounts,
 * with their sign-up, verification codes, password resets and sign-in; the Arena sign-up web page,
 * the user's mail box and the operator's password-reset demand; nxcom members (the member
 * site's sign-up page, sign-in checks, member SN look-ups); the OAuth providers' servers that
 * NXPOAuthProvider reaches (discovery, authorization page, token, user info, Facebook's Graph /me),
 * on a TLS listener of their own (AppAuth speaks https only; its key is made for the run by the JDK's
 * keytool), each provider under its host name. Accounts, codes and the e-mails the server "sends" are
 * kept in s.state; a code mail is also printed, as the user would read it.
 */
package standin.server;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class RoutesProviders {
    static final int SUCCESS = 0;
    static final int USING_NPSN_USER = 1201;
    static final int EMAIL_LOGIN_PASSWORD_INVALID = 1405;
    static final int NXCOM_UNREGISTERED = 2013;
    static final int ALREADY_USING_EMAIL = 90100;
    static final int ARENA_ALREADY_EXIST_ID = 21001;
    static final int ARENA_INVALID_ID_FORMAT = 21004;
    static final int ARENA_NOT_AVAILABLE_ID = 21005;
    static final int ARENA_WRONG_VERIFICATION_CODE = 21006;
    static final int ARENA_INVALID_VERIFICATION_CODE = 21007;
    static final int ARENA_NEED_ARENA_VERIFICATION = 21008;
    static final int ARENA_WRONG_PASSWORD = 21013;
    static final int ARENA_PASSWORD_RESET_REQUIRED = 21014;
    static final int ARENA_REACTIVATION_REQUIRED = 21015;
    static final int ARENA_PASSWORD_CURRENTLY_IN_USE = 21018;

    static final int MEM_TYPE_EMAIL = 4;
    static final int MEM_TYPE_ARENA = 107;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicLong NEXT_NPSN = new AtomicLong(3_000_000_000L);

    private RoutesProviders() { }

    /** One account of the stand-in (e-mail or Arena). */
    public static final class Account {
        public String password;
        public boolean verified;
        /** Arena: the password must be reset (S mode) or the account reactivated (N mode) first. */
        public boolean passwordResetRequired;
        public boolean reactivationRequired;
        public long npsn;
        public String guid;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Account> accounts(StandInServer s, int memType) {
        return (Map<String, Account>) s.state.computeIfAbsent("b.accounts." + memType, k -> new ConcurrentHashMap<String, Account>());
    }

    /** The last code mailed to each address. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> codes(StandInServer s) {
        return (Map<String, String>) s.state.computeIfAbsent("b.codes", k -> new ConcurrentHashMap<String, String>());
    }

    /** The password-reset mails sent to e-mail accounts. */
    @SuppressWarnings("unchecked")
    public static Map<String, Integer> resetMails(StandInServer s) {
        return (Map<String, Integer>) s.state.computeIfAbsent("b.resetMails", k -> new ConcurrentHashMap<String, Integer>());
    }

    static void register(StandInServer s) {
        NXToyCryptoType c = NXToyCryptoType.COMMON;

        // e-mail accounts
        s.on("/sdk/isRegisteredNPAA.nx", c, c, call -> {
            JsonObject result = new JsonObject();
            result.addProperty("isRegistered", accounts(s, MEM_TYPE_EMAIL).containsKey(str(call.body, "userID")) ? 1 : 0);
            return answer(SUCCESS, "", result);
        });
        s.on("/sdk/signUpNPAA.nx", c, c, call -> {
            String id = str(call.body, "userID");
            Map<String, Account> accounts = accounts(s, MEM_TYPE_EMAIL);
            if (accounts.containsKey(id)) {
                return answer(ALREADY_USING_EMAIL, "This e-mail is already registered.", null);
            }
            Account account = newAccount(str(call.body, "passwd"));
            account.verified = true;
            accounts.put(id, account);
            call.body.addProperty("memType", MEM_TYPE_EMAIL); // the new account is signed in as by signIn.nx
            return RoutesAccount.signIn(s, call, false);
        });
        s.on("/sdk/requestResetPasswordNPAA.nx", c, c, call -> {
            String id = str(call.body, "userID");
            if (!accounts(s, MEM_TYPE_EMAIL).containsKey(id)) {
                return answer(EMAIL_LOGIN_PASSWORD_INVALID, "No account uses this e-mail.", null);
            }
            resetMails(s).merge(id, 1, Integer::sum);
            System.out.println("stand-in mail to " + id + ": reset your password");
            return answer(SUCCESS, "", null);
        });

        // Arena accounts
        s.on("/sdk/arena/signUp.nx", c, c, call -> {
            String id = str(call.body, "userID");
            if (id.indexOf('@') < 1 || id.endsWith("@")) {
                return answer(ARENA_INVALID_ID_FORMAT, "Invalid e-mail format.", null);
            }
            Map<String, Account> accounts = accounts(s, MEM_TYPE_ARENA);
            if (accounts.containsKey(id)) {
                return answer(ARENA_ALREADY_EXIST_ID, "This ID already exists.", null);
            }
            accounts.put(id, newAccount(str(call.body, "passwd")));
            mailCode(s, id);
            return answer(SUCCESS, "", null);
        });
        s.on("/sdk/arena/sendEmailForSignUp.nx", c, c, call -> sendCode(s, str(call.body, "email")));
        s.on("/sdk/arena/sendEmailForResetPassword.nx", c, c, call -> sendCode(s, str(call.body, "email")));
        s.on("/sdk/arena/sendEmailForUnprotectNUser.nx", c, c, call -> sendCode(s, str(call.body, "email")));
        s.on("/sdk/arena/verifySignUp.nx", c, c, call -> {
            String id = str(call.body, "email");
            JsonObject wrong = checkCode(s, id, str(call.body, "verificationCode"));
            if (wrong != null) {
                return wrong;
            }
            accounts(s, MEM_TYPE_ARENA).get(id).verified = true;
            return answer(SUCCESS, "", null);
        });
        s.on("/sdk/arena/verifyResetPassword.nx", c, c, call -> newPassword(s, call, false));
        s.on("/sdk/arena/verifyUnprotectNUser.nx", c, c, call -> newPassword(s, call, true));
        s.on("/sdk/arena/sendResetPasswordForSUser.nx", c, c, call -> {
            Account account = accounts(s, MEM_TYPE_ARENA).get(str(call.body, "email"));
            if (account == null) {
                return answer(ARENA_NOT_AVAILABLE_ID, "No account uses this ID.", null);
            }
            if (!account.password.equals(str(call.body, "passwd"))) {
                return answer(ARENA_WRONG_PASSWORD, "The current password is wrong.", null);
            }
            String newPassword = str(call.body, "newPasswd");
            if (account.password.equals(newPassword)) {
                return answer(ARENA_PASSWORD_CURRENTLY_IN_USE, "This password is in use now.", null);
            }
            account.password = newPassword;
            account.passwordResetRequired = false;
            return answer(SUCCESS, "", null);
        });

        // the Arena sign-up web page (NXPArenaUtil.getSignUpURL, one path a language): its form
        // (e-mail, password) makes an account not verified yet and mails its code
        for (String language : new String[]{"en", "ja", "fr", "es", "ru", "it", "zh", "tr", "de", "pl", "th", "pt", "nl"}) {
            s.onRaw("/account/" + language + "/global/signup", exchange -> {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    page(exchange, 200, "<form method=post><input name=email><input name=password type=password><button>Sign up</button></form>");
                    return;
                }
                Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String id = form.getOrDefault("email", "");
                Map<String, Account> accounts = accounts(s, MEM_TYPE_ARENA);
                if (!id.matches("[^@\\s]+@[^@\\s]+") || accounts.containsKey(id)) {
                    page(exchange, 400, accounts.containsKey(id) ? "This ID already exists." : "Invalid e-mail format.");
                    return;
                }
                accounts.put(id, newAccount(NXCrypto.sha512(NXByteUtil.charArrayToBytes(form.getOrDefault("password", "").toCharArray()))));
                mailCode(s, id);
                page(exchange, 200, "Account created: enter the code mailed to " + id + ".");
            });
        }
        // nxcom members: the member site's sign-up page (form: id, password), then the id and
        // password checks of the sign-in form (an e-mail id sends its password as an HMAC) and of
        // the member SN look-ups; a TPA token stands for its provider's account
        s.onRaw("/mobile/join/mobilejoin.aspx", exchange -> {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String id = form.getOrDefault("id", "");
            if (id.isEmpty() || form.getOrDefault("password", "").isEmpty() || members(s).containsKey(id)) {
                page(exchange, 400, id.isEmpty() ? "Enter an ID and a password." : "This ID already exists.");
                return;
            }
            members(s).put(id, newMember(form.get("password")));
            page(exchange, 200, "Welcome to the member site, " + id + ".");
        });
        s.on("/sdk/validateNXKLogin.nx", c, c, call -> member(s, call, "<HMAC_KEY>"));
        s.on("/sdk/getNexonSNByNXKLogin.nx", c, c, call -> member(s, call, "NexonUser"));
        s.on("/sdk/getNexonSNByTPA.nx", c, c, call -> {
            String token = str(call.body, "tpaToken");
            if (token.isEmpty() || str(call.body, "tpaState").isEmpty()) {
                return answer(NXCOM_UNREGISTERED, "The sign-in could not be confirmed.", null);
            }
            return memberAnswer(token, members(s).computeIfAbsent("tpa:" + token, k -> newMember(null)));
        });

        // a provider's account by its membership id (Facebook's by its business token), as a member
        s.on("/sdk/getNexonSNByMembershipId.nx", c, c, call -> {
            String account = str(call.body, str(call.body, "bizToken").isEmpty() ? "memID" : "bizToken");
            Account member = members(s).computeIfAbsent("tpa:" + str(call.body, "memType") + ":" + account, k -> newMember(null));
            JsonObject result = new JsonObject();
            result.addProperty("npSN", member.npsn);
            result.addProperty("nexonSN", String.valueOf(member.npsn));
            result.addProperty("memberId", account);
            result.addProperty("memberType", call.body.get("memType").getAsInt());
            result.addProperty("memSNUuid", member.guid);
            return answer(SUCCESS, "", result);
        });
        // the OAuth providers' servers: their TLS address and certificate (the device trusts it)
        s.onRaw("/B/oauth", exchange -> page(exchange, 200, oauthServer(s)));

        // the user's mail box: the last code mailed to the address (?email=)
        s.onRaw("/arena/inbox", exchange -> {
            String code = codes(s).get(form(exchange.getRequestURI().getRawQuery()).getOrDefault("email", ""));
            page(exchange, code == null ? 404 : 200, code == null ? "" : code);
        });
        // the service's operator: the account must change its password at its next sign-in (form: email)
        s.onRaw("/arena/requirePasswordReset", exchange -> {
            Account account = accounts(s, MEM_TYPE_ARENA).get(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getOrDefault("email", ""));
            if (account != null) {
                account.passwordResetRequired = true;
            }
            page(exchange, account == null ? 404 : 200, account == null ? "No account uses this ID." : "password reset required");
        });
    }

    /** Starts the providers' TLS listener once; answers its address and certificate (base64), one a line. */
    static synchronized String oauthServer(StandInServer s) throws java.io.IOException {
        if (s.state.containsKey("b.oauth")) {
            return (String) s.state.get("b.oauth");
        }
        try {
            java.io.File file = java.io.File.createTempFile("standin", ".p12");
            file.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin", "-keyalg", "EC",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "1", "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", "standin").redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            keytool.waitFor();
            java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
            try (java.io.InputStream in = new java.io.FileInputStream(file)) {
                keys.load(in, "standin".toCharArray());
            }
            file.delete();
            javax.net.ssl.KeyManagerFactory keyManagers = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, "standin".toCharArray());
            javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            com.sun.net.httpserver.HttpsServer https = com.sun.net.httpserver.HttpsServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(tls));
            String base = "https://127.0.0.1:" + https.getAddress().getPort();
            https.createContext("/", exchange -> oauth(s, base, exchange));
            https.start();
            String answer = base + "\n" + java.util.Base64.getEncoder().encodeToString(keys.getCertificate("standin").getEncoded());
            s.state.put("b.oauth", answer);
            return answer;
        } catch (java.security.GeneralSecurityException | InterruptedException e) {
            throw new java.io.IOException(e);
        }
    }

    /**
     * One provider's server, its host the path's first segment: the discovery document, the
     * authorization page (the user's form: account, or deny; it redirects with a code or
     * access_denied), the token (the code for an access token and an ID token made from the
     * authorization request: issuer, client id, nonce; unsigned), the user info and Graph's /me.
     */
    @SuppressWarnings("unchecked")
    private static void oauth(StandInServer s, String base, HttpExchange exchange) throws java.io.IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/", 2);
        String issuer = base + "/" + path[0];
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        Map<String, JsonObject> grants = (Map<String, JsonObject>) s.state.computeIfAbsent("b.oauth.grants", k -> new ConcurrentHashMap<String, JsonObject>());
        JsonObject answer = new JsonObject();
        switch (path.length > 1 ? path[1] : "") {
            case ".well-known/openid-configuration":
                answer.addProperty("issuer", issuer);
                for (String endpoint : new String[]{"authorization", "token", "userinfo"}) {
                    answer.addProperty(endpoint + "_endpoint", issuer + "/" + endpoint);
                }
                // Discovery names a jwks_uri, but no case below answers that path, so it falls to
                // the 404 default. An OpenID provider serves its key set at jwks_uri.
                answer.addProperty("jwks_uri", issuer + "/jwks");
                answer.add("response_types_supported", JsonParser.parseString("[\"code\"]"));
                answer.add("subject_types_supported", JsonParser.parseString("[\"public\"]"));
                answer.add("id_token_signing_alg_values_supported", JsonParser.parseString("[\"none\"]"));
                break;
            case "authorization": {
                // The user's answer is read from the request body whatever the method, so a plain
                // GET with no body redirects at once with access_denied. An OAuth provider's
                // authorization endpoint shows the user its sign-in page first.
                Map<String, String> user = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String redirect = query.get("redirect_uri") + "?state=" + query.get("state");
                if (user.containsKey("deny") || user.getOrDefault("account", "").isEmpty()) {
                    redirect += "&error=access_denied&error_description=" + java.net.URLEncoder.encode("The user denied the request.", StandardCharsets.UTF_8);
                } else {
                    String code = Long.toHexString(RANDOM.nextLong());
                    JsonObject grant = new JsonObject();
                    grant.addProperty("iss", issuer);
                    grant.addProperty("aud", query.get("client_id"));
                    grant.addProperty("sub", user.get("account"));
                    grant.addProperty("nonce", query.get("nonce"));
                    grant.addProperty("redirect_uri", query.get("redirect_uri"));
                    grants.put(code, grant);
                    redirect += "&code=" + code;
                }
                exchange.getResponseHeaders().set("Location", redirect);
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            case "token": {
                Map<String, String> request = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                // Only the code, client_id and redirect_uri are matched here, and a PKCE
                // code_verifier in the request is ignored. An OAuth server that was sent a
                // code_challenge must check the verifier against it before it issues tokens.
                JsonObject grant = grants.remove(request.getOrDefault("code", ""));
                if (grant == null || !grant.get("aud").getAsString().equals(request.get("client_id")) || !grant.get("redirect_uri").getAsString().equals(request.get("redirect_uri"))) {
                    answer.addProperty("error", "invalid_grant");
                    json(exchange, 400, answer);
                    return;
                }
                long now = System.currentTimeMillis() / 1000;
                grant.remove("redirect_uri");
                grant.addProperty("iat", now);
                grant.addProperty("exp", now + 3600);
                String accessToken = "at." + Long.toHexString(RANDOM.nextLong());
                grants.put(accessToken, grant);
                java.util.Base64.Encoder jwt = java.util.Base64.getUrlEncoder().withoutPadding();
                answer.addProperty("access_token", accessToken);
                answer.addProperty("token_type", "Bearer");
                answer.addProperty("expires_in", 3600);
                answer.addProperty("id_token", jwt.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                        + jwt.encodeToString(grant.toString().getBytes(StandardCharsets.UTF_8)) + ".");
                break;
            }
            case "userinfo":
            case "v2.11/me": {
                String token = query.containsKey("access_token") ? query.get("access_token") : String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "");
                // No check here reads the grant's exp, so an access token is still accepted by
                // userinfo and /me after its expires_in has passed. OAuth servers refuse a token
                // once its lifetime is over.
                JsonObject grant = grants.get(token);
                if (grant == null) {
                    answer.addProperty("error", "invalid_token");
                    json(exchange, 401, answer);
                    return;
                }
                String user = grant.get("sub").getAsString();
                if (path[1].equals("userinfo")) {
                    answer.addProperty("sub", user);
                } else { // Graph: the user's business token, the same across the business's apps
                    answer.addProperty("id", user);
                    answer.addProperty("token_for_business", "biz." + Integer.toHexString(user.hashCode()));
                }
                break;
            }
            default:
                page(exchange, 404, "no stand-in for " + exchange.getRequestURI().getPath());
                return;
        }
        json(exchange, 200, answer);
    }

    private static void json(HttpExchange exchange, int status, JsonObject answer) throws java.io.IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        page(exchange, status, answer.toString());
    }

    /** nxcom members by id (a TPA account by "tpa:" and its token). */
    @SuppressWarnings("unchecked")
    public static Map<String, Account> members(StandInServer s) {
        return (Map<String, Account>) s.state.computeIfAbsent("b.members", k -> new ConcurrentHashMap<String, Account>());
    }

    private static Account newMember(String password) {
        Account member = newAccount(password);
        member.verified = true;
        return member;
    }

    /** The member the id and password name (the password as the request sends it), or an error answer. */
    private static JsonObject member(StandInServer s, StandInServer.Call call, String hmacKey) throws Exception {
        String id = str(call.body, "userID");
        Account member = members(s).get(id);
        String sent = str(call.body, "passwd");
        if (member == null || !(id.contains("@") ? NXCrypto.encodeHmacSha256ToHexString(hmacKey, member.password.getBytes(StandardCharsets.UTF_8)) : member.password).equals(sent)) {
            return answer(NXCOM_UNREGISTERED, "The ID or password is wrong.", null);
        }
        return memberAnswer(id, member);
    }

    private static JsonObject memberAnswer(String id, Account member) {
        JsonObject result = new JsonObject();
        result.addProperty("guid", member.guid);
        result.addProperty("memberId", id);
        result.addProperty("nexonSN", member.npsn);
        result.addProperty("nexonSNString", String.valueOf(member.npsn));
        result.addProperty("memberType", 1);
        result.addProperty("npSN", member.npsn);
        return answer(SUCCESS, "", result);
    }

    private static Map<String, String> form(String text) {
        Map<String, String> form = new java.util.HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void page(HttpExchange exchange, int status, String text) throws java.io.IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * The sign-in checks of an e-mail or Arena account: the error answer when the account is
     * unknown, the password wrong or the Arena account not ready; null when the sign-in may go on
     * (and for the other member types), so that the session is made as for any account.
     */
    public static JsonObject checkSignIn(StandInServer s, StandInServer.Call call) {
        int memType = call.body.has("memType") ? call.body.get("memType").getAsInt() : 0;
        if (memType != MEM_TYPE_EMAIL && memType != MEM_TYPE_ARENA) {
            return null;
        }
        String id = str(call.body, "userID");
        Account account = accounts(s, memType).get(id);
        if (account == null) {
            return memType == MEM_TYPE_ARENA ? answer(ARENA_NOT_AVAILABLE_ID, "No account uses this ID.", null)
                    : answer(EMAIL_LOGIN_PASSWORD_INVALID, "The e-mail or password is wrong.", null);
        }
        if (!account.password.equals(str(call.body, "passwd"))) {
            return memType == MEM_TYPE_ARENA ? answer(ARENA_WRONG_PASSWORD, "The password is wrong.", null)
                    : answer(EMAIL_LOGIN_PASSWORD_INVALID, "The e-mail or password is wrong.", null);
        }
        if (memType == MEM_TYPE_ARENA) {
            if (account.reactivationRequired) {
                return answer(ARENA_REACTIVATION_REQUIRED, "The account must be reactivated.", null);
            }
            if (account.passwordResetRequired) {
                return answer(ARENA_PASSWORD_RESET_REQUIRED, "The password must be reset.", null);
            }
            if (!account.verified) {
                mailCode(s, id);
                return answer(ARENA_NEED_ARENA_VERIFICATION, "Verify your e-mail first.", null);
            }
        }
        return null;
    }

    static Account newAccount(String password) {
        Account account = new Account();
        account.password = password;
        account.npsn = NEXT_NPSN.incrementAndGet();
        account.guid = Long.toHexString(RANDOM.nextLong());
        return account;
    }

    static void mailCode(StandInServer s, String email) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes(s).put(email, code);
        System.out.println("stand-in mail to " + email + ": verification code " + code);
    }

    private static JsonObject sendCode(StandInServer s, String email) {
        if (!accounts(s, MEM_TYPE_ARENA).containsKey(email)) {
            return answer(ARENA_NOT_AVAILABLE_ID, "No account uses this ID.", null);
        }
        mailCode(s, email);
        return answer(SUCCESS, "", null);
    }

    /** Null when the code is the one mailed last; the code is used up then. */
    private static JsonObject checkCode(StandInServer s, String email, String code) {
        String sent = codes(s).get(email);
        if (sent == null || !accounts(s, MEM_TYPE_ARENA).containsKey(email)) {
            return answer(ARENA_INVALID_VERIFICATION_CODE, "The verification code is no longer valid.", null);
        }
        if (!sent.equals(code)) {
            return answer(ARENA_WRONG_VERIFICATION_CODE, "The verification code is wrong.", null);
        }
        codes(s).remove(email);
        return null;
    }

    private static JsonObject newPassword(StandInServer s, StandInServer.Call call, boolean reactivate) {
        String id = str(call.body, "email");
        Account account = accounts(s, MEM_TYPE_ARENA).get(id);
        String password = str(call.body, "passwd");
        if (account != null && account.password.equals(password)) {
            return answer(ARENA_PASSWORD_CURRENTLY_IN_USE, "This password is in use now.", null);
        }
        JsonObject wrong = checkCode(s, id, str(call.body, "verificationCode"));
        if (wrong != null) {
            return wrong;
        }
        account.password = password;
        account.verified = true;
        account.passwordResetRequired = false;
        if (reactivate) {
            account.reactivationRequired = false;
        }
        return answer(SUCCESS, "", null);
    }

    static JsonObject answer(int errorCode, String errorText, JsonObject result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", errorCode);
        answer.addProperty("errorText", errorText);
        answer.addProperty("errorDetail", errorText);
        if (result != null) {
            answer.add("result", result);
        }
        return answer;
    }

    static String str(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }
}
