/*
 * Leaves a gem100 purchase paid and owned at StandInPlayStore by running vendor check, issue and
 * an approved vendor purchase, but no stamp purchase or consume. It then calls Billing.restore for
 * the same user. The test checks that the recovered list holds one transaction with the stopped
 * stamp id, in PaymentCompleted, and that the store purchase was consumed.
 */
package com.callalin.platform.store.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.StandInPlayStore;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.example.ExampleSetup;
import com.callalin.platform.store.NexonStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** Restore picks up a payment the store took but the order never verified (the game stopped). */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {
    private ExampleSetup setup;

    /**
     * Captures the next state instead of running it, so each state stops where it hands on and the
     * later states never run.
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
        // Reset before each test so listings and owned purchases from an earlier test do not carry
        // over.
        StandInPlayStore.reset();
        setup = ExampleSetup.start();
        StandInPlayStore.list("gem100", "inapp", "100 gems", 1_200_000L, "KRW");
        AtomicBoolean started = new AtomicBoolean();
        // The store start must succeed without an error before any state or restore call.
        NexonStore.initialize(NXPApplicationConfigManager.getInstance().getClientId(), setup.game, new NexonStore.InitializeCallback() {
            @Override
            public void onInitialized(NexonStore.Error error) {
                assertNull(error);
                started.set(true);
            }

            @Override
            public void onUpdateStoreInfo(int deliveryVersion) {
            }
        });
        setup.waitFor(started::get);
    }

    @After
    public void stop() {
        setup.close();
    }

    /**
     * Unlike the helper in the order state tests, this one does not return the next state; only
     * the changes made to the transaction matter here.
     */
    private void run(OrderState state, Transaction transaction) {
        RecordingOrder order = new RecordingOrder(transaction);
        order.setActivity(setup.game);
        state.process(order);
        setup.waitFor(() -> !order.next.isEmpty());
    }

    @Test
    public void aPaymentStoppedAfterTheStoreTookItIsVerifiedConsumedAndGivenBack() {
        // User 7004 is the id that restore is asked about below, so restore is expected to match
        // this transaction's purchase.
        Transaction stopped = new Transaction(Transaction.State.Initialized).setProductId("gem100").setUserId("7004");
        run(new OrderVendorCheckState(), stopped);
        run(new OrderIssueState(), stopped);
        StandInPlayStore.approvePurchase("gem100", 1);
        // Stopping after the vendor purchase leaves the store owning one purchase that the server
        // has not verified and the store has not consumed.
        run(new OrderVendorPurchaseState(), stopped);
        assertEquals(1, StandInPlayStore.owned().size());

        AtomicReference<List<Transaction>> restored = new AtomicReference<>();
        // The callback receives the list of recovered transactions, and waitFor polls until it has
        // been set.
        Billing.restore(setup.game, new RestoreInfo("7004"), false, restored::set);
        setup.waitFor(() -> restored.get() != null);

        assertEquals(1, restored.get().size());
        // The recovered transaction carries the stamp id issued for the stopped one, not a new
        // one.
        assertEquals(stopped.getStampId(), restored.get().get(0).getStampId());
        assertEquals(Transaction.State.PaymentCompleted, restored.get().get(0).getState());
        assertTrue("consumed at the store", StandInPlayStore.owned().isEmpty());
    }
}
