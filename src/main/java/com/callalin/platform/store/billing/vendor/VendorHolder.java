/*
 * Process-wide singleton that chooses a store billing implementation by name and creates it by
 * reflection. initialize matches the vendor string against the enum ignoring case and checks that
 * the needed classes load. When they do, it instantiates the store wrapper class, which
 * getVendorInterface then returns, or null if nothing was allocated. The finalizer disposes the
 * current vendor and clears the singleton, so initialize must run again after it before a vendor
 * is available.
 */
package com.callalin.platform.store.billing.vendor;

import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.internal.Utility;

public class VendorHolder {

    /**
     * These names are only resolved through Class.forName, so a class absent from the build makes
     * isIncludedClasses false and that vendor is skipped.
     */
    private final String GOOGLE_STORE_CLASS_NAME = "com.callalin.platform.store.vendor.GooglePlayBillingManager";
    private final String GOOGLE_STORE_LIB_CLASS_NAME = "com.android.billingclient.api.BillingClient";
    /**
     * The legacy Google entry checks only its wrapper class and has no library class to check.
     */
    private final String GOOGLE_LEGACY_STORE_CLASS_NAME = "com.callalin.platform.store.vendor.BillingGoogleManager";

    private final String ONE_STORE_CLASS_NAME = "com.callalin.platform.store.vendor.BillingOneStoreManager";
    private final String ONE_STORE_LIB_CLASS_NAME = "com.onestore.iap.api.PurchaseClient";

    private final String SAMSUNG_STORE_CLASS_NAME = "com.callalin.platform.store.vendor.BillingSamsungStoreManager";
    private final String SAMSUNG_STORE_LIB_CLASS_NAME = "com.samsung.android.sdk.iap.lib.helper.IapHelper";

    /**
     * Stays null until an allocation succeeds; a failed or unmatched initialize leaves any earlier
     * vendor in place.
     */
    private VendorInterface vendorInterface;

    private static VendorHolder instance;
    /**
     * When invoked, disposes the current vendor and drops the singleton, so the next getInstance
     * returns a fresh holder with no vendor.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            if(instance != null) {
                if(instance.vendorInterface != null) {
                    instance.vendorInterface.dispose();
                }
            }
            instance = null;
        }
    };

    private VendorHolder() {

    }

    /**
     * Lazily creates the holder; the second null check inside the lock stops two threads that both
     * saw null from each creating one.
     */
    public static VendorHolder getInstance() {
        if (instance == null) {
            synchronized (VendorHolder.class) {
                if(instance == null) {
                    instance = new VendorHolder();
                }
            }
        }

        return instance;
    }

    public void initialize(String vendorType) {

        // A null or unmatched string leaves type null, so className stays null and nothing is
        // allocated. For example, "samsung" matches SAMSUNG, while "one_store" matches nothing.
        VendorType type = null;
        for (VendorType key : VendorType.values()) {
            if (key.name().equalsIgnoreCase(vendorType)) {
                type = key;
                break;
            }
        }

        String className = null;
        if (type == VendorType.SAMSUNG && isIncludedClasses(SAMSUNG_STORE_CLASS_NAME, SAMSUNG_STORE_LIB_CLASS_NAME)) {
            className = SAMSUNG_STORE_CLASS_NAME;
        } else if (type == VendorType.ONE && isIncludedClasses(ONE_STORE_CLASS_NAME, ONE_STORE_LIB_CLASS_NAME)) {
            className = ONE_STORE_CLASS_NAME;
        } else if (type == VendorType.GOOGLE_LEGACY && isIncludedClasses(GOOGLE_LEGACY_STORE_CLASS_NAME)) {
            className = GOOGLE_LEGACY_STORE_CLASS_NAME;
        } else if (type == VendorType.GOOGLE && isIncludedClasses(GOOGLE_STORE_CLASS_NAME, GOOGLE_STORE_LIB_CLASS_NAME)) {
            className = GOOGLE_STORE_CLASS_NAME;
        }

        allocateManagerInstance(className);
    }

    /**
     * The class needs an accessible no-argument constructor; otherwise the exception is logged and
     * vendorInterface keeps its previous value.
     */
    private void allocateManagerInstance(String className) {
        if(Utility.isNullOrEmpty(className)) {
            ToyLog.d("in allocateManagerInstance, ClassName is Null or Empty.");
            return;
        }

        try {
            Class<?> clazz = Class.forName(className);
            try {
                vendorInterface = (VendorInterface)clazz.newInstance();
                ToyLog.d("Finished allocate Manager Instance : " + className);
            } catch (InstantiationException e) {
                ToyLog.e("in allocateManagerInstance, instantiation exception :" + e.getMessage());
            } catch (IllegalAccessException e) {
                ToyLog.e("in allocateManagerInstance, illegal access exception :" + e.getMessage());
            } catch (SecurityException e) {
                ToyLog.e("in allocateManagerInstance, security exception :" + e.getMessage());
            }

        } catch (ClassNotFoundException e) {
            ToyLog.d("in allocateManagerInstance, Cannot find Store class. Please add Store library you wish to integrate. className:" + className);
        }
    }

    /**
     * True only if every name loads, and true for no names at all; Class.forName also runs each
     * loaded class's static initializer.
     */
    private boolean isIncludedClasses(String ... classNames) {
        for (String className: classNames) {
            try {
                Class.forName(className);
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
        return true;
    }

    @Nullable
    public VendorInterface getVendorInterface() {
        return vendorInterface;
    }

    /**
     * Constant names are compared ignoring case against the argument to initialize.
     */
    private enum VendorType {
        GOOGLE, ONE, SAMSUNG, GOOGLE_LEGACY,
    }
}
