package com.callalin.core.requestpostman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.example.ExampleSetup;
import com.callalin.platform.auth.NXPUpdatedUser;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Bolt requests through the postman to the stand-in server: crypto both ways, and the token rules. */
@RunWith(RobolectricTestRunner.class)
public class NXToyRequestPostmanTest {
    private static NXToyBoltRequest echo() {
        // The credential is read when echo() runs, so sign in before building the request. Request
        // and answer both use NPSN, and the server route is registered with the same pair.
        return new NXToyBoltRequest(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN) {
            {
                setMethod(NXToyRequestMethod.POST);
                addPathToHttpURL("/sdk/echo.nx");
                setResultClass(NXToyResult.class);
                setMessageBody(Collections.singletonMap("say", "hello"));
            }
        };
    }

    /**
     * The answer's shape: errorCode 0 is success, and errorText carries the echoed word here.
     */
    private static JsonObject answer(int code, String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", code);
        answer.addProperty("errorText", text);
        answer.addProperty("errorDetail", "");
        return answer;
    }

    private static void signIn(String userId, String token) {
        NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder()
                .setUserId(userId).setNpToken(token).setLoginType(NXToyLoginType.LoginTypeGuest.getValue()).build());
    }

    @Test
    public void anExpiredTokenIsRenewedStoredAndTheRequestSentAgain() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            signIn("1001", "old");
            List<String> tokens = new ArrayList<>();
            // Answers "expired" for the old token and echoes for any other, so the test passes
            // only if the postman renews the token and sends the request again.
            setup.server.on("/sdk/echo.nx", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN, call -> {
                String token = call.npparams.get("npToken").getAsString();
                tokens.add(token);
                return token.equals("old") ? answer(NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode(), "expired")
                        : answer(0, call.body.get("say").getAsString());
            });

            // Blocks until the callback hands over the result.
            NXToyResult result = setup.await(done -> NXToyRequestPostman.getInstance().postRequest(echo(), done::accept));

            assertEquals(0, result.errorCode);
            assertEquals("hello", result.errorText);
            // The token the server issued on renewal, kept under token.<userId>.
            String renewed = (String) setup.server.state.get("token.1001");
            // Exactly two calls: the first with the old token, the retry with the renewed one.
            assertEquals(List.of("old", renewed), tokens);
            // The renewed token is kept in the session, not used for the retry alone.
            assertEquals(renewed, NXToySessionManager.getInstance().getSession().getNptoken());
        }
    }

    @Test
    public void aRejectedTokenSignsOutAndServerFailuresMapToErrorCodes() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            signIn("1002", "bad");
            setup.server.on("/sdk/echo.nx", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN,
                    call -> answer(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "not valid"));
            NXToyResult rejected = setup.await(done -> NXToyRequestPostman.getInstance().postRequest(echo(), done::accept));
            assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), rejected.errorCode);
            // AUTH_NOT_VALID clears the session instead of renewing the token.
            assertNull(NXToySessionManager.getInstance().getValidSession());

            // A handler that throws gives no readable answer; the postman reports PARSE_ERR1 even
            // though the client is signed out by now.
            setup.server.on("/sdk/echo.nx", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN, call -> {
                throw new IllegalStateException("down");
            });
            NXToyResult failed = setup.await(done -> NXToyRequestPostman.getInstance().postRequest(echo(), done::accept));
            assertEquals(NXToyErrorCode.PARSE_ERR1.getCode(), failed.errorCode);
        }
    }
}
