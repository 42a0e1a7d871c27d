/*
 * Checks payments when the server reports delivery v2. @Before resets StandInPlayStore, starts the
 * example, sets a signed-in user directly on the session manager, turns on store.delivery_v2 in
 * server state and lists the gem100 product. It then restarts the store so the next call enters
 * again and reads the flag. pay issues requestPayment and advances the main looper until the
 * answer arrives. @After restarts the store again, so no vendor carries over into the next test.
 */
package kr.co.callalin.npaccount.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.StandInPlayStore;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.example.ExampleSetup;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.auth.NXPUpdatedUser;
import com.callalin.platform.store.vendor.VendorHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;

/** Under delivery v2 (as the store server's enter answers) the server gives the item itself. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryV2Test {
    private ExampleSetup setup;

    /** Drops the store's vendor, so the next call starts the store again and enters anew. */
    private static void restartStore() throws Exception {
        // Reads VendorHolder's private static finalizer field by reflection and calls finalize on
        // it.
        Field finalizer = VendorHolder.class.getDeclaredField("finalizer");
        finalizer.setAccessible(true);
        ((NXPFinalizer) finalizer.get(null)).finalize();
    }

    @Before
    public void start() throws Exception {
        StandInPlayStore.reset();
        setup = ExampleSetup.start();
        // Payments need a signed-in user, so one is set straight on the session manager instead of
        // signing in.
        NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder().setUserId("7003").setNpToken("token.7003").build());
        // Must be set before restartStore, so that the store's fresh entry sees delivery v2.
        setup.server.state.put("store.delivery_v2", "true");
        // The price is passed as the long 1_200_000L together with the currency code.
        StandInPlayStore.list("gem100", "inapp", "100 gems", 1_200_000L, "KRW");
        restartStore();
    }

    @After
    public void stop() throws Exception {
        restartStore();
        setup.close();
    }

    /**
     * Pays and waits for the answer, moving the clock on so that the delivery tracker's delayed
     * polls (every 2 seconds, on its own thread) come due.
     */
    private NXToyBillingResult pay(NXPPaymentInfo paymentInfo) {
        AtomicReference<NXToyResult> answer = new AtomicReference<>();
        setup.account().requestPayment(paymentInfo, answer::set);
        setup.waitFor(() -> {
            // Each poll moves the main looper's clock 500 ms, so repeated polls reach the delivery
            // tracker's 2-second delays.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return answer.get() != null;
        });
        return (NXToyBillingResult) answer.get();
    }

    @Test
    public void paymentEndsFinishedOnceTheServerHasGivenTheItem() {
        // The purchase is approved in the store before payment, so the flow can finish.
        StandInPlayStore.approvePurchase("gem100", 1);
        NXToyBillingResult result = pay(new NXPPaymentInfo("gem100"));
        assertEquals(0, result.errorCode);
        assertEquals(NXToyBillingTransaction.State.Finished, result.result.billingTransactions.get(0).state);
    }

    @Test
    public void serverlessPaymentIsRefused() {
        // A first, unapproved payment runs before the serverless one; its result is not checked.
        pay(new NXPPaymentInfo("gem100"));
        NXToyBillingResult result = pay(new NXPPaymentInfo("gem100").setIsServerless(true));
        // The serverless payment is refused with 100051, and its transaction ends Failed.
        assertEquals(100051, result.errorCode);
        assertEquals(NXToyBillingTransaction.State.Failed, result.result.billingTransactions.get(0).state);
    }
}
