/*
 * Receives FCM data messages and decides how each one is shown. onMessageReceived initializes
 * push, and also the core managers when there is no session, then copies the data into a Bundle.
 * Messages with a senderNPSN key are treated as this SDK's pushes: they pass through NXPPush, then
 * go to the game engine through fcmInterface or to a system notification, depending on foreground
 * state and isEngine. Other messages go to notifyOtherNotification. The engine or native
 * FcmInterface is picked once in the constructor, and onNewToken caches and registers each new
 * token.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXApplicationUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.Map;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationStyleInfo;
import kr.co.callalin.npaccount.jnisupport.NXPUnity;
import kr.co.callalin.npaccount.jnisupport.NXPUnreal;
import kr.co.callalin.npaccount.push.NXPPush;
import kr.co.callalin.npaccount.stats.NXLog;

import org.json.JSONObject;

public class NXPBaseFcmMessagingService extends FirebaseMessagingService {

    /**
     * The presence of this data key marks a message as this SDK's push; messages without it take
     * the notifyOtherNotification path.
     */
    private final String KEY_SENDER = "senderNPSN";
    private boolean isEngine = false;

    /**
     * Set once by createImplOfFcmInterface from isEngine. The engine implementation keeps a
     * reference back to this service so it can post fallback notifications.
     */
    FcmInterface fcmInterface;
    public interface FcmInterface {
        void notifyNotification(NXPNotificationMessage message, Bundle bundle);
        void onLocalPush(Context context, Bundle bundle, NXPNotificationMessage message);
    }

    private void createImplOfFcmInterface() {
        if(isEngine) {
            fcmInterface = new NXPFcmEngineImpl(this);
        } else {
            fcmInterface = new NXPFcmNativeImpl(this);
        }
    }

    /**
     * Engine mode is chosen when a Unity player class or an Unreal class is found; the other
     * constructor takes the flag as given.
     */
    public NXPBaseFcmMessagingService() {
        ToyLog.d("NXFcmNoti : NXPBaseFcmMessagingService");

        if (NXPUnity.getUnityPlayerClass() != null || NXPUnreal.getUnrealClass() != null) {
            isEngine = true;
        }

        createImplOfFcmInterface();
    }

    public NXPBaseFcmMessagingService(final String TAG, final boolean isEngine) {
        ToyLog.d("Init FCM Notification : " + TAG + " / isEngine : " + isEngine);
        this.isEngine = isEngine;

        createImplOfFcmInterface();
    }

    /**
     * Does nothing unless the app's useTapjoyNoti meta-data is true. In the foreground, the raw
     * data goes as JSON to the Unity NPAccount object's OnMessageReceived; otherwise it is posted
     * as a system notification.
     */
    private void notifyOtherNotification(Bundle bundle, Map<String, String> messageData)
    {
        boolean isSetUseTapjoyNoti = NXApplicationUtil.getAppMetaDataTypeBoolean(this, "useTapjoyNoti");
        if(isSetUseTapjoyNoti)
        {
            String json = NXJsonUtil.toJsonString(messageData);

            if (NXApplicationUtil.isRunningForeground(this))
            {
                NXPUnity.unitySendMessage("NPAccount", "OnMessageReceived", json);
            }
            else
            {
                if(NXStringUtil.isNull(bundle.getString("body", "")))
                {
                    bundle.putString("body", bundle.getString("message", ""));
                }

                notifyNotification(this, new NXPNotificationMessage(this, bundle), bundle, true);
            }
        }
    }

    protected void notify(NXPNotificationMessage message, Bundle bundle){
        ToyLog.d("Call Engine notifyNotification");
        fcmInterface.notifyNotification(message, bundle);
    }

    /**
     * Banner-style messages go into the <package>.Banner group and all others into the <package>
     * group, which lets NPFcmUtil.getValidNotificationCount leave banners out of its count.
     * Grouping is set only from API 20. The same ID, read from
     * NXPNotificationSharedPreferenceUtils, is used to build the notification and to post it.
     */
    protected void notifyNotification(Context context, NXPNotificationMessage message, Bundle bundle, boolean isRemotePush) {
        ToyLog.d("Context :" + context + ", NXPNotificationMessage:" + message + ",  bundle:" + bundle + ", isRemotePush:" + isRemotePush);

        NXPNotificationBuilder builder = new NXPNotificationBuilder(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (message.styleInfo.styleType != NXPNotificationStyleInfo.StyleType.Banner) {
                builder.setGroup(context.getPackageName());
            } else {
                builder.setGroup(context.getPackageName() + ".Banner");
            }
        }

        int currentNotificationId = NXPNotificationSharedPreferenceUtils.getCurrentNotificationId(context);
        Notification notification = builder.build(context, message, isRemotePush, currentNotificationId);

        NXPNotificationManager.getInstance().notify(context, notification, currentNotificationId);
    }

    /**
     * Builds a JSON copy with title, body, meta and isLocalPush set to true, with nulls escaped,
     * and stores it as originalJsonstring before handing off to fcmInterface. A JSON error is only
     * printed, keeping the fields put so far.
     */
    public void onLocalPush(final Context context, final Bundle bundle)
    {
        NXPNotificationMessage pushMessage = new NXPNotificationMessage(context,bundle);

        JSONObject json = new JSONObject();

        try {
            json.put("title", NXStringUtil.escapeNull(pushMessage.subject));
            json.put("body", NXStringUtil.escapeNull(pushMessage.body));
            json.put("meta", NXStringUtil.escapeNull(pushMessage.metaString));
            json.put("isLocalPush", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        pushMessage.originalJsonstring = json.toString();

        fcmInterface.onLocalPush(context, bundle, pushMessage);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // A message can start the process before the app has set anything up, so push is
        // initialized here. When no session exists, the logger, application manager, lifecycle
        // callbacks and NXLog are set up too.
        if (!NXPPush.isIsInitialized()) {
            NXPPush.initialize(this);
            if(NXToySessionManager.getInstance().getSession() == null)
            {
                ToyLog.setupLogcatLogger(getPackageManager());

                NXPApplicationManager.getInstance().onCreate(getApplication());
                NXPActivityLifecycleCallbackManager.getInstance().registerToApplication(getApplication());

                NXLog.getInstance().initialize(getApplication());
                ToyLog.e("In onMessageReceived, NXToySession is null.");
            }
        }

        // Every data entry is copied as a string, and the Firebase message ID, when present, is
        // added under google.message_id.
        Bundle bundle = new Bundle();

        Map<String, String> messageData = message.getData();

        for(Map.Entry<String, String> data : messageData.entrySet()) {
            bundle.putString(data.getKey(),data.getValue());
        }

        String firebaseMessageID = message.getMessageId();

        if(NXStringUtil.isNotNull(firebaseMessageID)) {
            bundle.putString("google.message_id", firebaseMessageID);
        }

        if (!bundle.isEmpty() && bundle.containsKey(KEY_SENDER)) {
            NXPNotificationMessage pushMessage = new NXPNotificationMessage(this, bundle);
            pushMessage.originalJsonstring = NXJsonUtil.toJsonString(messageData);

            // When onEvePushReceive returns true, the message is consumed: onPushReceive is not
            // called and no notification is posted.
            if (NXPPush.onEvePushReceive(pushMessage)) {
                return;
            }

            NXPPush.onPushReceive(this, pushMessage);

            // In the foreground, an engine app gets the message through notify, while a native app
            // shows a notification only if isForce is set. In the background, a notification is
            // always posted.
            if (NXApplicationUtil.isRunningForeground(this)) {
                ToyLog.d("Received message on foreground.");

                if (isEngine) {
                    ToyLog.d("Engine received notification. message is " + bundle);
                    notify(pushMessage, bundle);
                } else {
                    ToyLog.d("Native App received notification.");

                    if (pushMessage.isForce) {
                        notifyNotification(this, pushMessage, bundle, true);
                    }
                }
            } else {
                ToyLog.d("Received notification on Background. messageData length : " + bundle.keySet().size() + ",  messageData : " + bundle);
                notifyNotification(this, pushMessage, bundle, true);
            }
        } else {
            ToyLog.d("Message bundle is empty");
            notifyOtherNotification(bundle, messageData);
        }
    }

    /**
     * Caches the new token with the app version code so NPFcmUtil.getRegistrationToken returns it,
     * then registers it through NXPPush with no listener.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        ToyLog.dd("Notification.onNewToken, token:" + s);
        NPFcmUtil gcmUtils = new NPFcmUtil();
        gcmUtils.storeRegistrationToken(this, s);
        NXPPush.registerPush(getApplicationContext(), s, null);
    }
}
