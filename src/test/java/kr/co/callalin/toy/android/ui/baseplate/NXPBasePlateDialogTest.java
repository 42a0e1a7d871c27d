/*
 * Serves a custom answer for /sdk/getPlate.nx with two items, notice and meta_js, each carrying a
 * meta object whose reward is the code's length, under a title built from the requested group.
 * showPlate with group 2 must then show that title and both items in the server's order. Clicking
 * notice opens NXPWebDialog on the notice page, and closing it returns to the same plate. Clicking
 * meta_js hands its meta to the game's listener as JSON and closes the plate.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callalin.example.ExampleScreens;
import com.callalin.example.ExampleSetup;
import com.callalin.npaccount.R;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.plate.result.NXToyPlateActionPerformedResult;
import kr.co.callalin.toy.android.ui.baseplate.view.NXPBasePlateItem;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The settings plate through NPAccount: the items the server gives for the group are shown in its
 * order; an SDK item opens its screen (notice: the notice page), a meta item goes back to the game
 * with its meta as JSON and closes the plate.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPBasePlateDialogTest {

    /**
     * Reads the items in display order from the container's children; each child is cast to
     * NXPBasePlateItem, so any other view there would throw.
     */
    private static List<NXPBasePlateItem> items(NXPBasePlateDialog plate) {
        ViewGroup grid = plate.getDialog().findViewById(R.id.baseplate_container);
        List<NXPBasePlateItem> items = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            items.add((NXPBasePlateItem) grid.getChildAt(i));
        }
        return items;
    }

    @Test
    public void plateShowsTheGroupsItemsAndEachGoesWhereItsCodeSays() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            // the group's plate: a notice item (an SDK screen) and a meta item (handed to the game)
            setup.server.on("/sdk/getPlate.nx", NXToyCryptoType.COMMON, NXToyCryptoType.COMMON, call -> {
                JsonArray list = new JsonArray();
                for (String code : new String[]{"notice", "meta_js"}) {
                    JsonObject item = new JsonObject();
                    item.addProperty("title", code);
                    item.addProperty("code", code);
                    JsonObject meta = new JsonObject();
                    // reward is the code length, giving 6 for notice and 7 for meta_js; the later
                    // check of reward 7 shows which item's meta reached the game.
                    meta.addProperty("reward", code.length());
                    item.add("meta", meta);
                    list.add(item);
                }
                JsonObject result = new JsonObject();
                // The title echoes the requested group, so plate 2 on screen proves showPlate sent
                // group 2.
                result.addProperty("title", "plate " + call.body.get("group").getAsInt());
                result.add("items", list);
                JsonObject answer = new JsonObject();
                answer.addProperty("errorCode", 0);
                answer.addProperty("errorText", "");
                answer.add("result", result);
                return answer;
            });
            AtomicReference<NXToyResult> action = new AtomicReference<>();
            setup.account().showPlate(setup.game, 2, null, action::set);
            setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NXPBasePlateDialog);
            NXPBasePlateDialog plate = (NXPBasePlateDialog) ExampleScreens.top(setup.game);
            // The plate's title view shows the server's title text.
            assertEquals("plate 2", ((TextView) plate.getDialog().findViewById(R.id.title)).getText().toString());
            List<NXPBasePlateItem> items = items(plate);
            assertEquals(2, items.size());
            assertEquals("notice", ((TextView) items.get(0).findViewById(R.id.baseplate_item_title)).getText().toString());

            items.get(0).performClick();
            setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NXPWebDialog);
            assertEquals(setup.server.url() + "/notice", ExampleScreens.showing(setup.game).get("url"));
            // Closing the web dialog must bring back the same plate instance, not a new one.
            ExampleScreens.close(setup.game);
            setup.waitFor(() -> ExampleScreens.top(setup.game) == plate);

            SystemClock.sleep(1000); // the player's next tap, past the repeated-tap guard
            items.get(1).performClick();
            setup.waitFor(() -> action.get() != null);
            assertTrue(action.get() instanceof NXToyPlateActionPerformedResult);
            // The meta arrives as compact JSON text.
            assertEquals("{\"reward\":7}", ((NXToyPlateActionPerformedResult) action.get()).result);
            // After a meta item the plate closes itself, leaving nothing on top.
            setup.waitFor(() -> ExampleScreens.top(setup.game) == null);
        }
    }
}
