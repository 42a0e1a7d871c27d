/*
 * Runs the quantity check for a transaction asking for 3 of gem100, at most 5. It finds the
 * payment caution dialog that the check shows on the game activity by its tag, and clicks one of
 * the dialog's buttons. A RecordingOrder captures the next state. Both answers leave the quantity
 * at 1, and cancel fails the order with the user cancel code and a description.
 */
package com.callalin.platform.store.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;

import com.callalin.example.ExampleSetup;
import com.callalin.npaccount.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.callalin.toy.android.ui.store.NXPStoreMultiQuantityPaymentCautionDialog;

/**
 * The quantity check with more than one item asked for: the payment caution dialog of the store
 * UI, whose cancel (the UI's UserCancel) fails the order as a vendor purchase user cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class QuantityCheckDialogTest {
    private ExampleSetup setup;

    /**
     * Captures the chosen next state instead of running it, so the test sees where the quantity
     * check hands the order.
     */
    private static final class RecordingOrder extends Order {
        final List<OrderState> next = new CopyOnWriteArrayList<>();

        RecordingOrder(Transaction transaction) {
            super(transaction, 1);
        }

        @Override
        void completeState() {
        }

        @Override
        void process(ProcessCallback callback) {
        }

        @Override
        void setOrderState(OrderState orderState) {
            next.add(orderState);
        }
    }

    @Before
    public void start() throws Exception {
        // The store is not started here; only the example setup with its game activity is needed
        // to show the dialog.
        setup = ExampleSetup.start();
    }

    @After
    public void stop() {
        setup.close();
    }

    /** Runs the quantity check for 3 items (at most 5), answers the caution dialog and returns the order. */
    private RecordingOrder answerCaution(int button) {
        Transaction transaction = new Transaction(Transaction.State.Initialized).setProductId("gem100")
                .setProductType(Transaction.Type.Inapp).setQuantity(3).setMaxQuantity(5);
        RecordingOrder order = new RecordingOrder(transaction);
        order.setActivity(setup.game);
        new OrderQuantityCheckState().process(order);
        // The dialog fragment is shown through the fragment manager on the main looper, so it can
        // be found by tag only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) setup.game.getFragmentManager().findFragmentByTag(NXPStoreMultiQuantityPaymentCautionDialog.TAG);
        // The button id picks the answer: purchaseButton agrees and cancelButton cancels.
        dialog.getDialog().findViewById(button).performClick();
        setup.waitFor(() -> !order.next.isEmpty());
        // Either answer leaves the quantity at 1, so after the caution the order goes on with a
        // single item, not the 3 asked for.
        assertEquals(1, transaction.getQuantity());
        return order;
    }

    @Test
    public void agreeingToTheCautionGoesOnToIssueWithOne() {
        assertTrue(answerCaution(R.id.purchaseButton).next.get(0) instanceof OrderIssueState);
    }

    @Test
    public void cancellingTheCautionFailsAsAUserCancel() {
        RecordingOrder order = answerCaution(R.id.cancelButton);
        assertTrue(order.next.get(0) instanceof OrderFailState);
        Error error = order.getTransaction().getError();
        // The UI's cancel is reported under the vendor purchase user cancel code, with this
        // description.
        assertEquals(Constants.ErrorCode.BillingVendorPurchaseUserCancel.getValue(), error.getCode());
        assertEquals("Did not agree to payment cancellation.", error.getDescription());
    }
}
