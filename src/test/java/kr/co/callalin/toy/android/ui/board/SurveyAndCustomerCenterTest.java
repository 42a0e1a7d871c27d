/*
 * Puts entries keyed by group ("D.banners.7", "D.plate.2") into the server's state before opening
 * the banner or plate, then taps through the screens ExampleScreens reports on top. The tap helper
 * pauses a second before each click so taps in a row get through the repeated-tap guard. The
 * customer center test also sets the command server id and passes the plate's parameters up front,
 * since both appear in the script the page runs.
 */
package kr.co.callalin.toy.android.ui.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.example.ExampleScreens;
import com.callalin.example.ExampleSetup;
import com.callalin.npaccount.R;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.jnisupport.game.NPGameJNISupport;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog;
import kr.co.callalin.toy.android.ui.baseplate.NXPBasePlateDialog;

/**
 * As the survey and customerCenter jobs run them: a full banner of the group that lands on a survey
 * (the server's list, as the operator set it) opens the survey over the banner when tapped; the
 * plate's customer center item opens the customer center for the signed-in user, whose page gets
 * the game's command server and the plate's parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyAndCustomerCenterTest {

    /**
     * Looks the view up by id in the screen's dialog; an id the dialog lacks gives null and the
     * click then throws.
     */
    private static void tap(DialogFragment screen, int id) {
        SystemClock.sleep(1000); // the player's next tap, past the repeated-tap guard
        screen.getDialog().findViewById(id).performClick();
    }

    @Test
    public void theGroupsSurveyBannerOpensTheSurvey() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            String survey = setup.server.url() + "/web?page=spring";
            // One banner is listed for group 7, whose landURL is the survey page this test expects
            // to open.
            setup.server.state.put("D.banners.7", JsonParser.parseString("[{landType:6,landURL:'" + survey + "',buttonText:'Take the survey'}]"));
            AtomicBoolean dismissed = new AtomicBoolean();
            setup.account().showBanner(setup.game, 7, new NPBannerListener() {
                @Override public void onBannerClick(Activity activity, String landInfo) { }
                @Override public void onDismissBanner() { dismissed.set(true); }
                @Override public void onFailed(NXToyResult result) { }
            });
            setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NPFullBannerDialog);
            DialogFragment banner = ExampleScreens.top(setup.game);
            // The survey opens over the banner; after its close button, the top is the same banner
            // instance, and the banner's own close button leads to onDismissBanner.
            tap(banner, R.id.bannerWorkOnButtonLayout);

            setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NXPSurveyDialog);
            assertEquals(survey, ExampleScreens.showing(setup.game).get("url"));
            tap(ExampleScreens.top(setup.game), R.id.btnClose);
            setup.waitFor(() -> ExampleScreens.top(setup.game) == banner);
            tap(banner, R.id.closeBtn);
            setup.waitFor(dismissed::get);
        }
    }

    @Test
    public void thePlatesCustomerCenterOpensForTheSignedInUser() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            setup.<NXToyResult>await(done -> setup.account().loginWithType(setup.game, NPAccount.LoginTypeGuest, done::accept));
            // The plate for group 2 holds a single item coded cc_ncs, so the container's child 0
            // is that item.
            setup.server.state.put("D.plate.2", JsonParser.parseString("[{code:'cc_ncs',title:'Help',meta:{}}]"));
            // The id set here is the value expected under "gsid" in the page's script.
            NPGameJNISupport.setNXCMDServerID("cmd-9");
            setup.account().showPlate(setup.game, 2, Collections.singletonMap("topic", "payment"), null);
            setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NXPBasePlateDialog);
            ((ViewGroup) ExampleScreens.top(setup.game).getDialog().findViewById(R.id.baseplate_container)).getChildAt(0).performClick();

            setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NPNCSDialog);
            String url = String.valueOf(ExampleScreens.showing(setup.game).get("url"));
            // The url must carry the guest's npsn and a token starting with "token-" plus that
            // same number.
            assertTrue(url, url.startsWith(setup.server.url() + "/ingame?client_id=") && url.contains("&npsn=100000001&np_token=token-100000001-"));
            WebView page = ExampleScreens.find(ExampleScreens.top(setup.game).getDialog().getWindow().getDecorView(), WebView.class);
            // onPageStarted is called by hand because no page actually loads; the client then
            // evaluates script carrying gsid and the plate's parameters as gameMetaInfo.
            page.getWebViewClient().onPageStarted(page, url, null);
            assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("\"gsid\":\"cmd-9\",\"gameMetaInfo\":{\"topic\":\"payment\"}"));
            // Closing the customer center returns to the plate it was opened from.
            ExampleScreens.close(setup.game);
            setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NXPBasePlateDialog);
        }
    }
}
