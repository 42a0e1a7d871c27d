package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationButtonInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

/**
 * The intents a notification and its buttons open: the app's launch intent with the message and
 * its click data, links to apps and web pages, a video, and the broadcast to the button receiver.
 */
public class NXPNotificationIntentBuilder {
    /**
     * The receiver and the launched activity read these keys back. Changing a value breaks
     * notifications that are already posted.
     */
    public static final String EXTRA_NOTIFICATION_ID = "TOY_NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_BUNDLE = "toy_notification_bundle_extra";
    public static final String EXTRA_CLICK_INFORMATION = "toy_notification_click_extra";
    public static final String KEY_NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";
    public static final String KEY_BUTTON_INFO = "BUTTON_INFO";
    public static final String KEY_IS_REMOTE_PUSH = "isRemotePush";

    private NXPNotificationIntentBuilder() {
    }

    /** The app's launcher activity, or null when the app has none. */
    @Nullable
    public static Intent getLaunchingIntent(@NonNull Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return null;
        }
        // SINGLE_TOP with CLEAR_TOP brings back a running launcher activity instead of stacking a
        // new one. That activity then gets the intent through onNewIntent.
        launch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return launch;
    }

    /** The intent a button's click comes back with, on top of the button's own target. */
    public static Intent getBaseIntent(@NonNull Context context) {
        Intent launch = getLaunchingIntent(context);
        // Without a launcher activity, the click falls back to the button receiver.
        return launch != null ? launch : new Intent(context, NXPNotificationBroadcastReceiver.class);
    }

    public static Intent getBroadcastIntent(@NonNull Context context) {
        return new Intent(context, NXPNotificationBroadcastReceiver.class);
    }

    public static Intent getOpenAppIntent(@NonNull Context context, String url) {
        // A null url becomes an empty Uri instead of making Uri.parse throw.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url == null ? "" : url));
    }

    public static Intent getOpenWebIntent(@NonNull Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url == null ? "" : url));
        // BROWSABLE limits the targets to activities that accept links from a browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return intent;
    }

    /** A YouTube link opens as a link; any other video URL opens in a video player. */
    public static Intent getVideoIntent(@NonNull Context context, String url, NXPNotificationMessage.NXPNotificationVideoUrlType videoUrlType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (videoUrlType == NXPNotificationMessage.NXPNotificationVideoUrlType.Youtube) {
            // No MIME type is set, so any app that handles the link can take it.
            intent.setData(Uri.parse(url));
        } else {
            intent.setDataAndType(Uri.parse(url), "video/*");
        }
        // NEW_TASK lets this start from a non-activity context, such as a receiver.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static Bundle getNotificationBundle(Intent intent) {
        Bundle bundle = intent.getBundleExtra(EXTRA_NOTIFICATION_BUNDLE);
        // Reuses a bundle already on the intent, so message and button data can be added in either
        // order.
        return bundle != null ? bundle : new Bundle();
    }

    public static void setNotificationMessageBundleExtra(@NonNull Intent intent, NXPNotificationMessage message) {
        Bundle bundle = getNotificationBundle(intent);
        bundle.putParcelable(KEY_NOTIFICATION_MESSAGE, message);
        // Put back because a new bundle is not on the intent yet.
        intent.putExtra(EXTRA_NOTIFICATION_BUNDLE, bundle);
    }

    /** The button, its message and the notification to dismiss, as the button receiver reads them. */
    public static void setActionInformationBundleExtra(@NonNull Intent intent, NXPNotificationButtonInfo buttonInfo, NXPNotificationMessage message, int notificationId) {
        Bundle bundle = getNotificationBundle(intent);
        bundle.putParcelable(KEY_NOTIFICATION_MESSAGE, message);
        bundle.putParcelable(KEY_BUTTON_INFO, buttonInfo);
        intent.putExtra(EXTRA_NOTIFICATION_BUNDLE, bundle);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
    }

    /** What a click reports: the push id and message id, and whether the push came from the server. */
    public static void setClickInformationBundleExtra(@NonNull Intent intent, NXPNotificationMessage message, boolean isRemotePush) {
        // A fresh bundle each time, so any earlier click data on the intent is replaced.
        Bundle click = new Bundle();
        click.putString(NXPNotificationMessage.KEY_PUSH_ID, message.pushId);
        click.putString(NXPNotificationMessage.KEY_GOOGLE_MESSAGE_ID, message.messageId);
        click.putString(NXPNotificationMessage.KEY_META, message.metaString);
        click.putBoolean(KEY_IS_REMOTE_PUSH, isRemotePush);
        intent.putExtra(EXTRA_CLICK_INFORMATION, click);
    }

    /** The click data of an intent a notification opened, or null. */
    @Nullable
    public static Bundle getClickInformation(@Nullable Intent intent) {
        // Also null when the intent was not opened by a notification.
        return intent == null ? null : intent.getBundleExtra(EXTRA_CLICK_INFORMATION);
    }
}
