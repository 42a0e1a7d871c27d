package kr.co.callalin.toy.android.ui.baseplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.example.ExampleScreens;
import com.callalin.example.ExampleSetup;
import com.callalin.npaccount.R;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.plate.result.NXToyPlateActionPerformedResult;

/**
 * The stand-in plate's items beside the SDK screens, as the plate job taps them: a url item opens
 * the page its meta names in the web dialog, an external one asks the device to open it, the forum
 * item opens its forum, the community item hands its meta to the game and closes the plate.
 */
@RunWith(RobolectricTestRunner.class)
public class PlateItemsTest {

    /** The player's tap on the plate's item titled so, past the repeated-tap guard. */
    private static void tap(NXPBasePlateDialog plate, String title) {
        SystemClock.sleep(1000);
        ViewGroup items = plate.getDialog().findViewById(R.id.baseplate_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Every item with this title is tapped. An unknown title taps nothing, so the wait
            // that follows never sees its screen.
            if (title.equals(((TextView) items.getChildAt(i).findViewById(R.id.baseplate_item_title)).getText().toString())) {
                items.getChildAt(i).performClick();
            }
        }
    }

    /** The page the web screen the tap opened shows; the player closes it, back at the plate. */
    private static Object page(ExampleSetup setup, NXPBasePlateDialog plate) {
        // Requires a screen other than the plate that also reports a url, so the plate's own
        // report is never read as the page.
        setup.waitFor(() -> ExampleScreens.top(setup.game) != plate && ExampleScreens.showing(setup.game).containsKey("url"));
        Object url = ExampleScreens.showing(setup.game).get("url");
        SystemClock.sleep(1000); // the player's tap, past the repeated-tap guard
        ExampleScreens.close(setup.game);
        setup.waitFor(() -> ExampleScreens.top(setup.game) == plate);
        return url;
    }

    private static NXPBasePlateDialog plate(ExampleSetup setup, int group, AtomicReference<NXToyResult> action) {
        // Signs in as a guest first, so the plate opens for a signed-in player.
        setup.<NXToyResult>await(done -> setup.account().loginWithType(setup.game, NPAccount.LoginTypeGuest, done::accept));
        setup.account().showPlate(setup.game, group, null, action::set);
        setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NXPBasePlateDialog);
        return (NXPBasePlateDialog) ExampleScreens.top(setup.game);
    }

    @Test
    public void eachItemOpensWhatItsCodeSays() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            AtomicReference<NXToyResult> action = new AtomicReference<>();
            NXPBasePlateDialog plate = plate(setup, 1, action);

            tap(plate, "url");
            assertEquals(setup.server.url() + "/web?page=plate", page(setup, plate));
            tap(plate, "forum");
            // Only the end is compared, because the forum path arrives as the redirect target of
            // the sign-in page.
            assertTrue(page(setup, plate).toString().endsWith("&redirect_uri=/forum/7")); // the forum page after the sign-in page

            // Drains the started-activity queue, so the next read returns only the intent from the
            // external item's tap.
            while (shadowOf(setup.game).getNextStartedActivity() != null) { } // what the game started before (the analytics' own)
            tap(plate, "url_extern");
            Intent browser = shadowOf(setup.game).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(setup.server.url() + "/web?page=outside", browser.getDataString());

            tap(plate, "community");
            setup.waitFor(() -> action.get() instanceof NXToyPlateActionPerformedResult);
            assertEquals("{\"communityId\":\"1\"}", ((NXToyPlateActionPerformedResult) action.get()).result);
            setup.waitFor(() -> ExampleScreens.top(setup.game) == null);
        }
    }

    @Test
    public void aPageUrlTakesTheQueryAfterOneQuestionMarkAndAnItemWithoutUrlOpensAnEmptyPage() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            // Three url items: a url ending in "?" with a separate query, a url with no query, and
            // a query with no url.
            setup.server.state.put("D.plate.4", JsonParser.parseString("[{code:'url',title:'asked',meta:{url:'" + setup.server.url() + "/web?',query:'page=a'}},"
                    + "{code:'url',title:'plain',meta:{url:'" + setup.server.url() + "/web'}},{code:'url',title:'none',meta:{query:'page=c'}}]"));
            NXPBasePlateDialog plate = plate(setup, 4, new AtomicReference<>());
            tap(plate, "asked");
            // "/web?" joined with "page=a" gives "/web?page=a", with one question mark rather than
            // two.
            assertEquals(setup.server.url() + "/web?page=a", page(setup, plate));
            tap(plate, "plain");
            assertEquals(setup.server.url() + "/web", page(setup, plate));
            tap(plate, "none");
            // Without a url the query alone is not opened, and the page shown is empty.
            assertEquals("", page(setup, plate));
        }
    }
}
