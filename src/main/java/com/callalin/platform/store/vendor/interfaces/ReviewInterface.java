/*
 * Declares a single call requesting a store review, given a non-null Activity.
 */
package com.callalin.platform.store.vendor.interfaces;

import android.app.Activity;

import androidx.annotation.NonNull;

public interface ReviewInterface {
    void requestStoreReview(@NonNull final Activity activity);
}
