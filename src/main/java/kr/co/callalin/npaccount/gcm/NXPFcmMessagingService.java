/*
 * Engine-mode service: the constructor forces isEngine to true, and notify and onLocalPush are
 * overridden so the engines receive the message's metaString instead of the JSON that
 * NXPFcmEngineImpl and the base onLocalPush prepare. The fallback and force rules match
 * NXPFcmEngineImpl: a notification is posted when forwarding throws unless isForce is set, and
 * always when isForce is set.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXApplicationUtil;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;
import kr.co.callalin.npaccount.jnisupport.NXPUnity;
import kr.co.callalin.npaccount.jnisupport.NXPUnreal;

/**
 * FCM Message Service
 */

public class NXPFcmMessagingService extends NXPBaseFcmMessagingService {
    public NXPFcmMessagingService() {
        super("NXPFcmMessagingService", true);
        ToyLog.dd("Init NXPFcmMessagingService");
    }

    @Override
    protected void notify(NXPNotificationMessage message, Bundle bundle) {
        ToyLog.d("NXFcm Notification : Engine notifyNotification");

        boolean isForce = message.isForce;

        // If the Unity call throws, Unreal forwarding is not reached.
        try {
            ToyLog.d("Notify Engine sendMessage");
            NXPUnity.unitySendMessage("NPAccount", "OnReceiveNotification", message.metaString);
            NXPUnreal.forwardNotification(message);
        } catch (UnsatisfiedLinkError e1) {
            e1.printStackTrace();

            if (!isForce) {
                notifyNotification(this, message, bundle, true);
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (!isForce) {
                notifyNotification(this, message, bundle, true);
            }
        }

        if (isForce) {
            notifyNotification(this, message, bundle, true);
        }
    }

    /**
     * The message is built straight from the bundle, without the base class's JSON copy. In the
     * background, it is posted with isRemotePush set to false.
     */
    @Override
    public void onLocalPush(final Context context, final Bundle bundle){
        ToyLog.d("Received local notification on Engine onLocalPush");

        NXPNotificationMessage message = new NXPNotificationMessage(context, bundle);

        if (NXApplicationUtil.isRunningForeground(context)) {
            ToyLog.d("Received local notification on foreground at Engine.");
            NXPUnity.unitySendMessage("NPAccount", "OnReceiveNotification", message.metaString);
            NXPUnreal.forwardNotification(message);
        } else {
            notifyNotification(context, message, bundle, false);
        }
    }

    /**
     * All routing happens in the base class; only a log line is added afterwards.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        ToyLog.d("Engine onMessageReceived");
    }
}
