/*
 * Forwards connectivity-change broadcasts to a download service's network callback by calling
 * onNetworkRestored on every such broadcast, without checking whether the network is now up or
 * down; broadcasts with any other action are only logged.
 */
package com.callalin.pub.bar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Held weakly, so the receiver does not keep the callback alive. Once the callback is
     * collected, get() returns null and the call below throws the NullPointerException that is
     * caught and logged.
     */
    private final WeakReference<NXPatcherDownloadService.NetworkCallback> callbackRef;

    public ConnectivityReceiver(NXPatcherDownloadService.NetworkCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("NXBroadcastReceiver onReceive(" + action +")");

        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            try {
                callbackRef.get().onNetworkRestored();
            } catch (NullPointerException ne) {
                Logger.error("NullPointerException: NXBroadcastReceiver Callback is null");
                ne.printStackTrace();
            }
        }
    }
}
