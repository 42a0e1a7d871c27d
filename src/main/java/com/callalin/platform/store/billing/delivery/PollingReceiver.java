/*
 * Receives each polling reply Message that ReceiverHandler delivers on the main thread.
 */
package com.callalin.platform.store.billing.delivery;

import android.os.Message;

import androidx.annotation.NonNull;

public interface PollingReceiver {
    void onReceiveEvent(@NonNull Message msg);
}
