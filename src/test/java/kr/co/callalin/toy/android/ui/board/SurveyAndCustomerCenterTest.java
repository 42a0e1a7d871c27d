package kr.co.callalin.toy.android.ui.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.example.ExampleScreens;
import com.callalin.example.ExampleSetup;
import com.callalin.npaccount.R;
import com.callalin.platform.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog;
import kr.co.callalin.toy.android.ui.baseplate.NXPBasePlateDialog;

/**
 * A full banner that lands on a survey opens it in the survey screen; the plate's customer center
 * item opens the customer center for the signed-in user, whose page gets the game's command
 * server. (The stand-in's banner list and plate, part E's, give neither, so the banner and the
 * plate are handed what a server would give.)
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyAndCustomerCenterTest {

    @Test
    public void aSurveyBannerOpensTheSurvey() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NXToyBanner survey = new NXToyBanner();
            survey.sn = 301;
            survey.landType = NXToyBanner.NXToyBannerLandType.SURVEY.getValue();
            survey.landURL = setup.server.url() + "/survey/301";
            NXBannerManager.getInstance().clickBanner(setup.game, NPFullBannerDialog.newInstance(setup.game), survey, 0);
            setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NXPSurveyDialog);
            assertEquals(survey.landURL, ExampleScreens.showing(setup.game).get("url"));
            ExampleScreens.close(setup.game);
            setup.waitFor(() -> ExampleScreens.top(setup.game) == null);
        }
    }

    @Test
    public void thePlatesCustomerCenterOpensForTheSignedInUser() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            setup.<NXToyResult>await(done -> setup.account().loginWithType(setup.game, NPAccount.LoginTypeGuest, done::accept));
            Games.getInstance().setNXCMDServerID("cmd-9");
            NXPBasePlateDialog.newInstance(setup.game, "{\"group\":1,\"title\":\"plate\",\"items\":[{\"title\":\"Help\",\"code\":\"cc_ncs\",\"meta\":{}}]}", "{}")
                    .showDialog(setup.game, "NXPBasePlateDialog");
            setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NXPBasePlateDialog);
            ((ViewGroup) ExampleScreens.top(setup.game).getDialog().findViewById(R.id.baseplate_container)).getChildAt(0).performClick();

            setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NPNCSDialog);
            String url = String.valueOf(ExampleScreens.showing(setup.game).get("url"));
            assertTrue(url, url.startsWith(setup.server.url() + "/ingame?client_id=") && url.contains("&npsn=100000001&np_token=token-100000001-"));
            WebView page = ExampleScreens.find(ExampleScreens.top(setup.game).getDialog().getWindow().getDecorView(), WebView.class);
            shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
            assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("\"gsid\":\"cmd-9\""));
            ExampleScreens.close(setup.game);
            setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NXPBasePlateDialog);
        }
    }
}
