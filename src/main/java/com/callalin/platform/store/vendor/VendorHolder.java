/*
 * Lazily builds one process-wide billing vendor. It reads the configured store type and matches it
 * case-insensitively to a VendorType, then uses reflection to check that both the adapter class
 * and its store library load, and creates the adapter through its no-arg constructor. If any step
 * fails, a fallback vendor is used that reports an error code picked by where the failure
 * happened, so get() always returns a vendor. The static get() and getType() create the holder on
 * first use, and the finalizer disposes the vendor and clears the singleton so the next call
 * builds it again.
 */
package com.callalin.platform.store.vendor;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.store.billing.Constants.ErrorCode;
import com.callalin.platform.store.billing.Error;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.vendor.interfaces.VendorInterface;

import java.util.Collections;
import java.util.List;

public class VendorHolder {
    /**
     * Set by the first getInstance call and reset to null by the finalizer.
     */
    private static VendorHolder instance;
    /**
     * Disposes the current vendor before dropping the singleton, so its resources are released; a
     * later access makes a new holder that rereads the configured store type.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            if (instance != null && instance.vendorInterface != null) {
                instance.vendorInterface.dispose();
            }

            instance = null;
        }
    };
    /**
     * Stays null when the configured store type matches no enum name, and getType then returns
     * null.
     */
    private VendorType vendorType;
    private VendorInterface vendorInterface;

    /**
     * Each store has a pair of names: the adapter class and the library class it depends on. Both
     * must load for that store to be chosen.
     */
    private final String GOOGLE_STORE_CLASS_NAME = "com.callalin.platform.store.vendor.GoogleStoreManager";
    private final String GOOGLE_STORE_LIB_CLASS_NAME = "com.android.billingclient.api.BillingClient";
    private final String ONE_STORE_CLASS_NAME = "com.callalin.platform.store.vendor.BillingOneStoreManager";
    private final String ONE_STORE_LIB_CLASS_NAME = "com.gaa.sdk.iap.PurchaseClient";
    private final String SAMSUNG_STORE_CLASS_NAME = "com.callalin.platform.store.vendor.BillingSamsungStoreManager";
    private final String SAMSUNG_STORE_LIB_CLASS_NAME = "com.samsung.android.sdk.iap.lib.helper.IapHelper";

    private VendorHolder() {
        String storeType = NXPApplicationConfigManager.getInstance().getStoreType().toUpperCase();
        initialize(storeType);
    }

    /**
     * Every request on this vendor fails at once through its callback with the same Error. The
     * exception is queryPurchases, which reports an empty list with no error. It always reports
     * itself as not ready.
     */
    private VendorInterface createDefaultVendor(final ErrorCode code) {
        final Error defaultError = Error.createError(code);

        return new VendorInterface() {
            @Override
            public void initializeIAB(Context context, String base64EncodedPublicKey, @NonNull IABInitCallback callback) {
                callback.onFailedToRequest(defaultError.getCode(), defaultError.getMessage(), defaultError.getDescription());
            }

            @Override
            public void requestProductDetails(@NonNull List<String> skuList, @NonNull IABProductDetailsCallback callback) {
                callback.onResult(Collections.emptyList(), defaultError);
            }

            @Override
            public void checkPurchasableProduct(@NonNull String productID, @NonNull IABPurchasableProductCallback callback) {
                // No product can be resolved, so the result is null together with the error.
                callback.onResult(null, defaultError);
            }

            @Override
            public void queryPurchases(@NonNull IABQueryPurchasesCallback callback) {
                callback.onResult(Collections.emptyList());
            }

            @Override
            public void purchaseProduct(@NonNull Activity activity, @NonNull String productId, int quantity, String oneTimeServerToken, String purchaseAuthenticationId, @NonNull IABPurchaseCallback callback) {
                callback.onFailed(defaultError);
            }

            @Override
            public void consumeProduct(@NonNull String purchaseToken, @Nullable IABConsumeCallback callback) {
                // This callback is nullable, unlike the others, so it is checked before use.
                if (callback != null) {
                    callback.onFailed(defaultError);
                }
            }

            @Override
            public void dispose() {

            }

            @Override
            public String getStampIdFromDeveloperPayload(String developerPayload) {
                return null;
            }

            @Override
            public boolean isAvailableMultiQuantityPayment() {
                return false;
            }

            @Override
            public String getStoreType() {
                return "";
            }

            @Override
            public boolean isNotReadyVendor() {
                return true;
            }

            @Override
            public boolean isReadyVendor() {
                return false;
            }

            @Override
            public boolean isPromotionPurchase(@NonNull PurchaseInterface purchase) {
                return false;
            }
        };
    }

    /**
     * Double-checked locking, so only the first caller to get past the inner check constructs the
     * holder.
     */
    private static VendorHolder getInstance() {
        if (instance == null) {
            synchronized (VendorHolder.class) {
                if (instance == null) {
                    instance = new VendorHolder();
                }
            }
        }

        return instance;

    }
    public enum VendorType {
        GOOGLE,
        ONE,
        SAMSUNG;
    }

    /**
     * For example, "samsung" matches SAMSUNG and the loop stops there. A value that matches no
     * enum name leaves vendorType null.
     */
    private void initialize(String targetStore) {
        for (VendorType type : VendorType.values()) {
            if (type.name().equalsIgnoreCase(targetStore)) {
                vendorType = type;
                break;
            }
        }

        // A store is chosen only when its type matches and both of its classes load. Otherwise
        // targetClassName stays null.
        String targetClassName = null;
        if (vendorType == VendorType.SAMSUNG && isIncludedClasses(SAMSUNG_STORE_CLASS_NAME, SAMSUNG_STORE_LIB_CLASS_NAME)) {
            targetClassName = SAMSUNG_STORE_CLASS_NAME;
        } else if (vendorType == VendorType.ONE && isIncludedClasses(ONE_STORE_CLASS_NAME, ONE_STORE_LIB_CLASS_NAME)) {
            targetClassName = ONE_STORE_CLASS_NAME;
        } else if (vendorType == VendorType.GOOGLE && isIncludedClasses(GOOGLE_STORE_CLASS_NAME, GOOGLE_STORE_LIB_CLASS_NAME)) {
            targetClassName = GOOGLE_STORE_CLASS_NAME;
        }

        allocateManagerInstance(targetClassName);

        // The error code shows how far setup got. With no matching type it is
        // StoreUserSettingError. With a type but missing classes it is StoreLibraryNotFound. If
        // the classes were found but instantiation failed, it is StoreInitializeFailError.
        if (vendorInterface == null) {
            ErrorCode errorCode;
            if (vendorType == null) {
                errorCode = ErrorCode.StoreUserSettingError;
            } else if (targetClassName == null) {
                errorCode = ErrorCode.StoreLibraryNotFound;
            } else {
                errorCode = ErrorCode.StoreInitializeFailError;
            }

            vendorInterface = createDefaultVendor(errorCode);
        }
    }

    private void allocateManagerInstance(String targetClassName) {
        ToyLog.d("allocateManagerInstance = " + targetClassName);

        // Returning here leaves vendorInterface null, so initialize installs the fallback vendor.
        if (Utility.isNullOrEmpty(targetClassName)) {
            ToyLog.d("in allocateManagerInstance, ClassName is Null or Empty.");
            return;
        }

        try {
            Class<?> clazz = Class.forName(targetClassName);

            try {
                // The class needs an accessible no-arg constructor. A ClassCastException from a
                // class that does not implement VendorInterface, or an exception thrown by the
                // constructor, is caught by the outer Throwable handler and leaves vendorInterface
                // null.
                vendorInterface = (VendorInterface) clazz.newInstance();
                ToyLog.d("Finished allocate Manager Instance : " +targetClassName);
            } catch (InstantiationException e) {
                ToyLog.e("in allocateManagerInstance, instantiation exception :" + e.getMessage());
            } catch (IllegalAccessException e) {
                ToyLog.e("in allocateManagerInstance, illegal access exception :" + e.getMessage());
            } catch (SecurityException e) {
                ToyLog.e("in allocateManagerInstance, security exception :" + e.getMessage());
            }
        } catch (ClassNotFoundException e) {
            ToyLog.e("in allocateManagerInstance, Cannot find Store class. Please add Store library you wish to integrate. className:" + targetClassName);
        } catch (Throwable throwable) {
            ToyLog.e("in allocateManagerInstance, throwable:" + throwable.getMessage());
        }
    }

    private boolean isIncludedClasses(String hostStoreName, String hostStoreLibraryName) {
        boolean rtn = true;

        // The adapter is checked before the library, and checking stops at the first failure.
        // Catching Throwable means linkage errors such as NoClassDefFoundError also count as
        // missing. Class.forName also runs each loaded class's static initializers.
        for (String className : new String[]{hostStoreName, hostStoreLibraryName}) {
            try {
                Class.forName(className);
            } catch (Throwable throwable) {
                ToyLog.e("in isIncludedClasses, className: " + className + ", throwable:" + throwable);

                rtn = false;
                break;
            }
        }

        return rtn;
    }

    @Nullable
    public static VendorType getType() {
        // Calling this creates the holder if needed, so a null result means only that the
        // configured type matched no vendor.
        return getInstance().vendorType;
    }

    @NonNull
    private VendorInterface getVendorInterface() {
        return vendorInterface;
    }
    @NonNull
    public static VendorInterface get() {
        // Never null, because initialize installs the fallback vendor whenever allocation fails.
        return getInstance().getVendorInterface();
    }
}
