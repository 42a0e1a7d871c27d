/*
 * Drives the share dialog under Robolectric and checks both the intent it starts and the result it
 * reports. shareBy runs one whole share: it opens the dialog, clicks the button for a type, takes
 * the intent that was started for a result, and returns RESULT_OK to NPAccount with that request
 * code. It then expects the dialog to be gone and returns what the listener received. The tests
 * cover the SMS text, an app missing from the device (LINE) and a device where nothing can handle
 * SMS.
 */
package kr.co.callalin.toy.android.ui.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyShareType;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyShareResult;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The share screen: each way to share is a button; SMS hands "[title] content url" to the SMS app,
 * an app that is not installed sends the player to its store page and reports it; the result comes
 * when the player returns to the game, and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class NPShareDialogTest {

    /**
     * Each button view is built fresh through the adapter with no view to reuse, so its tag is
     * whatever the adapter set. A match needs the tag to equal the boxed type number. No match
     * throws AssertionError, so the test fails with the type's name instead of a
     * NullPointerException.
     */
    private static View button(NPShareDialog dialog, NXToyShareType type) {
        GridView grid = dialog.getDialog().findViewById(R.id.share_type_Info);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View button = grid.getAdapter().getView(i, null, grid);
            if (Integer.valueOf(type.getType()).equals(button.getTag())) {
                return button;
            }
        }
        throw new AssertionError("no button for " + type);
    }

    /**
     * The started array is an out parameter: the intent comes back in started[0] while the method
     * returns the share result.
     */
    private static NXToyResult shareBy(Activity activity, NXToyShareType type, Intent[] started) {
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        NPShareDialog dialog = NPShareDialog.newInstance(activity, "Stage 3", "cleared!", "http://127.0.0.1/s/3");
        dialog.setResultListener(result::set);
        dialog.showDialog(activity, NPShareDialog.TAG);
        // Runs the queued main-thread work so the dialog's views exist before the grid is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        button(dialog, type).performClick();
        // Robolectric takes this start off its queue, so the next call to shareBy reads its own
        // intent and not this one.
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        started[0] = forResult.intent;
        // Sending the captured request code back stands for the player returning to the game. That
        // return is what produces the result and closes the dialog.
        NPAccount.getInstance(activity).onActivityResult(forResult.requestCode, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        return result.get();
    }

    @Test
    public void smsGetsTheTextAndAMissingAppGoesToItsStorePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent[] started = new Intent[1];

        NXToyShareResult sms = (NXToyShareResult) shareBy(activity, NXToyShareType.SMS, started);
        assertEquals(Intent.ACTION_SENDTO, started[0].getAction());
        assertEquals("[Stage 3]\ncleared!\nhttp://127.0.0.1/s/3", started[0].getStringExtra("sms_body"));
        assertEquals(0, sms.errorCode);
        assertEquals(NXToyShareType.SMS.getType(), sms.result.shareAppNo);

        // Nothing is installed for LINE's package on the Robolectric device, so the store page is
        // started instead. The result still names LINE, but with a non-zero error code.
        NXToyShareResult line = (NXToyShareResult) shareBy(activity, NXToyShareType.LINE, started);
        assertEquals("market://details?id=" + NXToyShareType.LINE.getPackageName(), started[0].getDataString());
        assertEquals(NXToyShareType.LINE.getType(), line.result.shareAppNo);
        assertNotEquals(0, line.errorCode);
    }

    @Test
    public void smsOnADeviceWithoutAnSmsAppReportsItIsNotInstalled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With activity checking on, starting an intent that no activity resolves fails. The SMS
        // intent then cannot start, and nothing is ever returned to onActivityResult.
        shadowOf(activity.getApplication()).checkActivities(true);
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        NPShareDialog dialog = NPShareDialog.newInstance(activity, "Stage 3", "cleared!", "http://127.0.0.1/s/3");
        dialog.setResultListener(result::set);
        dialog.showDialog(activity, NPShareDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();

        button(dialog, NXToyShareType.SMS).performClick();
        // The error result and the closing are both queued, so they are only seen after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NXToyErrorCode.SHARE_NOT_INSTALLED.getCode(), result.get().errorCode);
        assertFalse(dialog.isAdded());
    }
}
