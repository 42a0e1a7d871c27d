/*
 * Initializes the store SDK and holds its static state: client id, application context, package
 * name, market type, ticket, delivery version and executor. initialize checks and records these
 * fields, then enter posts an NXToyEnterRequest. On success, enter sets the delivery version,
 * hands any public key to Utility and calls onUpdateStoreInfo, after which the VendorHolder vendor
 * runs initializeIAB. The outcome reaches the stored InitializeCallback at most once, through the
 * invoke methods, which then clear it so a later initialize can start again.
 */
package com.callalin.platform.store;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.request.NXToyEnterRequest;
import com.callalin.platform.store.billing.result.NXToyEnterResult;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.internal.Validate;
import com.callalin.platform.store.vendor.VendorHolder;
import com.callalin.platform.store.vendor.interfaces.VendorInterface;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

/**
 * The class for initializing Nexon Store.
 */
public class NexonStore {
    public static final String MARKET_TYPE_GOOGLE_STORE = "gps";
    public static final String MARKET_TYPE_ONE_STORE = "one";
    public static final String MARKET_TYPE_SAMSUNG_STORE = "sgs";
    public static final String USER_TYPE = "toy";
    /**
     * Each initialize that passes its guards builds the ticket as this prefix followed by
     * Utility.getUUID(), so every attempt gets a fresh ticket.
     */
    private static final String TICKET_PREFIX = "ttc.ne1.";
    private static Context applicationContext;
    private static volatile String marketType;
    private static volatile String clientId;
    private static volatile Executor executor;
    /**
     * Guards the executor default and replacement and the report-then-clear hand-off of
     * initializeCallback; initialize and isInitialized synchronize on the class instead.
     */
    private static final Object LOCK = new Object();
    private static volatile String packageName;
    /**
     * Non-null while an initialize is pending: a second initialize that sees it gets
     * BillingIabInProgressError, and the invoke methods null it after reporting.
     */
    private static InitializeCallback initializeCallback;
    private static volatile String ticket;
    /**
     * Stays 0, the int default, until an enter request succeeds; then it is 2 if the response has
     * delivery_v2 set and 1 otherwise.
     */
    private static volatile int deliveryVersion;
    /**
     * Held weakly so the activity can still be garbage-collected; get() may return null.
     */
    private static WeakReference<Activity> activityForDebug;

    /**
     * Resets the context, market type, client id, package name and debug activity; ticket,
     * executor, deliveryVersion and initializeCallback keep their values.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            applicationContext = null;
            marketType = null;
            clientId = null;
            packageName = null;
            if (activityForDebug != null) {
                activityForDebug.clear();
                activityForDebug = null;
            }
        }
    };

    /**
     * @hide
     */
    public static void dispose() {
        // Delegates to the vendor from VendorHolder; no static field here is reset.
        VendorHolder.get().dispose();
    }

    private static void enter(String serviceCode, @NonNull final EnterResultCallback callback) {
        // With no store type from the vendor, enter skips the server call and reports success, so
        // initialize goes straight on to initializeIAB.
        if (Utility.isNullOrEmpty(VendorHolder.get().getStoreType())) {
            callback.onResult(null);
            return;
        }

        NXToyEnterRequest request = new NXToyEnterRequest(serviceCode);
        NXToyRequestPostman.getInstance().postRequest(request, (r) -> {
            // Any code other than SUCCESS becomes an Error carrying the response's code, text and
            // detail, which initialize forwards to invokeFailedIabInitResult.
            if (r.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                ToyLog.e("[initialize failed]:" + r.errorText + "(" + r.errorCode + ")");
                callback.onResult(new Error(r.errorCode, r.errorText, r.errorDetail));
            } else {
                ToyLog.dd("[initialize success]:" + r.errorText);
                // The cast relies on the postman answering an NXToyEnterRequest with an
                // NXToyEnterResult.
                NXToyEnterResult enterResult = ((NXToyEnterResult)r);
                if(enterResult.delivery_v2) {
                    deliveryVersion = 2;
                } else {
                    deliveryVersion = 1;
                }

                if(Utility.isNotEmpty(enterResult.public_key_data)){
                    Utility.setOneStoreLicenseKey(enterResult.public_key_data);
                }

                // Runs before callback.onResult(null), so the app learns the delivery version
                // before vendor IAB setup begins.
                if(initializeCallback != null) {
                    initializeCallback.onUpdateStoreInfo(deliveryVersion);
                }

                callback.onResult(null);
            }
        });
    }

    @Nullable
    public static Activity getActivityForDebug() {
        // Null when no activity was set, after it was cleared, or once the activity was collected.
        if (activityForDebug == null) {
            return null;
        }

        return activityForDebug.get();
    }

    /**
     * Gets the application context.
     *
     * @return The application context.
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * @hide
     */
    public static String getClientId() {
        return clientId;
    }

    /**
     * Returns the delivery version set by the enter request:
     * 2 when delivery v2 is enabled, otherwise 1.
     *
     * @return The delivery version.
     */
    public static int getDeliveryVersion() {
        return deliveryVersion;
    }

    /**
     * Gets the executor, defaulting to {@link AsyncTask#THREAD_POOL_EXECUTOR} when none was set.
     *
     * @return The executor.
     */
    public static Executor getExecutor() {
        // Checking and defaulting under LOCK makes concurrent first callers agree on one executor;
        // a later setExecutor replaces it.
        synchronized (LOCK) {
            if (executor == null) {
                executor = AsyncTask.THREAD_POOL_EXECUTOR;
            }
        }

        return executor;
    }

    /**
     * @hide
     */
    public static String getMarketType() {
        return marketType;
    }

    /**
     * @hide
     */
    public static String getPackageName() {
        return packageName;
    }

    /**
     * @hide
     */
    public static String getTicket() {
        return ticket;
    }

    /**
     * This method must be executed before you use a Nexon Store function. Call the method from
     * {@code OnCreate()} of the main activity to initialize it.
     *
     * <p>{@code callback.onInitialized} are called in the following cases:
     * <ol>
     * <li>{@code Error} — When IAB initialization failed
     * <li>{@code null} — When IAB initialization succeeded
     * </ol>
     *
     * @param clientId             The Nexon {@code clientId}.
     * @param applicationContext   {@code this.getApplicationContext()} using a main activity.
     * @param callback             A callback function to execute when initialized.
     */
    public synchronized static void initialize(@NonNull final String clientId,
                                               final Context applicationContext,
                                               @NonNull InitializeCallback callback) {
        // A vendor that is already ready reports success at once without touching state. A pending
        // initialize makes this caller fail, and its callback is not stored. Otherwise this call
        // becomes the pending one.
        if (isInitialized()) {
            ToyLog.d("nexon-store has already been initialized.");
            callback.onInitialized(null);
        } else if (initializeCallback != null) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.BillingIabInProgressError;
            Error error = new Error(
                errorCode.getValue(),
                errorCode.getMessage(),
                "Already in the process of connecting to billing service."
            );
            ToyLog.e("in initialize, error:" + error);
            callback.onInitialized(error);
        } else {
            // Stored before any request, so any initialize made before the outcome is reported
            // takes the in-progress branch.
            initializeCallback = callback;
            ToyLog.d("nexon-store initialize called initialized:" + isInitialized());
            ToyLog.d("nexon-store sdk version: [" + NexonStoreVersion.BUILD + "]");

            // Initialize fields.
            setClientId(clientId);
            Validate.notNull(applicationContext, "ApplicationContext");
            Validate.hasInternetPermissions(applicationContext);
            Validate.hasBillingPermission(applicationContext);

            // Keeps the application-level context rather than the argument, so an Activity passed
            // in is not retained here.
            NexonStore.applicationContext = applicationContext.getApplicationContext();
            setTicket(TICKET_PREFIX + Utility.getUUID());
            packageName = applicationContext.getPackageName();

            final VendorInterface vi = VendorHolder.get();
            marketType = vi.getStoreType();

            // call enter
            enter(clientId, (enterResult) -> {
                if (enterResult != null) {
                    invokeFailedIabInitResult(enterResult);
                } else {
                    // The vendor receives the context argument as passed, not the stored
                    // application context.
                    vi.initializeIAB(applicationContext, clientId, new VendorInterface.IABInitCallback() {
                        @Override
                        public void onFailedToRequest(int errorCode, @NonNull String errorText, @NonNull String errorDetail) {
                            Error error = new Error(errorCode, errorText, errorDetail);
                            ToyLog.e("in onFailedToRequest, error:" + error);
                            invokeFailedIabInitResult(error);
                        }

                        @Override
                        public void onSuccess() {
                            invokeSuccessIabInitResult();
                        }
                    });
                }
            });
        }
    }

    /**
     * Reports under LOCK and then nulls the callback, so a second report for the same attempt is
     * dropped and the next initialize is no longer treated as in progress.
     */
    private static void invokeFailedIabInitResult(Error error) {
        synchronized (LOCK) {
            if (initializeCallback != null) {
                initializeCallback.onInitialized(error);
                initializeCallback = null;
            }
        }
    }

    private static void invokeSuccessIabInitResult() {
        synchronized (LOCK) {
            if (initializeCallback != null) {
                initializeCallback.onInitialized(null);
                initializeCallback = null;
            }
        }
    }

    /**
     * @hide
     */
    public synchronized static boolean isInitialized() {
        // Readiness is decided only by the vendor; a pending initialize does not count.
        return VendorHolder.get().isReadyVendor();
    }

    /**
     * @hide
     */
    public static void setActivityForDebug(@Nullable Activity activity) {
        // Any previous reference is cleared first, so passing null just forgets the current
        // activity.
        if (activityForDebug != null) {
            activityForDebug.clear();
            activityForDebug = null;
        }

        if (activity != null) {
            activityForDebug = new WeakReference<>(activity);
        }
    }

    /**
     * @hide
     */
    public static void setClientId(String clientId) {
        NexonStore.clientId = clientId;
    }

    /**
     * Sets the executor.
     *
     * @param executor The executor to use; must not be null.
     */
    public static void setExecutor(Executor executor) {
        Validate.notNull(executor, "executor");

        synchronized (LOCK) {
            NexonStore.executor = executor;
        }
    }

    /**
     * @hide
     */
    public static void setTicket(String ticket) {
        NexonStore.ticket = ticket;
    }

    /**
     * Returns the build version of the SDK currently in use.
     *
     * @return String
     */
    public static String getSdkVersion() {
        // Returns the same NexonStoreVersion.BUILD string that initialize logs.
        return NexonStoreVersion.BUILD;
    }

    /**
     * onUpdateStoreInfo, when called, comes before onInitialized; the already-initialized path
     * calls only onInitialized.
     */
    public interface InitializeCallback {
        /**
         * Receive the {@code onInitialized} callback.
         *
         * @param error Does not return an error when there is no error.
         */
        void onInitialized(@Nullable Error error);

        /**
         * @hide
         */
        void onUpdateStoreInfo(int deliveryVersion);
    }

    /**
     * Immutable description of a failed step, with a code from the server response, the vendor
     * callback or Constants.ErrorCode.
     */
    public static class Error {
        public final int code;
        public final String message;
        public final String description;

        public Error(int code, String message, String description) {
            this.code = code;
            this.message = message;
            this.description = description;
        }

        @NonNull
        @Override
        public String toString() {
            // Example: new Error(3, "m", "d") gives "{code:3, message:m, description:d}".
            return "{" +
                "code:" + code + ", " +
                "message:" + message + ", " +
                "description:" + description +
                "}";
        }
    }

    /**
     * A null error means enter succeeded or was skipped for an empty store type.
     */
    private interface EnterResultCallback {
        void onResult(@Nullable Error error);
    }
}
