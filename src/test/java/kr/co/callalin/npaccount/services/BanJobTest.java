/*
 * Checks how initialise behaves once the server lists the signed-in user as banned. Code 1204
 * brings up a popup, and initialise answers only after its positive button is clicked: the result
 * is an auth-not-valid error and the session has no user id. Code 1207 comes back in the result
 * with its penalty info; no dialog appears and the session is kept. Both tests first call
 * signInBanned, which signs in as guest so that a user id exists, then records that id in the
 * server's state. Initialise must come after that write for the server to see the ban.
 */
package kr.co.callalin.npaccount.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.example.ExampleSetup;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXPToyInitialInfoResult;
import standin.server.RoutesServices;

/** The start (initialise) meets a ban: the ban popup signs the user out; a block passes its penalty on. */
@RunWith(RobolectricTestRunner.class)
public class BanJobTest {

    /**
     * Signs in, then records the session's user id with the given code in the server state's
     * BANNED map and returns the id. computeIfAbsent creates the map only on first use, so a later
     * call adds to the same map. The cast is unchecked because the state holds values of any type.
     */
    @SuppressWarnings("unchecked")
    private static String signInBanned(ExampleSetup setup, int code) {
        setup.<NXToyResult>await(done -> setup.account().loginWithType(setup.game, NPAccount.LoginTypeGuest, done::accept));
        String npsn = NXToySessionManager.getInstance().getSession().getUserId();
        ((Map<String, Integer>) setup.server.state.computeIfAbsent(RoutesServices.BANNED, k -> new ConcurrentHashMap<>())).put(npsn, code);
        return npsn;
    }

    @Test
    public void aBannedUserConfirmsThePopupAndIsSignedOut() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            signInBanned(setup, 1204);
            // The callback only fills this reference, so the test can go on while the result is
            // pending; it stays null until the popup's positive button is clicked below.
            AtomicReference<NXPToyInitialInfoResult> init = new AtomicReference<>();
            setup.account().initialize(setup.game, init::set);
            setup.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertNull("waits for the user", init.get());
            ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_positive).performClick();
            setup.waitFor(() -> init.get() != null);
            assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), init.get().errorCode);
            assertNull(NXToySessionManager.getInstance().getSession().getUserId());
        }
    }

    @Test
    public void aBlockedUserGetsThePenaltyAndStaysSignedIn() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            String npsn = signInBanned(setup, 1207);
            NXPToyInitialInfoResult init = setup.await(done -> setup.account().initialize(setup.game, done::accept));
            // Runs whatever is still queued on the main looper, so a dialog posted by the ban
            // handling would already be showing when the null check below runs.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1207, init.errorCode);
            assertEquals("BLOCK_PM_PERIOD", init.result.nsrrsPenaltyInfo.penaltyType);
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals(npsn, NXToySessionManager.getInstance().getSession().getUserId());
        }
    }
}
