/*
 * Drives the ending banner dialog from start to finish. show() stores the banner JSON in the
 * example server's "D.endBanner" state and initialises the account again so that the banner is
 * fetched. It then opens the banner with a listener that writes each event into an
 * AtomicReference, and waits until NXPClosingBannerDialog is the top screen. The tests click views
 * inside the dialog, then check the started intents, the last recorded event and which screen is
 * on top. Each tap comes at least a second after the one before, or the dialog's repeated-tap
 * guard would drop it.
 */
package kr.co.callalin.npaccount.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.example.ExampleScreens;
import com.callalin.example.ExampleSetup;
import com.callalin.npaccount.R;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.toy.android.ui.banner.NXPClosingBannerDialog;
import kr.co.callalin.toy.android.ui.board.NXPCommunityDialog;

/**
 * The service's ending banner (enterToy's, as the operator set it) tapped: the button lands on its
 * page in the device's browser and the banner stays; the image hands the game its info and
 * closes; a community landing opens the community, the banner staying under it.
 */
@RunWith(RobolectricTestRunner.class)
public class EndingBannerLandingTest {

    /** The operator sets the service's ending banner, the game initialises again and shows it. */
    private static NXPClosingBannerDialog show(ExampleSetup setup, String banner, AtomicReference<String> heard) {
        // The banner is written as lenient JSON (single quotes, unquoted keys), which JsonParser
        // accepts. It is stored before initialize because the banner is read during that call.
        setup.server.state.put("D.endBanner", JsonParser.parseString(banner));
        setup.<NXToyResult>await(done -> setup.account().initialize(setup.game, done::accept));
        setup.account().showEndingBanner(setup.game, new NPEndingBannerListener() {
            // Every callback overwrites heard, so only the latest event is visible; a click stores
            // "click " followed by the land info, e.g. "click reward=100".
            @Override public void onBannerClick(Activity activity, String landInfo) { heard.set("click " + landInfo); }
            @Override public void onDismissBanner() { heard.set("dismiss"); }
            @Override public void onExit(Activity activity) { heard.set("exit"); }
            @Override public void onFailed(NXToyResult result) { heard.set("failed"); }
        });
        // showEndingBanner returns before the dialog exists, so the helper polls until it is the
        // top screen.
        setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NXPClosingBannerDialog);
        SystemClock.sleep(1000); // the player's tap, past the repeated-tap guard
        return (NXPClosingBannerDialog) ExampleScreens.top(setup.game);
    }

    @Test
    public void theButtonOpensItsPageAndTheImageHandsItsInfoToTheGame() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            AtomicReference<String> heard = new AtomicReference<>();
            // The button carries landType 0 with a landURL, which the test expects to open in a
            // browser. The image carries imgLandType 1 with imgLandInfo "reward=100", which it
            // expects handed to onBannerClick.
            NXPClosingBannerDialog banner = show(setup, "{sn:9,imgURL:'" + setup.server.url() + "/ending.png',buttonText:'See you',landType:0,"
                    + "landURL:'" + setup.server.url() + "/web?page=farewell',imgLandType:1,imgLandInfo:'reward=100'}", heard);
            // Draining the queue means getNextStartedActivity after the click returns the intent
            // that the button started.
            while (shadowOf(setup.game).getNextStartedActivity() != null) { } // what the game started before (the analytics' own)
            banner.getDialog().findViewById(R.id.closingBannerCustomButton).performClick();
            Intent browser = shadowOf(setup.game).getNextStartedActivity();
            assertEquals(setup.server.url() + "/web?page=farewell", browser.getDataString());
            // A button landing on a page tells the listener nothing, and the dialog stays added.
            assertNull(heard.get());
            assertTrue(banner.isAdded());

            SystemClock.sleep(1000);
            banner.getDialog().findViewById(R.id.closingBannerImageView).performClick();
            assertEquals("click reward=100", heard.get());
            // After the image landing the dialog dismisses itself, so no screen remains on top.
            setup.waitFor(() -> ExampleScreens.top(setup.game) == null);
        }
    }

    @Test
    public void aCommunityLandingOpensTheCommunityOverTheBanner() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            setup.<NXToyResult>await(done -> setup.account().loginWithType(setup.game, kr.co.callalin.npaccount.NPAccount.LoginTypeGuest, done::accept));
            // landType 5 with a community object of communityId 1 and threadId 42. No image is
            // given, and the listener's events are not checked here.
            NXPClosingBannerDialog banner = show(setup, "{sn:9,buttonText:'Talk',landType:5,community:{communityId:1,threadId:42}}", new AtomicReference<>());
            banner.getDialog().findViewById(R.id.closingBannerCustomButton).performClick();
            setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NXPCommunityDialog);
            // The community page is opened from threadId 42 as the server's
            // "/example/thread?threadId=42".
            assertEquals(setup.server.url() + "/example/thread?threadId=42", ExampleScreens.showing(setup.game).get("url"));
            SystemClock.sleep(1000);
            ExampleScreens.close(setup.game);
            // Closing the community brings back the very same dialog instance, which shows that it
            // stayed open underneath.
            setup.waitFor(() -> ExampleScreens.top(setup.game) == banner);
        }
    }
}
