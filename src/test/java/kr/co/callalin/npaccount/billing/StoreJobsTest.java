/*
 * Drives the billing calls of NPAccount against StandInPlayStore under Robolectric. Each test sets
 * up the store with approvals or out-of-app purchases, calls pay, finish or restore through
 * setup.account(), and checks the transactions that come back. start() resets the store, starts
 * ExampleSetup, signs in user 7001 and lists one in-app product and one subscription, so every
 * test begins from the same catalog and nothing owned. The pay and restore helpers wrap the
 * asynchronous calls in setup.await and take the transaction list out of the NXToyBillingResult.
 */
package kr.co.callalin.npaccount.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInPlayStore;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.example.ExampleSetup;
import com.callalin.platform.auth.NXPUpdatedUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.callalin.npaccount.auth.result.NXToyBillingCheckPurchasableItemResult;
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;

/** The store jobs, through NPAccount as the example game calls them. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
    /**
     * Created fresh in start() and closed in stop(); it gives the tests the account under test,
     * the server state and the await and waitFor helpers.
     */
    private ExampleSetup setup;

    @Before
    public void start() throws Exception {
        // The store is reached through static calls, so it is reset before the setup starts;
        // otherwise approvals and purchases from an earlier test would carry over.
        StandInPlayStore.reset();
        setup = ExampleSetup.start();
        // Puts a signed-in user in the session so the billing requests run as user 7001.
        NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder().setUserId("7001").setNpToken("token.7001").build());
        // Lists gem100 as an in-app product and vip as a subscription, each with a price in micros
        // and a currency code; the first test reads the gem100 values back.
        StandInPlayStore.list("gem100", "inapp", "100 gems", 1_200_000L, "KRW");
        StandInPlayStore.list("vip", "subs", "VIP pass", 9_900_000L, "KRW");
    }

    @After
    public void stop() {
        setup.close();
    }

    /**
     * Runs requestPayment for one product and waits for its callback; it asserts exactly one
     * transaction came back and returns it whatever its state, so callers check state and error
     * themselves.
     */
    private NXToyBillingTransaction pay(String productId) {
        NXToyBillingResult result = (NXToyBillingResult) setup.<NXToyResult>await(done ->
                setup.account().requestPayment(new NXPPaymentInfo(productId), done::accept));
        assertEquals(1, result.result.billingTransactions.size());
        return result.result.billingTransactions.get(0);
    }

    /**
     * Runs restoreProduct, asserts error code 0 and returns the transactions it gave back; an
     * empty list means nothing was left to restore.
     */
    private List<NXToyBillingTransaction> restore() {
        NXToyBillingResult result = (NXToyBillingResult) setup.<NXToyResult>await(done ->
                setup.account().restoreProduct(new NXPRestoreInfo(), done::accept));
        assertEquals(0, result.errorCode);
        return result.result.billingTransactions;
    }

    @Test
    public void listsTheStoreProductsAndMarksUnlistedOnesNotValid() {
        NXToyRequestProductsResult result = (NXToyRequestProductsResult) setup.<NXToyResult>await(done ->
                setup.account().requestProducts(Arrays.asList("gem100", "nothing"), done::accept));

        assertEquals(0, result.errorCode);
        // An id the store does not list still gets an entry, marked valid 0, rather than being
        // dropped, so asking for two ids yields two products.
        assertEquals(2, result.result.products.size());
        for (NXToyBillingProduct product : result.result.products) {
            if (product.productId.equals("gem100")) {
                assertEquals(1, product.valid);
                assertEquals(1_200_000L, product.priceAmountMicros);
                assertEquals("KRW", product.priceCurrencyCode);
            } else {
                assertEquals("nothing", product.productId);
                assertEquals(0, product.valid);
            }
        }
    }

    @Test
    public void paymentIsUnpaidUnlessTheTestApprovesIt() {
        // With no approval given, the store turns the purchase down: the transaction fails with
        // error code 100200 and nothing is owned.
        NXToyBillingTransaction unpaid = pay("gem100");
        assertEquals(NXToyBillingTransaction.State.Failed, unpaid.state);
        assertEquals(100200, unpaid.error.code);
        assertTrue(StandInPlayStore.owned().isEmpty());

        StandInPlayStore.approvePurchase("gem100", 1);
        NXToyBillingTransaction paid = pay("gem100");
        assertEquals(NXToyBillingTransaction.State.PaymentCompleted, paid.state);
        assertEquals(0, paid.error.code);
        assertFalse(paid.stampToken.isEmpty());
        // A completed in-app payment leaves nothing owned, because the product is consumed at the
        // store when the payment completes.
        assertTrue("consumed at the store", StandInPlayStore.owned().isEmpty());

        // finishPayment takes the stampToken of the completed payment and returns the transaction
        // in state Finished.
        NXToyBillingResult finished = (NXToyBillingResult) setup.<NXToyResult>await(done ->
                setup.account().finishPayment(paid.stampToken, done::accept));
        assertEquals(0, finished.errorCode);
        assertEquals(NXToyBillingTransaction.State.Finished, finished.result.billingTransactions.get(0).state);
    }

    @Test
    public void restoreGivesBackPaymentsNotFinishedAndNotFinishedOnly() {
        // An approval is given before each of the two payments of the same product; only the
        // second is then finished, so the first stays outstanding.
        StandInPlayStore.approvePurchase("gem100", 1);
        NXToyBillingTransaction first = pay("gem100");
        StandInPlayStore.approvePurchase("gem100", 1);
        NXToyBillingTransaction second = pay("gem100");
        setup.<NXToyResult>await(done -> setup.account().finishPayment(second.stampToken, done::accept));

        List<NXToyBillingTransaction> restored = restore();
        // Restore returns only the unfinished first payment, with the same stampId and stampToken,
        // so a game can still finish it with the token pay would have given.
        assertEquals(1, restored.size());
        assertEquals(first.stampId, restored.get(0).stampId);
        assertEquals(first.stampToken, restored.get(0).stampToken);
        assertEquals(NXToyBillingTransaction.State.PaymentCompleted, restored.get(0).state);
    }

    @Test
    public void outOfAppPurchaseTellsTheObserverAndRestoreVerifiesIt() {
        setup.<NXToyResult>await(done -> setup.account().requestProducts(Arrays.asList("gem100"), done::accept));
        // The store reports a purchase of gem100 made outside the app, with quantity 2, after
        // requestProducts has already run.
        Purchase bought = StandInPlayStore.buyOutOfApp("gem100", 2);
        // Runs the main looper's queued tasks so the store's purchase update is delivered before
        // the observer is set.
        shadowOf(Looper.getMainLooper()).idle();

        AtomicBoolean told = new AtomicBoolean();
        setup.account().setOutOfAppPurchasesObserver(() -> told.set(true));
        // The observer is told as soon as it is set, because an out-of-app purchase is already
        // pending.
        assertTrue(told.get());

        List<NXToyBillingTransaction> restored = restore();
        assertEquals(1, restored.size());
        assertEquals("gem100", restored.get(0).productId);
        assertEquals(2, restored.get(0).quantity);
        assertEquals(NXToyBillingTransaction.State.PaymentCompleted, restored.get(0).state);
        // Restore verified and consumed that purchase: it comes back with the product id and
        // quantity 2, and the store no longer lists it as owned.
        assertFalse("consumed at the store", StandInPlayStore.owned().contains(bought));
    }

    @Test
    public void subscriptionIsIssuedLinkedAndAcknowledged() {
        StandInPlayStore.approvePurchase("vip", 1);
        NXToyBillingTransaction subscribed = pay("vip");
        assertEquals(NXToyBillingTransaction.State.PaymentCompleted, subscribed.state);
        assertEquals(NXToyBillingTransaction.Type.Subscription, subscribed.type);
        // A subscription is not consumed: it stays owned and acknowledged, so owned().get(0) is
        // the vip purchase.
        assertTrue(StandInPlayStore.owned().get(0).isAcknowledged());
        assertTrue("an acknowledged subscription is not restored again", restore().isEmpty());
    }

    @Test
    public void restoreLinksASubscriptionBoughtInTheStore() {
        setup.<NXToyResult>await(done -> setup.account().requestProducts(Arrays.asList("vip"), done::accept));
        Purchase bought = StandInPlayStore.buyOutOfApp("vip", 1);

        // Restore picks up a subscription bought in the store, returns it as a completed
        // Subscription transaction and acknowledges the purchase.
        List<NXToyBillingTransaction> restored = restore();
        assertEquals(1, restored.size());
        assertEquals(NXToyBillingTransaction.Type.Subscription, restored.get(0).type);
        assertEquals(NXToyBillingTransaction.State.PaymentCompleted, restored.get(0).state);
        assertTrue(bought.isAcknowledged());
    }

    @Test
    public void reviewPromptAsksPlayForTheInAppReview() {
        ShadowLog.clear();
        setup.account().requestStoreReview();
        // The review request is asynchronous; idling the main looper lets it run before the log is
        // searched for a PlayCore entry naming requestInAppReview.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> "PlayCore".equals(log.tag) && log.msg.contains("requestInAppReview")));
    }

    @Test
    public void itemCheckAnswersWhetherTheServerLetsTheUserBuyIt() {
        // The server's state lists sword as not purchasable; any item outside that set, here
        // shield, is reported purchasable, with its item code echoed back.
        setup.server.state.put("store.unpurchasable_items", Collections.singleton("sword"));
        NXToyBillingCheckPurchasableItemResult refused = setup.await(done -> setup.account().checkPurchasableItem("sword", done::accept));
        NXToyBillingCheckPurchasableItemResult allowed = setup.await(done -> setup.account().checkPurchasableItem("shield", done::accept));
        assertFalse(refused.result.isPurchasable);
        assertTrue(allowed.result.isPurchasable);
        assertEquals("shield", allowed.result.itemCode);
    }

    @Test
    public void reviewRequestLogsTheReviewFlowsAnswer() {
        setup.account().requestStoreReview(); // no Play Store on this host: the flow's request fails
        // Waits until the text stored under 0.toylog holds the failure message with code -1.
        setup.waitFor(() -> String.valueOf(setup.server.state.get("0.toylog")).contains("requestStoreReview() call was failed. message[-1]"));
    }
}
