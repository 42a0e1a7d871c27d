/*
 * Passes remote and local pushes alike to the messaging service's notifyNotification. The two
 * paths differ only in the context used and in the last argument, which is true for remote pushes
 * and false for local ones.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.os.Bundle;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

/**
 * Delivery for a native (non-engine) app: every message, remote or local, becomes a system
 * notification.
 */
public class NXPFcmNativeImpl implements NXPBaseFcmMessagingService.FcmInterface {

    NXPBaseFcmMessagingService fcmMessagingService;

    public NXPFcmNativeImpl(NXPBaseFcmMessagingService fcmMessagingService) {
        this.fcmMessagingService = fcmMessagingService;
    }

    @Override
    public void notifyNotification(NXPNotificationMessage message, Bundle bundle) {
        // Remote messages carry no context of their own, so the service's application context is
        // used.
        fcmMessagingService.notifyNotification(fcmMessagingService.getApplicationContext(), message, bundle, true);
    }

    @Override
    public void onLocalPush(Context context, Bundle bundle, NXPNotificationMessage message) {
        // Local pushes use the context of the caller that raised them.
        fcmMessagingService.notifyNotification(context, message, bundle, false);
    }
}
