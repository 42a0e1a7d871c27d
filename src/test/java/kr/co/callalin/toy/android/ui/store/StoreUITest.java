/*
 * Opens the store's multi-quantity dialogs through NXPStoreUI on the game and drives them by
 * clicking their buttons. The selection dialog reports a quantity and an error through its
 * callback into chosen and error, while the caution dialog reports only an error. Dialogs are
 * looked up by their fragment tags after the main looper has idled.
 */
package kr.co.callalin.toy.android.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;

import com.callalin.example.ExampleSetup;
import com.callalin.npaccount.R;
import com.callalin.platform.store.billing.Error;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.toy.android.ui.store.view.NXPStepper;

/** The store's quantity selection and payment caution dialogs, as the order shows them. */
@RunWith(RobolectricTestRunner.class)
public class StoreUITest {
    private ExampleSetup setup;
    /**
     * -1 means no callback has arrived yet; a cancelled selection reports 0.
     */
    private final AtomicInteger chosen = new AtomicInteger(-1);
    private final AtomicReference<Error> error = new AtomicReference<>();

    @Before
    public void start() throws Exception {
        setup = ExampleSetup.start();
    }

    @After
    public void stop() {
        setup.close();
    }

    private View shown(String tag) {
        // Idling lets the fragment transaction that shows the dialog run before the fragment is
        // looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) setup.game.getFragmentManager().findFragmentByTag(tag);
        // Buttons and the stepper are searched for from the dialog window's decor view.
        return dialog.getDialog().getWindow().getDecorView();
    }

    private View select(int maxQuantity) {
        new NXPStoreUI().showMultiQuantitySelectionDialog(setup.game, maxQuantity, (quantity, e) -> {
            chosen.set(quantity);
            error.set(e);
        });
        return shown(NXPStoreMultiQuantitySelectionDialog.TAG);
    }

    private static void press(View root, int id, int times) {
        for (int i = 0; i < times; i++) {
            root.findViewById(id).performClick();
        }
    }

    @Test
    public void selectionStaysBetweenOneAndTheMaximumGiven() {
        View root = select(3);
        NXPStepper stepper = root.findViewById(R.id.mq_selection_stepper);
        // The value starts at 1, the lower bound, so the decrease button is disabled from the
        // outset.
        assertEquals(1, (int) stepper.getValue());
        assertFalse(root.findViewById(R.id.decreaseButton).isEnabled());

        // From 1, two presses reach the maximum of 3 and the increase button is disabled, so the
        // remaining presses change nothing.
        press(root, R.id.increaseButton, 5);
        assertEquals(3, (int) stepper.getValue());
        assertFalse(root.findViewById(R.id.increaseButton).isEnabled());
        press(root, R.id.decreaseButton, 5);
        assertEquals(1, (int) stepper.getValue());
        assertFalse(root.findViewById(R.id.decreaseButton).isEnabled());
        // Two presses take the value from 1 to 3, which is the quantity purchase should report,
        // with no error.
        press(root, R.id.increaseButton, 2);

        press(root, R.id.purchaseButton, 1);
        assertEquals(3, chosen.get());
        assertNull(error.get());
    }

    @Test
    public void aMaximumOfTenOrMoreIsNotApplied() {
        View root = select(12);
        // Starting at 1, fourteen presses reach 15, above the 12 given, so a given maximum of 12
        // does not limit the stepper.
        press(root, R.id.increaseButton, 14);
        assertEquals(15, (int) ((NXPStepper) root.findViewById(R.id.mq_selection_stepper)).getValue());
    }

    @Test
    public void cancellingTheSelectionOrTheCautionReportsTheStoreUIUserCancel() {
        press(select(3), R.id.cancelButton, 1);
        // Cancelling the selection reports quantity 0 together with the UserCancel code.
        assertEquals(0, chosen.get());
        assertEquals(NXPStoreUIErrors.UserCancel.getErrorCode(), error.get().getCode());

        // Cleared so the assertions below read the caution dialog's error rather than the
        // selection's.
        error.set(null);
        new NXPStoreUI().showMultiQuantityPaymentCautionDialog(setup.game, 3, error::set);
        press(shown(NXPStoreMultiQuantityPaymentCautionDialog.TAG), R.id.cancelButton, 1);
        assertEquals(NXPStoreUIErrors.UserCancel.getErrorCode(), error.get().getCode());
        assertEquals("Did not agree to payment cancellation.", error.get().getDescription());
    }
}
