/*
 * Drives single order states, one at a time, against StandInPlayStore and the server that
 * ExampleSetup starts, for a signed-in user and two listed products: one one-time and one
 * subscription. Each state runs on a RecordingOrder that captures the chosen next state instead of
 * running it. A test can then check the branch taken and the transaction's state and error, and
 * feed the same transaction to the next state by hand. purchasedAtVendor chains check, issue and
 * an approved vendor purchase to reach the later states.
 */
package com.callalin.platform.store.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.StandInPlayStore;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.auth.NXPUpdatedUser;
import com.callalin.platform.store.NexonStore;
import com.callalin.example.ExampleSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each order state's success and failure branch, and the state it moves to, against the stand-in
 * store and server.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderStatesTest {
    /**
     * Started fresh before each test and closed after it; its game activity is given to the store
     * start and to every order.
     */
    private ExampleSetup setup;

    /** Records where a state hands the order on, instead of running the next state. */
    private static final class RecordingOrder extends Order {
        /**
         * Copy-on-write, so the test thread can poll the list while a state adds to it from its
         * callback; the first entry is the state the current one chose.
         */
        final List<OrderState> next = new CopyOnWriteArrayList<>();

        RecordingOrder(Transaction transaction) {
            super(transaction, 1);
        }

        /**
         * completeState and process do nothing, so setOrderState is the only effect of a state
         * that the tests observe.
         */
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
        // Reset before each test so listings and approvals from an earlier test do not carry over.
        StandInPlayStore.reset();
        setup = ExampleSetup.start();
        // User 7002 is signed in with a token, matching the user id that inapp gives every
        // transaction below.
        NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder().setUserId("7002").setNpToken("token.7002").build());
        // The price given here comes back from vendor check as the stamp parameter price
        // "1200000".
        StandInPlayStore.list("gem100", "inapp", "100 gems", 1_200_000L, "KRW");
        StandInPlayStore.list("vip", "subs", "VIP pass", 9_900_000L, "KRW");
        AtomicBoolean started = new AtomicBoolean();
        // The store must finish starting without an error before any state runs; waitFor blocks
        // until the callback sets the flag.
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
     * Runs one state on a fresh RecordingOrder, waits until the state has chosen its next state,
     * and returns that first choice. The transaction is shared, so the changes the state makes
     * stay for the next call.
     */
    private OrderState run(OrderState state, Transaction transaction) {
        RecordingOrder order = new RecordingOrder(transaction);
        order.setActivity(setup.game);
        state.process(order);
        setup.waitFor(() -> !order.next.isEmpty());
        return order.next.get(0);
    }

    /**
     * Builds a transaction at Initialized for user 7002, typed as a one-time product; tests change
     * its fields to reach each branch.
     */
    private static Transaction inapp(String productId) {
        return new Transaction(Transaction.State.Initialized).setProductId(productId).setUserId("7002")
                .setProductType(Transaction.Type.Inapp);
    }

    /** Runs the states up to and including the vendor purchase, approved by the test. */
    private Transaction purchasedAtVendor(String productId) {
        Transaction transaction = inapp(productId);
        run(new OrderVendorCheckState(), transaction);
        run(new OrderIssueState(), transaction);
        // Approving after issue and before the vendor purchase lets the store complete the buy;
        // without it, the purchase is answered as a user cancel.
        StandInPlayStore.approvePurchase(productId, 1);
        run(new OrderVendorPurchaseState(), transaction);
        return transaction;
    }

    @Test
    public void vendorCheckFailsForAnUnlistedProductAndSendsInappToQuantityAndSubsToSubscriptionIssue() {
        Transaction unlisted = inapp("nothing");
        // A product id that is not listed at the store fails the check with the item-unavailable
        // code.
        assertTrue(run(new OrderVendorCheckState(), unlisted) instanceof OrderFailState);
        assertEquals(Constants.ErrorCode.BillingVendorItemUnavailableError.getValue(), unlisted.getError().getCode());

        Transaction gem = inapp("gem100");
        assertTrue(run(new OrderVendorCheckState(), gem) instanceof OrderQuantityCheckState);
        assertEquals(Transaction.State.VendorChecked, gem.getState());
        assertEquals("1200000", gem.getStampParameters().optString("price"));

        Transaction vip = inapp("vip");
        // vip is listed as subs, so the check changes the type from Inapp to Subscription and
        // routes the transaction to subscription issue instead of the quantity check.
        assertTrue(run(new OrderVendorCheckState(), vip) instanceof OrderSubscriptionIssueState);
        assertEquals(Transaction.Type.Subscription, vip.getProductType());
    }

    @Test
    public void quantityCheckWithoutMultiQuantityGoesOnToIssue() {
        Transaction transaction = inapp("gem100");
        assertTrue(run(new OrderQuantityCheckState(), transaction) instanceof OrderIssueState);
        // With no quantity above one asked for, the check records 1 and goes straight to issue.
        assertEquals(1, transaction.getQuantity());
        assertEquals(Transaction.State.QuantityChecked, transaction.getState());
    }

    @Test
    public void issueFailsWithoutAUserAndOtherwiseGoesOnToVendorPurchase() {
        // An empty user id is rejected with the InvalidParameter code.
        Transaction anonymous = inapp("gem100").setUserId("");
        assertTrue(run(new OrderIssueState(), anonymous) instanceof OrderFailState);
        assertEquals(Constants.ErrorCode.InvalidParameter.getValue(), anonymous.getError().getCode());

        Transaction transaction = inapp("gem100");
        assertTrue(run(new OrderIssueState(), transaction) instanceof OrderVendorPurchaseState);
        assertEquals(Transaction.State.Issued, transaction.getState());
        // A successful issue leaves a non-empty stamp id and a payload on the transaction.
        assertFalse(transaction.getStampId().isEmpty());
        assertNotNull(transaction.getPayload());
    }

    @Test
    public void vendorPurchaseIsCancelledUnlessApprovedAndThenGoesOnToStampPurchase() {
        Transaction transaction = inapp("gem100");
        run(new OrderVendorCheckState(), transaction);
        run(new OrderIssueState(), transaction);

        // Without an approval, the store answers as if the user cancelled; the same transaction
        // can be run again once it is approved.
        assertTrue(run(new OrderVendorPurchaseState(), transaction) instanceof OrderFailState);
        assertEquals(Constants.ErrorCode.BillingVendorPurchaseUserCancel.getValue(), transaction.getError().getCode());

        StandInPlayStore.approvePurchase("gem100", 1);
        assertTrue(run(new OrderVendorPurchaseState(), transaction) instanceof OrderPurchaseState);
        assertEquals(Transaction.State.VendorPurchased, transaction.getState());
        // The consume token comes from the store's purchase; vendor consume fails for a token the
        // store does not own.
        assertNotNull(transaction.getConsumeToken());
    }

    @Test
    public void stampPurchaseChecksItsParametersAndTheReceipt() {
        // Purchase data without a stamp id fails as an invalid parameter.
        Transaction noStamp = inapp("gem100").setPurchaseData("data");
        assertTrue(run(new OrderPurchaseState(), noStamp) instanceof OrderFailState);
        assertEquals(Constants.ErrorCode.ParameterInvalidError.getValue(), noStamp.getError().getCode());

        Transaction paid = purchasedAtVendor("gem100");
        Transaction otherStamp = inapp("vip");
        run(new OrderIssueState(), otherStamp);
        // The real gem100 receipt, paired with the stamp id issued for vip, is refused as invalid
        // purchase data, so a receipt must match the stamp it is sent with.
        Transaction mismatch = inapp("gem100").setStampId(otherStamp.getStampId()).setPurchaseData(paid.getPurchaseData());
        assertTrue(run(new OrderPurchaseState(), mismatch) instanceof OrderFailState);
        assertEquals(Constants.ErrorCode.InvalidPurchaseData.getValue(), mismatch.getError().getCode());

        // The matching pair succeeds, moves to Purchased with a stamp token, and hands on to
        // consume.
        assertTrue(run(new OrderPurchaseState(), paid) instanceof OrderVendorConsumeState);
        assertEquals(Transaction.State.Purchased, paid.getState());
        assertFalse(paid.getStampToken().isEmpty());
    }

    @Test
    public void vendorConsumeFailsForAPurchaseNotOwnedAndOtherwiseCompletes() {
        // A consume token the store never issued fails with the not-owned code.
        Transaction notOwned = inapp("gem100").setConsumeToken("token.unknown");
        assertTrue(run(new OrderVendorConsumeState(), notOwned) instanceof OrderFailState);
        assertEquals(Constants.ErrorCode.BillingVendorItemNotOwned.getValue(), notOwned.getError().getCode());

        Transaction paid = purchasedAtVendor("gem100");
        run(new OrderPurchaseState(), paid);
        assertTrue(run(new OrderVendorConsumeState(), paid) instanceof OrderCompleteState);
        assertEquals(Transaction.State.PaymentCompleted, paid.getState());
        // After a successful consume, the store holds no owned purchase.
        assertTrue(StandInPlayStore.owned().isEmpty());
    }

    @Test
    public void finishNeedsAKnownStampToken() {
        Transaction empty = inapp("gem100");
        // A transaction with no stamp token fails as an invalid parameter, and one with an unknown
        // token fails as stamp id not found.
        assertTrue(run(new OrderFinishState(), empty) instanceof OrderFailState);
        assertEquals(Constants.ErrorCode.ParameterInvalidError.getValue(), empty.getError().getCode());

        Transaction unknown = inapp("gem100").setStampToken("stoken.unknown");
        assertTrue(run(new OrderFinishState(), unknown) instanceof OrderFailState);
        assertEquals(Constants.ErrorCode.NotFoundStampId.getValue(), unknown.getError().getCode());

        Transaction paid = purchasedAtVendor("gem100");
        run(new OrderPurchaseState(), paid);
        // Finish ends in Finished, not in the PaymentCompleted state that vendor consume sets.
        assertTrue(run(new OrderFinishState(), paid) instanceof OrderCompleteState);
        assertEquals(Transaction.State.Finished, paid.getState());
    }

    @Test
    public void subscriptionLinkTakesTheServerIdAndGoesOnToAcknowledge() {
        // Link is refused for a subscription that has no purchase data yet, even with a stamp id
        // set.
        Transaction unpaid = inapp("vip").setProductType(Transaction.Type.Subscription).setStampId("subs.1");
        assertTrue(run(new OrderSubscriptionLinkState(), unpaid) instanceof OrderFailState);
        assertEquals(Constants.ErrorCode.ParameterInvalidError.getValue(), unpaid.getError().getCode());

        Transaction vip = inapp("vip");
        run(new OrderVendorCheckState(), vip);
        run(new OrderSubscriptionIssueState(), vip);
        String subscriptionId = vip.getStampId();
        StandInPlayStore.approvePurchase("vip", 1);
        // For a subscription, the vendor purchase goes on to link instead of stamp purchase, and
        // the store's purchase supplies an original id.
        assertTrue(run(new OrderVendorPurchaseState(), vip) instanceof OrderSubscriptionLinkState);
        assertNotNull(vip.getOriginalId());

        assertTrue(run(new OrderSubscriptionLinkState(), vip) instanceof OrderVendorConsumeState);
        // Link keeps the stamp id from subscription issue, moves to Purchased and hands on to
        // consume, as a stamp purchase does.
        assertEquals(subscriptionId, vip.getStampId());
        assertEquals(Transaction.State.Purchased, vip.getState());
    }

    @Test
    public void failStateAlwaysLeavesAnErrorAndEndsTheOrder() {
        Transaction transaction = inapp("gem100");
        // Run with no error set beforehand, the fail state supplies the invalid-fail-state code
        // and ends the transaction in Failed.
        assertTrue(run(new OrderFailState(), transaction) instanceof OrderCompleteState);
        assertEquals(Transaction.State.Failed, transaction.getState());
        assertEquals(Constants.ErrorCode.BillingInvalidFailStateError.getValue(), transaction.getError().getCode());
    }
}
