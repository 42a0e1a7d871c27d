/*
 * Calls showToday twice for group 5 and once for group 6 within one setup, so the ticked state
 * from the first call must still hold for the second. The first call's close listener completes an
 * await whose body taps the don't-show-today control once the group's page is on top. The repeat
 * then closes at once without a screen, while group 6 still shows its own page.
 */
package kr.co.callalin.toy.android.ui.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.callalin.example.ExampleScreens;
import com.callalin.example.ExampleSetup;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPTodayListener;

/**
 * The show-today rule: once the player ticks don't-show-today, that group's page is not shown
 * again that day (the close comes at once); other groups still show.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPShowTodayTest {


    @Test
    public void tickedPageIsNotShownAgainThatDay() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            // The tick is clicked inside the await body after the page for group 5 is on top; the
            // close it causes completes the await, with screenName "today".
            NXToyCloseResult first = setup.await(done -> {
                setup.account().showToday(setup.game, 5, true, new NPTodayListener() {
                    @Override public void onClick(String meta) { }
                    @Override public void onClose(NXToyCloseResult closeResult) { done.accept(closeResult); }
                });
                setup.waitFor(() -> ExampleScreens.top(setup.game) != null);
                assertEquals(setup.server.url() + "/today/5", ExampleScreens.showing(setup.game).get("url"));
                View tick = ExampleScreens.top(setup.game).getDialog().findViewById(R.id.dontShowTodayLayout);
                tick.performClick();
            });
            assertEquals("today", first.screenName);
            setup.waitFor(() -> ExampleScreens.top(setup.game) == null);

            // For the ticked group the close result arrives with a null screenName and nothing is
            // ever placed on top.
            NXToyCloseResult again = setup.await(done -> setup.account().showToday(setup.game, 5, true, new NPTodayListener() {
                @Override public void onClick(String meta) { }
                @Override public void onClose(NXToyCloseResult closeResult) { done.accept(closeResult); }
            }));
            assertNull(again.screenName);
            assertNull(ExampleScreens.top(setup.game));

            // A null listener is accepted here; only group 6's page url is checked.
            setup.account().showToday(setup.game, 6, true, null);
            setup.waitFor(() -> ExampleScreens.top(setup.game) != null);
            assertEquals(setup.server.url() + "/today/6", ExampleScreens.showing(setup.game).get("url"));
        }
    }
}
