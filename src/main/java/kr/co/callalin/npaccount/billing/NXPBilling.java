/*
 * Each public queued call (requestProductsInSerialTask, requestPaymentInSerialTask, restore,
 * finish) submits a BillingTask to the instance's queue. Its startTask first runs initializeStore,
 * except for finish, and then calls the matching Billing method. The store's callback is turned
 * into an NXToyResult by toBillingResult, toBillingTransaction or toBillingProduct and passed to
 * onComplete. checkPurchasableItem, setOutOfAppPurchasesObserver and requestStoreReview skip the
 * queue and act at once. The static instance and its queue are shared state, and the finalizer
 * clears both.
 */
package kr.co.callalin.npaccount.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.concurrent.NXPToySerialTask;
import com.callalin.core.concurrent.NXPToySerialTaskQueue;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.OutOfAppPurchasesProcessor;
import com.callalin.platform.store.billing.PaymentInfo;
import com.callalin.platform.store.billing.Product;
import com.callalin.platform.store.billing.Transaction;
import com.callalin.platform.store.billing.model.BillingDiscount;
import com.callalin.platform.store.billing.model.BillingPeriod;
import com.callalin.platform.store.vendor.VendorHolder;
import com.callalin.platform.store.vendor.interfaces.ReviewInterface;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyBillingCheckPurchasableItemResult;
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingDiscount;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingPeriod;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingPrice;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingSubscriptionIntroductory;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;
import kr.co.callalin.npaccount.listener.NXPBillingCheckPurchasableItemListener;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The account's billing: starts the store for the service (NexonStore, on the first call) and
 * runs products, payments, restores and finishes one after another on a serial task queue, each
 * only once the one before has completed, turning the store's answers into toy results.
 */
public class NXPBilling {
    /**
     * Created lazily by getInstance and set to null by the finalizer, so the first getInstance
     * after a finalize builds a new instance with a new, empty queue.
     */
    private static NXPBilling instance;

    /**
     * Drops the instance and its queue; the store itself is reset by its own finalizers.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            // Also drops any observer set through setOutOfAppPurchasesObserver, so it does not
            // outlive the reset.
            OutOfAppPurchasesProcessor.getInstance().removeCallback();
            if (instance != null) {
                // The dropped instance's queue is shut down before the reference is cleared; any
                // caller still holding that old instance keeps a queue that has been shut down.
                instance.serialTaskQueue.shutdown();
            }
            instance = null;
        }
    };

    /**
     * A billing call run in turn on the serial queue; the next one starts once this one has
     * completed, and its result reaches the listener on the main thread.
     */
    private abstract static class BillingTask extends NXPToySerialTask<NPListener, NXToyResult> {
        BillingTask(@NonNull NPListener listener) {
            super(listener);
        }

        @Override
        public void dispatchResult(NPListener listener, NXToyResult result) {
            // The listener's type decides which result class the caller may cast to, since every
            // task passes a subclass of NXToyResult.
            listener.onResult(result);
        }
    }

    /**
     * One queue per instance, shared by all four queued calls, so for example a finish submitted
     * behind a payment waits until that payment's onComplete.
     */
    private final NXPToySerialTaskQueue serialTaskQueue = new NXPToySerialTaskQueue();

    private NXPBilling() {
    }

    /**
     * Synchronized so that two threads making the first call cannot create two instances with
     * separate queues, which would let their tasks run side by side.
     */
    public static synchronized NXPBilling getInstance() {
        if (instance == null) {
            instance = new NXPBilling();
        }
        return instance;
    }

    /**
     * Looks up the products in the store; every id asked for comes back, those the store does not
     * list as not valid.
     */
    public void requestProductsInSerialTask(@NonNull Context context, @NonNull List<String> productIds, @NonNull NPListener listener) {
        serialTaskQueue.submit(new BillingTask(listener) {
            @Override
            public void startTask() {
                // Each path through this callback must end in exactly one onComplete; the early
                // return on an init error sends a result whose code and message are the store
                // error's, with an empty product list.
                initializeStore(context, initError -> {
                    if (initError != null) {
                        onComplete(new NXToyRequestProductsResult(initError.code, initError.message, initError.description));
                        return;
                    }

                    Billing.requestProducts(productIds, (products, error) -> {
                        NXToyRequestProductsResult result = error == null
                                ? new NXToyRequestProductsResult(NXToyErrorCode.SUCCESS.getCode(), "", "")
                                : new NXToyRequestProductsResult(error.getCode(), error.getMessage(), error.getDescription());
                        // Products are added even when error is set, so a result may carry an
                        // error code together with whatever products the store did return.
                        for (Product product : products) {
                            result.result.products.add(toBillingProduct(product));
                        }
                        onComplete(result);
                    });
                });
            }
        });
    }

    /**
     * Pays for the product as the signed-in user.
     */
    public void requestPayment(@NonNull Activity activity, @NonNull NXPPaymentInfo paymentInfo, @NonNull NPListener listener) {
        // The user id is read from the session now, at call time, and fixed into the PaymentInfo
        // before the task is queued, so a later session change does not affect this payment.
        requestPaymentInSerialTask(activity, paymentInfo.createPaymentInfo(getUserId()), listener);
    }

    /**
     * Runs the order of the payment: vendor check, quantity, issue, vendor purchase, verify and
     * consume; the result holds its one transaction.
     */
    public void requestPaymentInSerialTask(@NonNull Activity activity, @NonNull PaymentInfo paymentInfo, @NonNull NPListener listener) {
        serialTaskQueue.submit(new BillingTask(listener) {
            @Override
            public void startTask() {
                initializeStore(activity, initError -> {
                    if (initError != null) {
                        onComplete(new NXToyBillingResult(initError.code, initError.message, initError.description, NXToyRequestTag.BillingPayment.getValue()));
                        return;
                    }

                    // The single transaction decides the result code: SUCCESS with empty messages
                    // if it has no error, otherwise the transaction error's code, message and
                    // description.
                    Billing.requestPayment(paymentInfo, activity, transaction -> onComplete(toBillingResult(NXToyRequestTag.BillingPayment, transaction)));
                });
            }
        });
    }

    /**
     * Gives again what the signed-in user paid for and did not receive: unfinished stamps, owned
     * vendor purchases and subscriptions not yet linked.
     */
    public void restore(@Nullable Activity activity, @NonNull NXPRestoreInfo restoreInfo, @NonNull NPListener listener) {
        // Without an activity the store is initialized from the application context;
        // Billing.restore still gets the null activity, with activity != null as its flag.
        Context context = activity != null ? activity : NexonStore.getApplicationContext();
        serialTaskQueue.submit(new BillingTask(listener) {
            @Override
            public void startTask() {
                initializeStore(context, initError -> {
                    if (initError != null) {
                        onComplete(new NXToyBillingResult(initError.code, initError.message, initError.description, NXToyRequestTag.BillingRestore.getValue()));
                        return;
                    }

                    // Unlike requestPayment, the user id here is read when the task starts, not
                    // when restore is called.
                    Billing.restore(activity, restoreInfo.createRestoreInfo(getUserId()), activity != null, transactions -> {
                        // The overall code is always SUCCESS once the store has initialized; a
                        // failed restore item shows up only in that transaction's own error
                        // fields.
                        NXToyBillingResult result = new NXToyBillingResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXToyRequestTag.BillingRestore.getValue());
                        for (Transaction transaction : transactions) {
                            result.result.billingTransactions.add(toBillingTransaction(transaction));
                        }
                        onComplete(result);
                    });
                });
            }
        });
    }

    /**
     * Finishes the stamp once the game has given the item.
     */
    public void finish(@NonNull String stampToken, @NonNull NPListener listener) {
        serialTaskQueue.submit(new BillingTask(listener) {
            @Override
            public void startTask() {
                // This is the only queued call that does not go through initializeStore; it calls
                // Billing directly.
                Billing.finish(stampToken, transaction -> onComplete(toBillingResult(NXToyRequestTag.BillingFinish, transaction)));
            }
        });
    }

    /**
     * Asks the server whether the signed-in user may buy the item where they are.
     */
    public void checkPurchasableItem(@NonNull String itemCode, @NonNull NXPBillingCheckPurchasableItemListener listener) {
        // Runs outside the serial queue, so it can overlap a queued payment or restore.
        Billing.checkPurchasableItem(getClientId(), getUserId(), itemCode, (storeItem, error) -> {
            NXToyBillingCheckPurchasableItemResult result = error == null
                    ? new NXToyBillingCheckPurchasableItemResult(NXToyErrorCode.SUCCESS.getCode(), "", "")
                    : new NXToyBillingCheckPurchasableItemResult(error.getCode(), error.getMessage(), error.getDescription());
            result.result.itemCode = itemCode;
            // Example: an error callback with a null storeItem gives isPurchasable false together
            // with the error code; a success callback also needs storeItem.isPurchasable() true.
            result.result.isPurchasable = storeItem != null && storeItem.isPurchasable();
            listener.onResult(result);
        });
    }

    /**
     * Tells the observer of purchases made outside the app; null stops telling.
     */
    public void setOutOfAppPurchasesObserver(@Nullable NXPBillingOutOfAppPurchasesObserver observer) {
        if (observer == null) {
            OutOfAppPurchasesProcessor.getInstance().removeCallback();
        } else {
            // The method reference adapts the observer to the processor's callback; setting a new
            // observer goes through setCallback again, and null goes through removeCallback.
            OutOfAppPurchasesProcessor.getInstance().setCallback(observer::onPurchasesUpdated);
        }
    }

    /**
     * Shows the store's review prompt where the store has one.
     */
    public void requestStoreReview(@NonNull Activity activity) {
        Object vendor = VendorHolder.get();
        // A null vendor fails the instanceof test too, so it takes the logging branch and no
        // prompt is shown.
        if (vendor instanceof ReviewInterface) {
            ((ReviewInterface) vendor).requestStoreReview(activity);
        } else {
            ToyLog.d("requestStoreReview: the store has no review prompt.");
        }
    }

    private interface InitializeCallback {
        void onInitialized(@Nullable NexonStore.Error error);
    }

    private void initializeStore(@NonNull Context context, @NonNull InitializeCallback callback) {
        // When the store is already up, the callback runs synchronously with no error, so the task
        // goes on to its Billing call on the same call stack.
        if (NexonStore.isInitialized()) {
            callback.onInitialized(null);
            return;
        }

        // The application context is passed, not the activity or context handed in, and the client
        // id comes from the app config.
        NexonStore.initialize(getClientId(), context.getApplicationContext(), new NexonStore.InitializeCallback() {
            @Override
            public void onInitialized(@Nullable NexonStore.Error error) {
                callback.onInitialized(error);
            }

            @Override
            public void onUpdateStoreInfo(int deliveryVersion) {
                // The delivery version is only logged; nothing in this class acts on it.
                ToyLog.d("store delivery version:" + deliveryVersion);
            }
        });
    }

    private static String getClientId() {
        return NXPApplicationConfigManager.getInstance().getClientId();
    }

    private static String getUserId() {
        return NXToySessionManager.getInstance().getSession().getUserId();
    }

    private static NXToyBillingResult toBillingResult(@NonNull NXToyRequestTag tag, @NonNull Transaction transaction) {
        // getError() is called again for each of code, message and description, so those three
        // fields come from the same error object only if the transaction returns the same one each
        // time.
        NXToyBillingResult result = transaction.getError() == null
                ? new NXToyBillingResult(NXToyErrorCode.SUCCESS.getCode(), "", "", tag.getValue())
                : new NXToyBillingResult(transaction.getError().getCode(), transaction.getError().getMessage(), transaction.getError().getDescription(), tag.getValue());
        result.result.billingTransactions.add(toBillingTransaction(transaction));
        return result;
    }

    private static NXToyBillingTransaction toBillingTransaction(@NonNull Transaction transaction) {
        NXToyBillingTransaction billingTransaction = new NXToyBillingTransaction();
        // The store's state is matched to the toy enum by constant name; if no constant has the
        // same name, the loop leaves state null instead of throwing.
        billingTransaction.state = null;
        for (NXToyBillingTransaction.State state : NXToyBillingTransaction.State.values()) {
            if (state.name().equals(transaction.getState().name())) {
                billingTransaction.state = state;
            }
        }
        billingTransaction.quantity = transaction.getQuantity();
        billingTransaction.productId = transaction.getProductId();
        billingTransaction.stampId = transaction.getStampId();
        billingTransaction.stampToken = transaction.getStampToken();
        if (transaction.getProductType() != null) {
            // Unlike state, type uses valueOf, so each store product type name must also exist in
            // NXToyBillingTransaction.Type or this throws IllegalArgumentException; a null product
            // type leaves type unset.
            billingTransaction.type = NXToyBillingTransaction.Type.valueOf(transaction.getProductType().name());
        }
        if (transaction.getError() != null) {
            // The error fields are written only when the transaction has an error; otherwise they
            // keep whatever the error object was created with.
            billingTransaction.error.code = transaction.getError().getCode();
            billingTransaction.error.message = transaction.getError().getMessage();
            billingTransaction.error.description = transaction.getError().getDescription();
        }
        billingTransaction.servicePayload = transaction.getServicePayloadString();
        return billingTransaction;
    }

    private static NXToyBillingProduct toBillingProduct(@NonNull Product product) {
        NXToyBillingProduct billingProduct = new NXToyBillingProduct();
        billingProduct.productId = product.getProductId();
        // valid is 1 or 0; an invalid product returns right away with only productId and valid =
        // 0, and no price, period or JSON.
        billingProduct.valid = product.isValid() ? 1 : 0;
        if (!product.isValid()) {
            return billingProduct;
        }

        billingProduct.localizedDescription = product.getLocalizedDescription();
        billingProduct.localizedPrice = product.getLocalizedPrice();
        billingProduct.localizedTitle = product.getLocalizedTitle();
        billingProduct.priceAmountMicros = product.getPriceAmountMicros();
        billingProduct.priceCurrencyCode = product.getPriceCurrencyCode();
        billingProduct.type = product.getType();

        BillingPeriod period = product.getSubscriptionPeriod();
        if (period != null) {
            billingProduct.subscriptionPeriod = toBillingPeriod(period);
        }

        // A missing mode in the map gives null from get, which toBillingDiscount passes through as
        // null for that field.
        Map<BillingDiscount.Mode, BillingDiscount> introductory = product.getSubscriptionIntroductory();
        if (introductory != null) {
            NXToyBillingSubscriptionIntroductory subscriptionIntroductory = new NXToyBillingSubscriptionIntroductory();
            subscriptionIntroductory.freeTrial = toBillingDiscount(introductory.get(BillingDiscount.Mode.FreeTrial));
            subscriptionIntroductory.payAsYouGo = toBillingDiscount(introductory.get(BillingDiscount.Mode.PayAsYouGo));
            subscriptionIntroductory.payUpFront = toBillingDiscount(introductory.get(BillingDiscount.Mode.PayUpFront));
            billingProduct.subscriptionIntroductory = subscriptionIntroductory;
        }

        JSONObject detailJson = product.getOriginalProductDetailJson();
        if (detailJson != null) {
            // The store's raw product detail JSON is kept as a string so callers can read fields
            // that are not mapped above.
            billingProduct.skuDetailJsonStr = detailJson.toString();
        }
        return billingProduct;
    }

    private static NXToyBillingPeriod toBillingPeriod(@NonNull BillingPeriod period) {
        // Example: a period of 3 units of some BillingPeriod unit becomes NXToyBillingPeriod(3,
        // that unit's enum name as a string).
        return new NXToyBillingPeriod(period.numberOfPeriods, period.unit.name());
    }

    @Nullable
    private static NXToyBillingDiscount toBillingDiscount(@Nullable BillingDiscount discount) {
        if (discount == null) {
            return null;
        }
        // A discount without a price keeps a null price, while its period and cycles are still
        // copied.
        NXToyBillingPrice price = discount.price == null ? null
                : new NXToyBillingPrice(discount.price.localizedPrice, discount.price.priceAmountMicros, discount.price.priceCurrencyCode);
        // discount.period goes to toBillingPeriod, which reads its numberOfPeriods and unit
        // without a null check.
        return new NXToyBillingDiscount(toBillingPeriod(discount.period), discount.cycles, price);
    }
}
