/*
 * Checks the shared alert dialog on a Robolectric activity. One test builds it with only a message
 * and a positive listener, and the other with a title and a negative button. Each test then finds
 * the dialog's views by resource id, checks their text or visibility, and clicks a button to see
 * its listener run and the dialog close.
 */
package kr.co.callalin.toy.android.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The common alert: without a title the header stays hidden, without a negative text only the
 * positive button shows (with the confirm word by default), and a button runs its listener and
 * closes the alert.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPAlertDialogTest {

    @Test
    public void untitledAlertShowsMessageAndOneButtonThatRunsItsListenerAndCloses() {
        // setup() takes the activity through its create and resume steps, so the dialog has a
        // running activity to show over.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda record the click, since a captured local must be
        // effectively final.
        boolean[] clicked = {false};
        NXPAlertDialog dialog = new NXPAlertDialog.Builder(activity)
                .setMessage("network lost")
                .setPositiveButton(null, v -> clicked[0] = true)
                .show();

        TextView message = dialog.findViewById(R.id.alert_text_contents);
        Button positive = dialog.findViewById(R.id.alert_btn_positive);
        assertEquals("network lost", message.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.alert_dialog_title).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.alert_btn_negative).getVisibility());
        assertEquals(activity.getString(R.string.confirm), positive.getText().toString());

        positive.performClick();
        // Idles the main looper so any work the click posted there has run before the listener
        // flag and isShowing are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clicked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void titleAndNegativeShowWhenGiven() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] negative = {false};
        NXPAlertDialog dialog = new NXPAlertDialog.Builder(activity)
                .setTitle("Quit")
                .setMessage("Quit the game?")
                .setNegativeButton("No", v -> negative[0] = true)
                .show();

        assertEquals(View.VISIBLE, dialog.findViewById(R.id.alert_dialog_title).getVisibility());
        Button no = dialog.findViewById(R.id.alert_btn_negative);
        assertEquals(View.VISIBLE, no.getVisibility());
        // Unlike the first test, nothing idles the looper here, so the listener and the dismissal
        // must already have happened inside performClick.
        no.performClick();
        assertTrue(negative[0]);
        assertFalse(dialog.isShowing());
    }
}
