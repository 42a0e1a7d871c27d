/*
 * Opens the full banners of group 1 through showBanner and follows them with ExampleScreens.top,
 * pressing views on whichever dialog is on top. The listener only counts onDismissBanner calls,
 * which is how the tests tell that the last banner has closed. The group gives two banners: the
 * first close moves on to the next one, and only the second close dismisses. The second showBanner
 * in the first test runs in the same setup, so the don't-show-today mark from the first round is
 * still in place.
 */
package kr.co.callalin.toy.android.ui.banner;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.SystemClock;

import com.callalin.example.ExampleScreens;
import com.callalin.example.ExampleSetup;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import com.callalin.core.requestpostman.result.NXToyResult;
import kr.co.callalin.npaccount.listener.NPBannerListener;

/**
 * Full banners through NPAccount: the group's banners show one after another, each close moves to
 * the next and the last one dismisses; a banner ticked don't-show-today is left out for the rest
 * of that day.
 */
@RunWith(RobolectricTestRunner.class)
public class NPFullBannerDialogTest {

    private static void press(ExampleSetup setup, int id) {
        // Under Robolectric this moves the clock on by a second rather than waiting in real time.
        SystemClock.sleep(1000); // the player's next tap, past the repeated-tap guard
        ExampleScreens.top(setup.game).getDialog().findViewById(id).performClick();
    }

    /**
     * The click and onFailed callbacks do nothing; a failure shows only as the dismissal count
     * never reaching the number that is waited for.
     */
    private static NPBannerListener countingDismissals(AtomicInteger dismissed) {
        return new NPBannerListener() {
            @Override public void onBannerClick(Activity activity, String landInfo) { }
            @Override public void onDismissBanner() { dismissed.incrementAndGet(); }
            @Override public void onFailed(NXToyResult result) { }
        };
    }

    @Test
    public void aTickedBannerIsLeftOutForTheRestOfTheDay() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            AtomicInteger dismissed = new AtomicInteger();
            NPBannerListener listener = countingDismissals(dismissed);

            setup.account().showBanner(setup.game, 1, listener);
            setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NPFullBannerDialog);
            press(setup, R.id.dontShowTodayLayout); // first banner: don't show today
            press(setup, R.id.closeBtn);            // on to the second banner
            // A count of zero shows that the first close only moved on to the next banner.
            assertEquals(0, dismissed.get());
            press(setup, R.id.closeBtn);            // the last one: dismissed
            setup.waitFor(() -> dismissed.get() == 1);

            setup.account().showBanner(setup.game, 1, listener);
            setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NPFullBannerDialog);
            // One close now dismisses, which shows that the ticked first banner was left out of
            // this round.
            press(setup, R.id.closeBtn);            // only the second banner is left
            setup.waitFor(() -> dismissed.get() == 2);
        }
    }

    @Test
    public void aTurnedScreenStaysOnTheBannerShown() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            AtomicInteger dismissed = new AtomicInteger();
            NPBannerListener listener = countingDismissals(dismissed);

            setup.account().showBanner(setup.game, 1, listener);
            setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NPFullBannerDialog);
            press(setup, R.id.closeBtn);            // on to the second banner
            // the player turns the device; the game's activity hands the change to the dialog
            Configuration turned = new Configuration(setup.game.getResources().getConfiguration());
            turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
            ExampleScreens.top(setup.game).onConfigurationChanged(turned);
            // A single further close dismisses, so the dialog kept its place on the second banner
            // through the change.
            press(setup, R.id.closeBtn);            // still the last one: dismissed
            setup.waitFor(() -> dismissed.get() == 1);
        }
    }
}
