/*
 * Drives NPAccount's screen calls in a test setup and reads back what each screen records through
 * ExampleScreens, one screen at a time. The shows helper waits for a screen of the given class and
 * for its "shows" entry, returns that entry and closes the screen, so the next call starts with
 * nothing on top. The guest login comes before the user info and backup screens because both
 * present the signed-in user. The banner test instead records which listener callback fires.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.example.ExampleScreens;
import com.callalin.example.ExampleSetup;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyCreateMGTokenResult;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.toy.android.ui.backup.NPDataBackupDialog;
import kr.co.callalin.toy.android.ui.banner.NXPClosingBannerDialog;

/**
 * The plate's screens through NPAccount as the example opens them: the terms list shows the
 * service's terms under the title, the user info the signed-in user, the data backup the transfer
 * code made for that user; the closing banner's exit button tells the game to end.
 */
@RunWith(RobolectricTestRunner.class)
public class PlateScreensJobTest {

    /**
     * Waits in two steps because a screen can be on top before it has recorded its "shows" entry,
     * and reading it then would give null. Closing the screen afterwards keeps it from masking the
     * next screen's wait.
     */
    private static Object shows(ExampleSetup setup, Class<?> screen) {
        setup.waitFor(() -> screen.isInstance(ExampleScreens.top(setup.game)));
        setup.waitFor(() -> ExampleScreens.showing(setup.game).containsKey("shows"));
        Object shown = ExampleScreens.showing(setup.game).get("shows");
        ExampleScreens.close(setup.game);
        return shown;
    }

    @Test
    public void termsUserInfoAndBackupShowWhatTheServerHasForTheUser() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            setup.account().showTermsList(setup.game, "Terms");
            assertEquals(Arrays.asList("Terms of service (v2) >", "Privacy policy (v2) >"), shows(setup, NPTermsListDialog.class));

            // The login is awaited to completion so that showMyAccount and showDataBackup find a
            // signed-in user.
            setup.<NXToyResult>await(done -> setup.account().loginWithType(setup.game, NPAccount.LoginTypeGuest, done::accept));
            setup.account().showMyAccount(setup.game, "Me");
            // The wait also checks the shown text, because the dialog can be on top before the
            // user's data has been filled in.
            setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NPUserInfoDialog
                    && String.valueOf(ExampleScreens.showing(setup.game).get("shows")).contains("NPA100000001"));
            ExampleScreens.close(setup.game);

            AtomicReference<NXToyResult> made = new AtomicReference<>();
            setup.account().showDataBackup(setup.game, "Backup", made::set);
            Object backup = shows(setup, NPDataBackupDialog.class);
            // The listener passed to showDataBackup receives the token result, so the expected
            // text comes from the code that was made, not from a fixed value.
            String code = ((NXToyCreateMGTokenResult) made.get()).result.mgToken;
            // The backup screen's second entry shows the code in groups of four joined by spaces,
            // for example ABCDEFGHIJKLMNOP as "ABCD EFGH IJKL MNOP"; the last group takes whatever
            // follows index 12.
            assertEquals(code.substring(0, 4) + " " + code.substring(4, 8) + " " + code.substring(8, 12) + " " + code.substring(12),
                    ((java.util.List<?>) backup).get(1));
        }
    }

    @Test
    public void theClosingBannersExitEndsTheGame() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            AtomicReference<String> heard = new AtomicReference<>();
            setup.account().showEndingBanner(setup.game, new NPEndingBannerListener() {
                @Override public void onBannerClick(Activity activity, String landInfo) { heard.set("click"); }
                @Override public void onDismissBanner() { heard.set("dismiss"); }
                @Override public void onExit(Activity activity) { heard.set("exit"); }
                @Override public void onFailed(NXToyResult result) { heard.set("failed"); }
            });
            setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NXPClosingBannerDialog);
            // The assertion right after the click has no wait, so onExit must be called during
            // performClick itself.
            ExampleScreens.top(setup.game).getDialog().findViewById(R.id.closingBannerExitButton).performClick();
            assertEquals("exit", heard.get());
        }
    }
}
