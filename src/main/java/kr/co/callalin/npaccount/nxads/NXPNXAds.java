/*
 * Forwards user IDs, named events and purchases to an optional ads-tracking wrapper, which is
 * reached only through reflection so the code runs whether or not that module is on the classpath.
 * Each public method checks its inputs, then looks the wrapper class up by name and returns
 * quietly when it is absent. invokeStaticMethod then finds the static method by name and parameter
 * types and calls it, logging reflection failures instead of throwing them. Purchase tracking
 * first asks billing for each purchased product's price and reports the purchase from that
 * asynchronous callback.
 */
package kr.co.callalin.npaccount.nxads;

import android.content.Context;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;
import kr.co.callalin.npaccount.billing.NXPBilling;
import kr.co.callalin.toy.listener.NPListener;

public class NXPNXAds {
    public static final String NXADS_EVENT_NAME_1ST_PURCHASE = "1ST_PURCHASE";
    public static final String NXADS_EVENT_NAME_NPSN_COMPLETE = "NPSN_COMPLETE";

    //NXAds
    private static final String NXADS_WRAPPER_CLASS_NAME = "com.callalin.platform.nxads.NXAdsWrapper";
    private static final String NXADS_WRAPPER_METHOD_SET_USER_ID = "setUserID";
    private static final String NXADS_WRAPPER_METHOD_TRACKING_EVENT = "trackingEvent";
    private static final String NXADS_WRAPPER_METHOD_TRACKING_PURCHASE = "trackingPurchase";

    /**
     * The class is looked up again on every call and is not cached. A null result means the module
     * is not present.
     */
    private static Class<?> getNXAdsWrapperClass() {
        Class<?> clazz = null;
        try {
            clazz = Class.forName(NXADS_WRAPPER_CLASS_NAME);

        } catch (ClassNotFoundException e) {
            // NXAds 모듈이 없으면 null
        }
        return clazz;
    }

    /**
     * parameterTypes must match the wrapper's declared signature exactly, including primitive
     * double versus Double, or getMethod throws NoSuchMethodException. A null receiver is passed
     * because the target is static. Exceptions thrown inside the target arrive wrapped as
     * InvocationTargetException and are only logged.
     */
    private static void invokeStaticMethod(@NonNull Class<?> clazz, @NonNull String methodName, Class<?>[] parameterTypes, Object... parameters){
        try {
            Method method = clazz.getMethod(methodName, parameterTypes);
            method.invoke(null, parameters);
        } catch (NoSuchMethodException nsme) {
            ToyLog.d("NoSuchMethodException : " + methodName);
        } catch (IllegalAccessException iae) {
            ToyLog.d("IllegalAccessException : " + methodName);
        } catch (InvocationTargetException e) {
            ToyLog.d("InvocationTargetException : " + methodName);
        }
    }

    /**
     * A null or empty ID is dropped before any reflection happens.
     */
    public static void setUserId(final String userId) {
        if(NXStringUtil.isNullOrEmpty(userId)){
            return;
        }

        final Class<?> nxAdsWrapperClass = getNXAdsWrapperClass();
        if(nxAdsWrapperClass == null){
            return;
        }
        invokeStaticMethod(nxAdsWrapperClass, NXADS_WRAPPER_METHOD_SET_USER_ID, new Class[]{String.class}, userId);
    }

    public static void trackingAdsEvent(final Context context, final String eventName) {
        if(context == null || NXStringUtil.isNullOrEmpty(eventName)){
            return;
        }

        final Class<?> nxAdsWrapperClass = getNXAdsWrapperClass();
        if(nxAdsWrapperClass == null){
            return;
        }
        invokeStaticMethod(nxAdsWrapperClass, NXADS_WRAPPER_METHOD_TRACKING_EVENT, new Class[]{Context.class, String.class}, context, eventName);
    }


    /**
     * Only a successful result is tracked, and it is treated as a billing result that carries a
     * transaction list.
     */
    public static void trackingAdsPurchase(final Context context, final NXToyResult result){
        if(context == null || result == null){
            return;
        }

        final Class<?> nxAdsWrapperClass = getNXAdsWrapperClass();
        if(nxAdsWrapperClass == null){
            return;
        }

        if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()){
            return;
        }

        List<NXToyBillingTransaction> billingTransaction = ((NXToyBillingResult)result).result.billingTransactions;
        // The first-purchase event is sent once per call whenever at least one transaction exists,
        // and it goes out before any per-product price lookups.
        if(billingTransaction != null && !billingTransaction.isEmpty()) {
            trackingAdsEvent(context, NXADS_EVENT_NAME_1ST_PURCHASE);
            for(NXToyBillingTransaction billingTransact : billingTransaction) {
                // Each transaction gets its own one-item product list. Its stamp ID is copied into
                // a final local so the callback, which runs later, still sees that transaction's
                // value.
                List<String> productIds = new ArrayList<>();
                productIds.add(billingTransact.productId);
                final String stampId = billingTransact.stampId;

                NXPBilling.getInstance().requestProductsInSerialTask(context, productIds, new NPListener() {
                    @Override
                    public void onResult(NXToyResult resultData) {
                        if(resultData.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                            List<NXToyBillingProduct> billingProducts = ((NXToyRequestProductsResult)resultData).result.products;
                            NXToyBillingProduct billingProduct = billingProducts.get(0);

                            String productID = billingProduct.productId;
                            // Converts micro-units to a currency amount, so 1990000 micros becomes
                            // about 1.99. The division is done in float before the result is
                            // widened to double.
                            double amountMicros = billingProduct.priceAmountMicros / 1000000f;
                            String currencyCode = billingProduct.priceCurrencyCode;

                            // The five arguments are context, product ID, amount, currency code
                            // and stamp ID, in the same order as the declared parameter types.
                            invokeStaticMethod(nxAdsWrapperClass, NXADS_WRAPPER_METHOD_TRACKING_PURCHASE, new Class[]{Context.class, String.class, double.class, String.class, String.class}, context, productID, amountMicros, currencyCode, stampId);
                        }
                    }
                });
            }
        }
    }

}
