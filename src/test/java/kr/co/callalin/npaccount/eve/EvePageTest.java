/*
 * Shows the Eve event dialog after a guest sign-in and drives the page's "Eve" JavaScript
 * interface directly, as the page's script would. Each call's answer is read back from the last
 * script the WebView evaluated. The tests cover the user-info handover, red-dot removal, a billing
 * cancel, don't-show-today and close, apostrophe escaping, link errors, and error alerts whose
 * button ends the dialog with a result code. Products are listed in StandInPlayStore, and the
 * server state is set through its routes before the page calls need them.
 */
package kr.co.callalin.npaccount.eve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.android.billingclient.api.StandInPlayStore;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.example.ExampleScreens;
import com.callalin.example.ExampleSetup;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.eve.result.NXPEveRedDotResult;
import kr.co.callalin.npaccount.eve.result.NXPEveResult;
import kr.co.callalin.toy.android.ui.board.NXPEveDialog;
import kr.co.callalin.toy.android.web.jsinterface.NXPEveInterface;

/**
 * The event page's script and its interface (Eve), as the page reaches it on the event dialog:
 * what each call hands back to the page (the script evaluated on it), the red dot it removes, the
 * unpaid payment's cancel, the page's own close and don't-show-today; the links it cannot open and
 * the error it tells.
 */
@RunWith(RobolectricTestRunner.class)
public class EvePageTest {

    /** Signs in as a guest and shows the event of the placement; the page once the dialog is up. */
    private static WebView show(ExampleSetup setup, String placement, AtomicReference<NXPEveResult> result) {
        // A guest sign-in comes first, so the event is shown for a signed-in user.
        setup.<NXToyResult>await(done -> setup.account().loginWithType(setup.game, NPAccount.LoginTypeGuest, done::accept));
        setup.game.setContentView(new android.widget.FrameLayout(setup.game)); // the game's screen, as a game has
        setup.account().showEve(setup.game, new NXPEveInfo.Builder(placement, "c1").build(), result::set);
        setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NXPEveDialog);
        // The page is the first WebView under the top dialog's decor view.
        return ExampleScreens.find(ExampleScreens.top(setup.game).getDialog().getWindow().getDecorView(), WebView.class);
    }

    /**
     * The interface object the dialog registered on the WebView under the name "Eve".
     */
    private static NXPEveInterface eve(WebView page) {
        return (NXPEveInterface) shadowOf(page).getJavascriptInterface("Eve");
    }

    /** The script the page gets back through its callback. */
    private static String handedBack(ExampleSetup setup, WebView page, String callback) {
        // Polls until the last evaluated script is a call to this callback with a quoted argument.
        // String.valueOf turns a not-yet-evaluated null into "null", so the startsWith check does
        // not throw.
        setup.waitFor(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith("javascript:" + callback + "('"));
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    @Test
    public void thePagesCallsAreAnsweredToItsScript() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            StandInPlayStore.list("gem100", "inapp", "gem100", 1200000000L, "KRW");
            AtomicReference<NXPEveRedDotResult> redDot = new AtomicReference<>();
            // The red dot is registered for placement p1 before the event is shown, so the page's
            // removeRedDot can later clear it on this result.
            setup.account().registerEveRedDot("c1", Collections.singletonList("p1"), redDot::set);
            AtomicReference<NXPEveResult> result = new AtomicReference<>();
            WebView page = show(setup, "p1", result);
            setup.waitFor(() -> redDot.get() != null);
            NXPEveInterface eve = eve(page);

            eve.saveEveUserInfo("{\"token\":\"eve-7\",\"playerId\":\"player-7\"}");
            eve.getUserInfo("user");
            String user = handedBack(setup, page, "user");
            // The user info handed back joins the signed-in npsn with the token and player ID
            // saved by saveEveUserInfo.
            assertTrue(user, user.contains("\"npsn\":\"100000001\"") && user.contains("\"eve_token\":\"eve-7\"") && user.contains("\"playerID\":\"player-7\""));
            eve.removeRedDot("p1");
            // removeRedDot clears the flag on the result object that registerEveRedDot already
            // handed back.
            assertFalse(redDot.get().result.placements.get(0).reddot);
            eve.billingPayment("gem100", "inflow-1", "paid");
            assertTrue(handedBack(setup, page, "paid").contains("100200")); // unpaid: the store's cancel

            eve.doNotShowToday("p1", "1");
            eve.dismissWebView("closed");
            assertEquals(0, result.get().errorCode);
            // After don't-show-today for p1, showing p1 again is refused with
            // EVE_DO_NOT_SHOW_TODAY and no page.
            NXPEveResult again = setup.await(done -> setup.account().showEve(setup.game, new NXPEveInfo.Builder("p1", "c1").build(), done::accept));
            assertEquals(NXToyErrorCode.EVE_DO_NOT_SHOW_TODAY.getCode(), again.errorCode);
        }
    }

    @Test
    public void aProductNameWithAnApostropheReachesThePageQuoted() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            StandInPlayStore.list("gem200", "inapp", "Hero's gem", 2400000000L, "KRW");
            WebView page = show(setup, "p3", new AtomicReference<>());
            eve(page).billingRequestProducts(new String[]{"gem200"}, "products");
            String products = handedBack(setup, page, "products");
            // The apostrophe reaches the page escaped with a backslash, and the unescaped name
            // does not appear anywhere in the script.
            assertTrue(products, products.contains("Hero\\'s gem") && !products.contains("Hero's gem"));
        }
    }

    @Test
    public void aLinkItCannotOpenIsAnsweredWithItsErrorAndAnErrorItTellsIsShown() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            AtomicReference<NXPEveResult> result = new AtomicReference<>();
            WebView page = show(setup, "p2", result); // not p1: the eve preferences outlive a test
            NXPEveInterface eve = eve(page);
            eve.openLink("not a link", "a");
            // Each refused link answers its own callback with its error code: text that is not
            // JSON, link type 1 without a URL, and link type 0 each give a different code.
            assertEquals("javascript:a('{\"errorCode\":953001}');", handedBack(setup, page, "a"));
            eve.openLink("{\"linkType\":1}", "b"); // a web page without its URL
            assertEquals("javascript:b('{\"errorCode\":953003}');", handedBack(setup, page, "b"));
            eve.openLink("{\"linkType\":0}", "c");
            assertEquals("javascript:c('{\"errorCode\":953002}');", handedBack(setup, page, "c"));

            // An error code passed to callback shows an alert; pressing its button ends the dialog
            // with that same code and closes it.
            eve.callback(String.valueOf(NXToyErrorCode.EVE_INVALID_PLACEMENT_ID.getCode()), "");
            setup.waitFor(() -> setup.shown(R.id.alert_btn_positive) != null);
            assertEquals(setup.game.getString(R.string.npres_request_failed), ((android.widget.TextView) setup.shown(R.id.alert_text_contents)).getText().toString());
            setup.shown(R.id.alert_btn_positive).performClick();
            assertEquals(NXToyErrorCode.EVE_INVALID_PLACEMENT_ID.getCode(), result.get().errorCode);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void aCommunityLinkTheCommunityCannotOpenShowsComingSoonAndAnswersItsCode() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            AtomicReference<NXPEveResult> result = new AtomicReference<>();
            WebView page = show(setup, "p3", result);
            // Posts a JSON error body to the server's /D/community route; after this, the
            // community link's request fails, as the test expects.
            java.net.HttpURLConnection operator = (java.net.HttpURLConnection) new java.net.URL(setup.server.url() + "/D/community").openConnection();
            operator.setDoOutput(true);
            operator.getOutputStream().write("{\"errorCode\":33904}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            assertEquals(200, operator.getResponseCode());

            eve(page).openLink("{\"linkType\":8}", "a");
            setup.waitFor(() -> setup.shown(R.id.alert_btn_positive) != null);
            assertEquals(setup.game.getString(R.string.npres_community_error_coming_soon), ((android.widget.TextView) setup.shown(R.id.alert_text_contents)).getText().toString());
            setup.shown(R.id.alert_btn_positive).performClick();
            setup.waitFor(() -> result.get() != null);
            // After the coming-soon alert is pressed, the dialog ends with
            // COMMUNITY_INVALID_PARAMETER.
            assertEquals(NXToyErrorCode.COMMUNITY_INVALID_PARAMETER.getCode(), result.get().errorCode);
        }
    }
}
