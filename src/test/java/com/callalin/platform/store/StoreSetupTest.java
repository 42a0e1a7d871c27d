/*
 * Makes the store start fail by removing the billing permission from the app's package info. It
 * checks that initialize throws an exception naming the permission, and that a second initialize
 * answers through the callback with an in-progress error. The store's static callback field is
 * cleared after the test.
 */
package com.callalin.platform.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.vendor.VendorHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

/** Starting the store checks the app's set-up and reports what is missing as a NexonStoreException. */
@RunWith(RobolectricTestRunner.class)
public class StoreSetupTest {

    /**
     * Reads a private static field by reflection, first writing value into it when set is true.
     */
    private static Object staticField(Class<?> type, String name, Object value, boolean set) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        if (set) {
            field.set(null, value);
        }
        return field.get(null);
    }

    @After
    public void forgetTheFailedStart() throws Exception {
        // Sets initializeCallback back to null, since the failed start below leaves it set and a
        // set callback makes the next initialize answer as in progress.
        staticField(NexonStore.class, "initializeCallback", null, true);
    }

    @Test
    public void startingWithoutTheBillingPermissionThrowsAndLaterStartsReportInProgress() throws Exception {
        ((NXPFinalizer) staticField(VendorHolder.class, "finalizer", null, false)).finalize();
        // The package info now requests only INTERNET, so the billing permission is missing when
        // the store starts.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
                new String[]{Manifest.permission.INTERNET};
        AtomicReference<NexonStore.Error> answer = new AtomicReference<>();
        NexonStore.InitializeCallback callback = new NexonStore.InitializeCallback() {
            @Override
            public void onInitialized(NexonStore.Error error) {
                answer.set(error);
            }

            @Override
            public void onUpdateStoreInfo(int deliveryVersion) {
            }
        };

        // The first start throws synchronously, and its message names the missing permission;
        // toString is expected to give the message alone.
        NexonStoreException thrown = assertThrows(NexonStoreException.class, () -> NexonStore.initialize("client", app, callback));
        assertTrue(thrown.getMessage().contains("com.android.vending.BILLING"));
        assertEquals(thrown.getMessage(), thrown.toString());

        // With the callback from the failed start still in place, this call does not throw but
        // answers with the in-progress code.
        NexonStore.initialize("client", app, callback);
        assertEquals(Constants.ErrorCode.BillingIabInProgressError.getValue(), answer.get().code);
    }
}
