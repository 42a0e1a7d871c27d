/*
 * Carries out a tapped notification button's action and reports the tap as a push log.
 * handleAction dispatches on the action type. Link and launch actions start an activity through
 * the context held in contextWeakReference, while Upstream posts a request through
 * NXToyRequestPostman and needs no context. sendActionClickLog runs apart from handleAction: it
 * builds a parameter map from the message and button and posts it the same way.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationActionInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationButtonInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;
import kr.co.callalin.npaccount.gcm.request.NXPToyUpstreamRequest;
import kr.co.callalin.npaccount.push.request.log.NXPToyPushLogRequest;

public class NXPNotificationActionExecutor {
    /**
     * Held weakly so the executor does not keep a Context alive; once the context is collected,
     * every context-based handler returns without acting.
     */
    WeakReference<Context> contextWeakReference;

    public NXPNotificationActionExecutor(final Context context) {
        this.contextWeakReference = new WeakReference<Context>(context);
    }

    private Context getContext() {
        if (this.contextWeakReference == null) {
            return null;
        }

        return this.contextWeakReference.get();
    }

    /**
     * Builds the same launching intent and extras that the action builder uses for AppLaunch, then
     * starts it at once instead of through a PendingIntent.
     */
    private void handleAppLaunchAction(NXPNotificationMessage messageInfo) {
        Context context = getContext();
        if (context == null) return;

        Intent intent = NXPNotificationIntentBuilder.getLaunchingIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NXPNotificationIntentBuilder.setNotificationMessageBundleExtra(intent, messageInfo);
        NXPNotificationIntentBuilder.setClickInformationBundleExtra(intent, messageInfo, true);

        context.startActivity(intent);
    }

    private void handleAppLinkAction(NXPNotificationActionInfo actionInfo) {
        Context context = getContext();
        if (context == null) return;

        Intent intent = NXPNotificationIntentBuilder.getOpenAppIntent(context, actionInfo.url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * Opens the same app intent from the action URL as handleAppLinkAction; messageInfo does not
     * change the intent.
     */
    private void handleDeepLinkAction(NXPNotificationMessage messageInfo, NXPNotificationActionInfo actionInfo) {
        Context context = getContext();
        if (context == null) return;

        Intent intent = NXPNotificationIntentBuilder.getOpenAppIntent(context, actionInfo.url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * The listener only logs whatever result arrives; nothing is returned to the caller.
     */
    private void handleUpstreamAction(NXPNotificationMessage messageInfo, NXPNotificationButtonInfo buttonInfo) {
        NXPToyUpstreamRequest request = new NXPToyUpstreamRequest(buttonInfo, messageInfo);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                ToyLog.d("handleUpstreamAction request was successful. response:" + result);
            }
        });
    }

    private void handleWebLinkAction(NXPNotificationActionInfo actionInfo) {
        Context context = getContext();
        if (context == null) return;

        Intent intent = NXPNotificationIntentBuilder.getOpenWebIntent(context, actionInfo.url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * An action type outside these five cases does nothing, and each handler that needs a Context
     * also does nothing once the weak reference has been cleared.
     */
    public void handleAction(@NonNull NXPNotificationMessage messageInfo, @NonNull NXPNotificationButtonInfo buttonInfo) {
        switch (buttonInfo.actionInfo.action) {
            case DeepLink:
                handleDeepLinkAction(messageInfo, buttonInfo.actionInfo);
                break;
            case WebLink:
                handleWebLinkAction(buttonInfo.actionInfo);
                break;
            case AppLink:
                handleAppLinkAction(buttonInfo.actionInfo);
                break;
            case Upstream:
                handleUpstreamAction(messageInfo, buttonInfo);
                break;
            case AppLaunch:
                handleAppLaunchAction(messageInfo);
                break;
        }
    }

    /**
     * Optional message fields are added only when non-empty, so an absent field leaves its key out
     * of the log rather than sending an empty value. pushlogtype "1", localpushflag "0" and
     * pushsourcetype "toy" are fixed for every log this method sends.
     */
    public void sendActionClickLog(@NonNull NXPNotificationMessage messageInfo, @NonNull NXPNotificationButtonInfo buttonInfo) {
        Map<String, Object> map = new HashMap<>();
        map.put("pushlogtype", "1");

        if (NXStringUtil.isNotEmpty(messageInfo.svcId)) {
            map.put("toyserviceid", messageInfo.svcId);
        }
        if (NXStringUtil.isNotEmpty(messageInfo.pushId)) {
            map.put("pushid", messageInfo.pushId);
        }
        if (NXStringUtil.isNotEmpty(messageInfo.metaString)) {
            map.put("meta", messageInfo.metaString);
        }
        if (NXStringUtil.isNotEmpty(messageInfo.body)) {
            map.put("body", messageInfo.body);
        }
        if (NXStringUtil.isNotEmpty(messageInfo.subject)) {
            map.put("subject", messageInfo.subject);
        }
        if (NXStringUtil.isNotEmpty(messageInfo.bigContentText)) {
            map.put("bigcontenttext", messageInfo.bigContentText);
        }
        if (NXStringUtil.isNotEmpty(messageInfo.bigContentTitle)) {
            map.put("bigcontenttitle", messageInfo.bigContentTitle);
        }
        if (NXStringUtil.isNotEmpty(messageInfo.url)) {
            map.put("contenturl", messageInfo.url);
        }
        if (NXStringUtil.isNotEmpty(messageInfo.sound)) {
            map.put("push_sound", messageInfo.sound);
        }
        if (NXStringUtil.isNotEmpty(messageInfo.iconUrl)) {
            map.put("iconurl", messageInfo.iconUrl);
        }
        if (NXStringUtil.isNotEmpty(messageInfo.console)) {
            map.put("console", messageInfo.console);
        }
        if (messageInfo.bigPictureImageInfo != null && NXStringUtil.isNotEmpty(messageInfo.bigPictureImageInfo.imgUrl)) {
            map.put("thumbnail", messageInfo.bigPictureImageInfo.imgUrl);
        }
        // abgroup is the only value stored as an Integer, and parseInt runs only after
        // NXStringUtil.isDecimal accepts the string.
        if (NXStringUtil.isDecimal(messageInfo.abGroup)) {
            map.put("abgroup", Integer.parseInt(messageInfo.abGroup));
        }

        // styleInfo and its styleType are used without a null check, so every logged message must
        // carry them. The numeric codes are sent as decimal strings; for example, type 2 becomes
        // "2".
        map.put("contenttype", Integer.toString(messageInfo.styleInfo.styleType.getType()));
        map.put("pushactiontype", Integer.toString(buttonInfo.actionInfo.action.getValue()));
        map.put("actionname", buttonInfo.name);
        map.put("localpushflag", "0");
        map.put("pushsourcetype", "toy");

        // The cases have no break until the end, so they fall through. DeepLink adds actiontype
        // and then actionurl; WebLink, AppLink and Upstream add only actionurl; AppLaunch adds
        // neither. All of them reach the single post below, and any other action type posts
        // nothing.
        switch (buttonInfo.actionInfo.action) {
            case DeepLink:
                map.put("actiontype", buttonInfo.actionInfo.actionType.getType());
            case WebLink:
            case AppLink:
            case Upstream:
                map.put("actionurl", buttonInfo.actionInfo.url);

            case AppLaunch:
                NXPToyPushLogRequest request = new NXPToyPushLogRequest(map, messageInfo);
                NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        ToyLog.d("handle toyPushLog request was successful. response:" + result);
                    }
                });
                break;

        }

    }
}
