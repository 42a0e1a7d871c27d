package kr.co.callalin.mdev.android.push.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import kr.co.callalin.npaccount.gcm.NXPBaseFcmMessagingService;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

/**
 * Receives a local push's alarm (extra "id") and shows the stored push through the messaging
 * service's local push path; a push cancelled in the meantime (time cleared) is not shown.
 */
public class NPNotification extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("id", -1);
        NPNotificationData data = GNPersistent.get(context, String.valueOf(id));
        if (data == null || data.time == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(NXPNotificationMessage.KEY_IS_LOCAL_PUSH, "true");
        bundle.putString(NXPNotificationMessage.KEY_NOTIFICATION_ID, String.valueOf(data.notificationID));
        bundle.putString(NXPNotificationMessage.KEY_TITLE, data.title);
        bundle.putString(NXPNotificationMessage.KEY_MESSAGE, data.message);
        bundle.putString(NXPNotificationMessage.KEY_META, data.meta);

        new NXPBaseFcmMessagingService().onLocalPush(context, bundle);
    }
}
