/*
 * Runs the Eve calls of NPAccount against the ExampleSetup server: placement visibility, red-dot
 * registration and showing an event screen. The first test checks, in order, the signed-out error,
 * the empty-list error and then, with guest 9401 signed in, the active flag of each placement and
 * the red-dot answer. The second test checks the two early refusals of showEve, an incomplete info
 * and a placement hidden for today, before opening the screen for p2 and closing it with back.
 */
package kr.co.callalin.npaccount.eve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.example.ExampleSetup;
import com.callalin.platform.auth.NXPUpdatedUser;
import com.callalin.core.util.NXDateUtil;
import com.callalin.example.ExampleScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXPGetVisibleEvePlacementsResult;
import kr.co.callalin.npaccount.eve.result.NXPEveRedDotResult;
import kr.co.callalin.npaccount.eve.result.NXPEveResult;

@RunWith(RobolectricTestRunner.class)
public class EveJobTest {

    @Test
    public void placementsAreCheckedAndRedDotsRegistered() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NPAccount account = setup.account();
            // No user is in the session, so the call returns the auth error instead of a result.
            NXToySessionManager.getInstance().onUpdateUser(null);
            NXPGetVisibleEvePlacementsResult signedOut = setup.await(done -> account.getVisibleEvePlacements(Collections.singletonList("p1"), done::accept));
            assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), signedOut.errorCode);

            NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder()
                    .setUserId("9401").setNpToken("token-9401").setLoginType(NXToyLoginType.LoginTypeGuest.getValue()).build());
            // An empty placement list is refused even with a user signed in.
            NXPGetVisibleEvePlacementsResult empty = setup.await(done -> account.getVisibleEvePlacements(Collections.emptyList(), done::accept));
            assertEquals(NXToyErrorCode.EVE_INVALID_PLACEMENT_ID.getCode(), empty.errorCode);

            // Results come back in request order: p1 comes back active and off2 not.
            NXPGetVisibleEvePlacementsResult visible = setup.await(done -> account.getVisibleEvePlacements(Arrays.asList("p1", "off2"), done::accept));
            assertTrue(visible.result.placements.get(0).active);
            assertFalse(visible.result.placements.get(1).active);

            // the red dot path names the signed-in user; the Eve domain is the one enterToy stored
            NXPEveRedDotResult redDot = setup.await(done -> account.registerEveRedDot("c1", Collections.singletonList("p1"), done::accept));
            assertEquals(0, redDot.errorCode);
            assertEquals("c1", redDot.result.characterId);
            assertTrue(redDot.result.placements.get(0).reddot);
        }
    }

    @Test
    public void anEventIsShownUnlessIncompleteOrHiddenToday() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NPAccount account = setup.account();
            // An empty second value makes the info incomplete, so showEve answers at once with an
            // error and opens no screen.
            NXPEveResult incomplete = setup.await(done -> account.showEve(setup.game, new NXPEveInfo.Builder("p1", "").build(), done::accept));
            assertEquals(NXToyErrorCode.EVE_INVALID_EVE_INFO.getCode(), incomplete.errorCode);

            // Stores today's UTC date in yyyyMMdd form as the hidden date of p1; since it matches
            // today, showEve refuses p1.
            NXPEvePrefCtl.getInstance(setup.game).setEveTodayDisabledDate("p1", NXDateUtil.getCurrentTimeWithTimeZoneFormat("yyyyMMdd", "UTC"));
            NXPEveResult hidden = setup.await(done -> account.showEve(setup.game, new NXPEveInfo.Builder("p1", "c1").build(), done::accept));
            assertEquals(NXToyErrorCode.EVE_DO_NOT_SHOW_TODAY.getCode(), hidden.errorCode);

            AtomicReference<NXPEveResult> closed = new AtomicReference<>();
            // showEve returns before the screen closes and its result arrives later through the
            // callback, so the result is captured in an AtomicReference and waited for.
            account.showEve(setup.game, new NXPEveInfo.Builder("p2", "c1").build(), closed::set);
            setup.waitFor(() -> ExampleScreens.top(setup.game) != null);
            // The screen loads p2's page, whose URL ends in that placement's path.
            assertTrue(ExampleScreens.showing(setup.game).get("url").toString().endsWith("/eve/ui/placements/p2/index.html"));
            // Pressing back on the dialog closes the screen, which ends the call with error code
            // 0.
            ExampleScreens.top(setup.game).getDialog().onBackPressed();
            setup.waitFor(() -> closed.get() != null);
            assertEquals(0, closed.get().errorCode);
        }
    }
}
