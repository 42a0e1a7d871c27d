/*
 * Delivers polling replies on the main thread to a PollingReceiver held only weakly, so a pending
 * reply does not keep the receiver alive; if the receiver has been collected, the reply is
 * dropped.
 */
package com.callalin.platform.store.billing.delivery;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class ReceiverHandler extends Handler {
    static final int MSG_RECEIVE = 2023100;

    private final WeakReference<PollingReceiver> weakReceiver;

    public ReceiverHandler(PollingReceiver receiver) {
        super(Looper.getMainLooper());
        this.weakReceiver = new WeakReference<>(receiver);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RECEIVE:
                final PollingReceiver receiver = weakReceiver.get();
                if (receiver != null) {
                    receiver.onReceiveEvent(msg);
                }
                break;
        }
    }
}
