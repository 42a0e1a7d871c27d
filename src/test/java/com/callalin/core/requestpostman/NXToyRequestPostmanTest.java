/*
 * Tests NXToyRequestPostman sending a Bolt request to the example server's /sdk/echo.nx handler,
 * which reads and answers with the NPSN crypto type. Each test signs a guest in so the request
 * carries that session's credential. It then installs a handler that decides the answer and waits
 * for the callback or sync call. Covered are an expired token being renewed and the request
 * resent, and a rejected token ending the session. Also covered are a throwing handler coming back
 * as PARSE_ERR1 and postSyncRequest with a 40-second timeout outlasting a 31-second handler.
 */
package com.callalin.core.requestpostman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Bolt requests through the postman to the stand-in server: crypto both ways, and the token rules. */
@RunWith(RobolectricTestRunner.class)
public class NXToyRequestPostmanTest {
    /**
     * The credential is read when the request is built, so build it only after signIn.
     */
    private static NXToyBoltRequest echo() {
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
     * The answer shape the postman reads: errorCode, errorText and an empty errorDetail. The echo
     * handler returns the echoed text in errorText.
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
            setup.server.on("/sdk/echo.nx", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN, call -> {
                // Records each call's npToken from npparams so the test sees the first request and
                // the resent one.
                String token = call.npparams.get("npToken").getAsString();
                tokens.add(token);
                return token.equals("old") ? answer(NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode(), "expired")
                        : answer(0, call.body.get("say").getAsString());
            });

            NXToyResult result = setup.await(done -> NXToyRequestPostman.getInstance().postRequest(echo(), done::accept));

            assertEquals(0, result.errorCode);
            assertEquals("hello", result.errorText);
            // The renewed token is the one the server stored for user 1001. It must be the second
            // token sent and also the one now in the session.
            String renewed = (String) setup.server.state.get("token.1001");
            assertEquals(List.of("old", renewed), tokens);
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
            // TOYSERVER_AUTH_NOT_VALID ends the session, so no valid session remains afterwards.
            assertNull(NXToySessionManager.getInstance().getValidSession());

            setup.server.on("/sdk/echo.nx", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN, call -> {
                // A handler that throws comes back to the caller as PARSE_ERR1.
                throw new IllegalStateException("down");
            });
            NXToyResult failed = setup.await(done -> NXToyRequestPostman.getInstance().postRequest(echo(), done::accept));
            assertEquals(NXToyErrorCode.PARSE_ERR1.getCode(), failed.errorCode);
        }
    }

    @Test
    public void aSyncRequestWaitsForTheTimeoutItWasGiven() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            signIn("1003", "good");
            CountDownLatch called = new CountDownLatch(1);
            setup.server.on("/sdk/echo.nx", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN, call -> {
                called.countDown();
                // Holds the answer for 31 seconds of real time, which the 40_000 timeout passed
                // below must cover.
                Thread.sleep(31_000);
                return answer(0, call.body.get("say").getAsString());
            });
            AtomicReference<NXToyResult> result = new AtomicReference<>();
            // postSyncRequest blocks until it has a result, so it runs on its own thread while the
            // test moves the clock.
            new Thread(() -> result.set(NXToyRequestPostman.getInstance().postSyncRequest(echo(), 40_000, 0))).start();
            // Waits until the request has reached the handler before moving the clock.
            assertTrue(called.await(10, TimeUnit.SECONDS));
            // Robolectric's clock stands still; the server takes 35 seconds by it
            ShadowSystemClock.advanceBy(Duration.ofSeconds(35));
            // Twenty of the handler's 31 real seconds pass here, and waitFor covers the rest until
            // the result is set.
            Thread.sleep(20_000);
            setup.waitFor(() -> result.get() != null);

            assertEquals(0, result.get().errorCode);
            assertEquals("hello", result.get().errorText);
        }
    }
}
