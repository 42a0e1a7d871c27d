package com.callalin.platform.store.billing;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.platform.store.NexonStore;

/**
 * Debug stops of a proxy order: while a debug activity is registered
 * ({@link NexonStore#setActivityForDebug}), each step waits on that activity until the developer
 * continues it or stops the order there.
 */
class BreakPoint {
    interface ContinueCallback {
        /**
         * @param error null to continue; otherwise the error the order fails with.
         */
        void onResult(@Nullable Error error);
    }

    /**
     * @param stepName     the step about to run, as shown to the developer.
     * @param skip         true to continue without asking.
     * @param callback     receives the answer once.
     */
    static void checkContinue(@NonNull String stepName, boolean skip, @NonNull ContinueCallback callback) {
        final Activity activity = NexonStore.getActivityForDebug();
        // With no usable debug activity there is nowhere to ask, so the step goes on as if
        // continued.
        if (skip || activity == null || activity.isFinishing()) {
            // Here the answer comes at once, on the calling thread.
            callback.onResult(null);
            return;
        }

        // The dialog must be built on the UI thread. Both answers then arrive on the UI thread,
        // not on the caller's.
        NXActivityUtil.runOnUiThread(() -> {
            ToyLog.dd("[BreakPoint] waiting at " + stepName);
            // Not cancelable, so back presses and outside taps cannot dismiss it. One of the two
            // buttons always answers.
            new AlertDialog.Builder(activity)
                    .setTitle("Billing break point")
                    .setMessage(stepName)
                    .setCancelable(false)
                    .setPositiveButton("Continue", (dialog, which) -> callback.onResult(null))
                    .setNegativeButton("Stop", (dialog, which) -> {
                        // Stopping fails the order with UnknownError, and the description names
                        // the step.
                        Constants.ErrorCode errorCode = Constants.ErrorCode.UnknownError;
                        callback.onResult(Error.createError(errorCode.getValue(), errorCode.getMessage(), "Stopped at break point: " + stepName));
                    })
                    .show();
        });
    }
}
