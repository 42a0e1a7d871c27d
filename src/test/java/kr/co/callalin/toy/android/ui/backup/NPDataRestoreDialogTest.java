/*
 * Runs the restore dialog end to end. Four NXPEditText fields of four characters each make up the
 * code, and the restore button turns on only when all of them are filled. The server state maps
 * one code to user 7007. The test first enters an unknown code and reads the error text shown in
 * place. It then enters the known code, confirms two alerts and waits for the session to switch to
 * that user and for the result listener to get 0.
 */
package kr.co.callalin.toy.android.ui.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.callalin.core.session.NXToySessionManager;
import com.callalin.example.ExampleScreens;
import com.callalin.example.ExampleSetup;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.toy.android.ui.common.NXPEditText;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Data restore: the restore button waits for the whole 16-character code; an unknown code shows
 * the server's error in place; a code made by a backup, once confirmed, restores that account.
 */
@RunWith(RobolectricTestRunner.class)
public class NPDataRestoreDialogTest {
    /**
     * Field order matters: type() fills them left to right with consecutive four-character slices.
     */
    private static final int[] FIELDS = {R.id.migrationCodeEditText1, R.id.migrationCodeEditText2, R.id.migrationCodeEditText3, R.id.migrationCodeEditText4};

    /**
     * For ABCD1234EFGH5678 the fields get ABCD, 1234, EFGH and 5678; a code shorter than 16
     * characters throws from substring.
     */
    private static void type(Dialog dialog, String code) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((NXPEditText) dialog.findViewById(FIELDS[i])).setText(code.substring(i * 4, i * 4 + 4));
        }
    }

    private static void press(ExampleSetup setup, int buttonId) {
        // Waits until the newest dialog has the button, since each alert appears only after the
        // previous step has run.
        setup.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(buttonId) != null);
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
    }

    @Test
    public void aBackedUpCodeRestoresItsAccountAnUnknownOneShowsTheError() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            setup.server.state.put("A.mg.ABCD1234EFGH5678", "7007");
            AtomicReference<NXToyResult> restored = new AtomicReference<>();
            NPDataRestoreDialog restore = NPDataRestoreDialog.newInstance(setup.game, "Restore");
            restore.setResultListener(restored::set);
            restore.showDialog(setup.game, "NPDataRestoreDialog");
            setup.waitFor(() -> ExampleScreens.top(setup.game) != null);
            Dialog dialog = restore.getDialog();
            View button = dialog.findViewById(R.id.dataRestoreCodeLoginBtn);

            ((NXPEditText) dialog.findViewById(FIELDS[0])).setText("ABCD");
            assertFalse(button.isEnabled());

            type(dialog, "ZZZZ0000ZZZZ0000");
            assertTrue(button.isEnabled());
            button.performClick();
            TextView error = dialog.findViewById(R.id.dataRestoreErrorDescription);
            // The error text appears only after the server answers, so the test waits on the
            // view's visibility.
            setup.waitFor(() -> error.getVisibility() == View.VISIBLE);
            assertEquals("the transfer code is not valid", error.getText().toString());

            type(dialog, "ABCD1234EFGH5678");
            // Waits rather than asserts, since the button's state after the failed attempt may
            // settle asynchronously.
            setup.waitFor(() -> button.isEnabled());
            SystemClock.sleep(1000); // the player's second tap, past the repeated-tap guard
            button.performClick();
            press(setup, R.id.fullAlertViewPositiveButton); // restore? yes
            // The session switching to 7007 shows the code restored that account; the listener
            // gets its result only after the second alert is confirmed.
            setup.waitFor(() -> NXToySessionManager.getInstance().getSession() != null
                    && "7007".equals(NXToySessionManager.getInstance().getSession().getUserId()));
            press(setup, R.id.fullAlertViewPositiveButton); // restored: confirm
            setup.waitFor(() -> restored.get() != null);
            assertEquals(0, restored.get().errorCode);
        }
    }
}
