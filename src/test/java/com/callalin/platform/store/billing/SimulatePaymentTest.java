/*
 * Starts the store as a game does, by requesting gem100 through the example account, then calls
 * Billing.simulatePayment and waits for its transaction. Whether the store approved gem100
 * beforehand decides between a cancel and a completed payment. The promotion flag decides whether
 * the store's purchase carries an account id. The last test swaps in a config with another store
 * type and rebuilds the vendor, so the simulation finds no Google Play service.
 */
package com.callalin.platform.store.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.StandInPlayStore;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.example.ExampleGameConfig;
import com.callalin.example.ExampleSetup;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.store.vendor.VendorHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The store's test payment (Billing.simulatePayment), plain and as a promotion, on the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class SimulatePaymentTest {
    private ExampleSetup setup;

    @Before
    public void start() throws Exception {
        StandInPlayStore.reset();
        setup = ExampleSetup.start();
        // gem100 is listed before the product request so that the request starting the store can
        // find it.
        StandInPlayStore.list("gem100", "inapp", "100 gems", 1_200_000L, "KRW");
        // the game starts the store as it lists its products
        setup.await(done -> setup.account().requestProducts(Collections.singletonList("gem100"), done::accept));
    }

    @After
    public void stop() {
        setup.close();
    }

    private Transaction simulate(boolean promotion) {
        // await blocks until the callback is given the final transaction, whether it failed or
        // completed.
        return setup.await(done -> Billing.simulatePayment(setup.game, "gem100", promotion, done::accept));
    }

    @Test
    public void anUnpaidTestPaymentIsCancelledAtTheStore() {
        // No approval was given, so the store answers as a user cancel, the transaction ends
        // Failed, and nothing is left owned.
        Transaction t = simulate(false);
        assertEquals(Transaction.State.Failed, t.getState());
        assertEquals(Constants.ErrorCode.BillingVendorPurchaseUserCancel.getValue(), t.getError().getCode());
        assertTrue(StandInPlayStore.owned().isEmpty());
    }

    @Test
    public void aPaidPromotionTestPaymentCompletesAndTheStoreSeesATestPurchase() {
        // The approval is given before the simulation, so the store completes the purchase when it
        // is made.
        StandInPlayStore.approvePurchase("gem100", 1);
        Transaction t = simulate(true);
        // A completed test payment has no error and ends PaymentCompleted.
        assertNull(t.getError());
        assertEquals(Transaction.State.PaymentCompleted, t.getState());
        // the store's purchase carries the promotion marker as its account
        assertTrue(StandInPlayStore.owned().get(0).getAccountIdentifiers().getObfuscatedAccountId().matches("[0-9A-F]{64}"));
    }

    @Test
    public void aPaidPlainTestPaymentCarriesNoAccount() {
        StandInPlayStore.approvePurchase("gem100", 1);
        assertEquals(Transaction.State.PaymentCompleted, simulate(false).getState());
        assertNull(StandInPlayStore.owned().get(0).getAccountIdentifiers().getObfuscatedAccountId());
    }

    @Test
    public void aStoreOtherThanGooglePlayHasNoTestPayment() throws Exception {
        // Any store type other than Google Play will do; the anonymous subclass changes only that.
        NXPApplicationConfigManager.getInstance().setApplicationConfig(new ExampleGameConfig(setup.server.url()) {
            @Override
            public String getStoreType() {
                return "elsewhere";
            }
        });
        // Finalizing the vendor holder before the call makes the new store type take effect, and
        // finalizing it again in finally drops the vendor made for that store type.
        java.lang.reflect.Field finalizer = VendorHolder.class.getDeclaredField("finalizer");
        finalizer.setAccessible(true);
        ((NXPFinalizer) finalizer.get(null)).finalize();
        try {
            Transaction t = simulate(false);
            // With no Google Play vendor, the simulation fails with the service-unavailable code
            // and ends Failed.
            assertEquals(Constants.ErrorCode.BillingVendorServiceUnavailableError.getValue(), t.getError().getCode());
            assertEquals(Transaction.State.Failed, t.getState());
        } finally {
            ((NXPFinalizer) finalizer.get(null)).finalize();
        }
    }
}
