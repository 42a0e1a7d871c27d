/*
 * Signs in, signs out and exercises the session and token handling through NPAccount against the
 * test server. @Before gives each test a fresh ExampleSetup and @After closes it, so server state
 * and the session start anew. login blocks on the asynchronous loginWithType through setup.await.
 * Assertions read the NXToySessionManager singleton and the server's state map. Tests also write
 * that map to force server answers such as a changed token or an inactive account.
 */
package kr.co.callalin.npaccount.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.example.ExampleSetup;
import com.callalin.npaccount.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.npaccount.security.device.result.NXPTrustedDeviceStatusResult;

/**
 * Sign-in, sign-out and the session and token handling behind them, through NPAccount against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NXToyAuthManagerTest {
    private static final int GUEST = NXToyLoginType.LoginTypeGuest.getValue();
    private static final int KAKAO = NXToyLoginType.LoginTypeKakao.getValue();
    private ExampleSetup setup;

    @Before
    public void start() throws Exception {
        setup = ExampleSetup.start(); // initialises as the example does: providers, then enterToy
    }

    @After
    public void stop() {
        setup.close();
    }

    /**
     * The callback handed to loginWithType is done::accept, so await returns whatever result that
     * callback receives.
     */
    private NXToyResult login(int loginType) {
        return setup.await(done -> setup.account().loginWithType(setup.game, loginType, done::accept));
    }

    /**
     * Reads the shared singleton, so it reflects whatever the last sign-in or sign-out left.
     */
    private NXToySession session() {
        return NXToySessionManager.getInstance().getSession();
    }

    @Test
    public void guestSignInMakesTheSessionAndKeepsItsAccount() {
        NXToyResult first = login(GUEST);
        assertEquals(0, first.errorCode);
        assertTrue("the game gets the public result", first instanceof NXToyLoginResult);
        String guid = session().getUserId();
        assertEquals(GUEST, session().getType());
        // The first token for this user is expected to be "token-" plus the user id plus "-1"; the
        // second sign-in must produce a different one.
        assertEquals("token-" + guid + "-1", session().getNptoken());

        NXToyResult again = login(GUEST);
        assertEquals(0, again.errorCode);
        assertEquals("the same device signs in to the same guest account", guid, session().getUserId());
        assertNotEquals("a new token", "token-" + guid + "-1", session().getNptoken());
    }

    @Test
    public void providerSignInLinksTheSignedInGuest() {
        // A guest is signed in first, so the Kakao sign-in finds a signed-in guest to link rather
        // than creating a new account.
        login(GUEST);
        String guest = session().getUserId();
        NXToyLoginResult linked = (NXToyLoginResult) login(KAKAO);
        assertEquals(0, linked.errorCode);
        // The result reports a link: the user id stays the guest's while the session type becomes
        // Kakao.
        assertEquals(ToyLoginResult.LOGIN_RESULT_TYPE_LINK, linked.result.loginResultType);
        assertEquals(guest, session().getUserId());
        assertEquals(KAKAO, session().getType());
    }

    @Test
    public void logoutEndsTheSessionAndTheServerToken() {
        login(KAKAO);
        String guid = session().getUserId();
        NXToyResult logout = setup.await(done -> setup.account().logout(setup.game, done::accept));
        assertEquals(0, logout.errorCode);
        assertNull(NXToySessionManager.getInstance().getValidSession());
        // Logout must remove the server's "token.<guid>" entry as well as the local session.
        assertNull(setup.server.state.get("token." + guid));
    }

    @Test
    public void aTokenTheServerNoLongerKnowsClearsTheSession() {
        login(KAKAO);
        // Overwriting the stored token makes the session's token one the server no longer holds.
        setup.server.state.put("token." + session().getUserId(), "revoked");
        NXPTrustedDeviceStatusResult status = setup.await(done -> setup.account().getTrustedDeviceStatus(done::accept));
        // The call is expected to fail with 5001 and, as a side effect, clear the session.
        assertEquals(5001, status.errorCode);
        assertNull("the postman's invalid-token event reached the session", NXToySessionManager.getInstance().getValidSession());
    }

    @Test
    public void anInactiveAccountIsReactivatedFromThePendingInfo() {
        login(KAKAO);
        // the same Kakao player signs in again, after the account went inactive
        setup.server.state.put("A.inactive." + RoutesKey.kakao(setup), true);

        // Signing in to the inactive account returns InactiveAccount and leaves pending
        // authentication info carrying the same code.
        NXToyResult inactive = login(KAKAO);
        assertEquals(AuthErrorCode.InactiveAccount.value, inactive.errorCode);
        assertEquals(AuthErrorCode.InactiveAccount.value, NXToySessionManager.getInstance().getPendingAuthenticationInfo().getErrorCode());

        NXToyResult[] answer = new NXToyResult[1];
        // Reactivation shows a confirmation dialog; the test waits for it, clicks the positive
        // button, then waits for the callback.
        NXToyAuthManager.getInstance().signInWithPendingAuthenticationInfo(setup.game, r -> answer[0] = r);
        setup.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_positive).performClick();
        setup.waitFor(() -> answer[0] != null);
        assertEquals(0, answer[0].errorCode);
        // A successful reactivation must consume the pending info.
        assertNull(NXToySessionManager.getInstance().getPendingAuthenticationInfo());
        assertEquals(KAKAO, session().getType());
    }

    @Test
    public void noPendingInfoIsAnError() {
        NXToyResult[] answer = new NXToyResult[1];
        // With no pending info the callback fires before the call returns, since answer[0] is read
        // straight away.
        NXToyAuthManager.getInstance().signInWithPendingAuthenticationInfo(setup.game, r -> answer[0] = r);
        assertEquals(com.callalin.core.requestpostman.constants.NXToyErrorCode.PENDING_AUTH_NOT_FOUND.getCode(), answer[0].errorCode);
    }

    /** The stand-in's account key of the Kakao player signed in last. */
    static final class RoutesKey {
        /**
         * Returns the first key in the map's iteration order that starts with "A.account.9001:",
         * and throws AssertionError when no key matches.
         */
        static String kakao(ExampleSetup setup) {
            for (java.util.Map.Entry<String, Object> e : setup.server.state.entrySet()) {
                if (e.getKey().startsWith("A.account.9001:")) {
                    return e.getKey();
                }
            }
            throw new AssertionError("no Kakao account");
        }
    }
}
