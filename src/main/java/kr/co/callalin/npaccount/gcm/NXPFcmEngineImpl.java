/*
 * Engine-side FcmInterface that forwards pushes to Unity and Unreal, falling back to
 * NXPBaseFcmMessagingService.notifyNotification for system notifications.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.os.Bundle;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXApplicationUtil;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;
import kr.co.callalin.npaccount.jnisupport.NXPUnity;
import kr.co.callalin.npaccount.jnisupport.NXPUnreal;

import org.json.JSONException;
import org.json.JSONObject;

public class NXPFcmEngineImpl implements NXPBaseFcmMessagingService.FcmInterface {

    NXPBaseFcmMessagingService fcmMessagingService;

    public NXPFcmEngineImpl(NXPBaseFcmMessagingService fcmMessagingService) {
        this.fcmMessagingService = fcmMessagingService;
    }

    @Override
    public void notifyNotification(NXPNotificationMessage message, Bundle bundle) {
        ToyLog.d("NXFcm Notification : Engine notifyNotification");

        Context context = fcmMessagingService.getApplicationContext();

        boolean isForce = message.isForce;
        String originalJson = message.originalJsonstring;

        // A string-valued extension field is replaced by its parsed JSON object, so text holding
        // {"a":1} becomes a nested object. If parsing fails, the original JSON is sent unchanged.
        try {
            JSONObject jsonObject = new JSONObject(originalJson);
            if (jsonObject.has("extension")) {
                String tempString = jsonObject.optString("extension", "{}");
                jsonObject.remove("extension");
                jsonObject.put("extension", new JSONObject(tempString));
            }

            originalJson = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If Unity forwarding throws, including UnsatisfiedLinkError when the native library is
        // absent, Unreal is skipped and a system notification is posted instead, unless isForce is
        // set.
        try {
            ToyLog.d("Notify Engine sendMessage");
            NXPUnity.unitySendMessage("NPAccount", "OnReceiveNotification", originalJson);
            NXPUnreal.forwardNotification(message);
        } catch (UnsatisfiedLinkError e1) {
            e1.printStackTrace();

            if (!isForce) {
                fcmMessagingService.notifyNotification(context, message, bundle, true);
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (!isForce) {
                fcmMessagingService.notifyNotification(context, message, bundle, true);
            }
        }

        // A forced message is always posted after forwarding, so it is posted once whether or not
        // forwarding failed.
        if (isForce) {
            fcmMessagingService.notifyNotification(context, message, bundle, true);
        }
    }

    /**
     * In the foreground, the prepared JSON goes to both engines; in the background, a notification
     * is posted with isRemotePush set to false.
     */
    @Override
    public void onLocalPush(Context context, Bundle bundle, NXPNotificationMessage message){
        ToyLog.d("Received local notification on Engine onLocalPush");
        if (NXApplicationUtil.isRunningForeground(context)) {
            ToyLog.d("Received local notification on foreground at Engine.");
            NXPUnity.unitySendMessage("NPAccount", "OnReceiveNotification", message.originalJsonstring);
            NXPUnreal.forwardNotification(message);
        } else {
            fcmMessagingService.notifyNotification(context, message, bundle, false);
        }
    }
}
