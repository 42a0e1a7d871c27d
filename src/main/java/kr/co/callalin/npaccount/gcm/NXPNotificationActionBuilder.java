/*
 * Builds the NotificationCompat action for one notification button, wrapping it in a PendingIntent
 * whose shape depends on the action type and API level. Upstream actions, and every action below
 * Android P, become a broadcast carrying the button and message extras for a receiver to handle.
 * Other actions on P and later become an activity PendingIntent: the target intent from
 * getActionIntent followed by a base intent with the same extras.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationActionInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationButtonInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

public class NXPNotificationActionBuilder {

    /**
     * requestCode should differ per button, because PendingIntents whose intents differ only in
     * extras count as the same one, and FLAG_UPDATE_CURRENT would overwrite an earlier button's
     * extras. Icon id 0 gives an action with no icon.
     */
    public static NotificationCompat.Action build(Context context, NXPNotificationButtonInfo buttonInfo, NXPNotificationMessage messageInfo, int notificationFlag, int requestCode) {

        if (buttonInfo.actionInfo.action == NXPNotificationActionInfo.Action.Upstream || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Intent broadcastIntent = NXPNotificationIntentBuilder.getBroadcastIntent(context);
            NXPNotificationIntentBuilder.setActionInformationBundleExtra(broadcastIntent, buttonInfo, messageInfo, notificationFlag);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, broadcastIntent, getPendingIntentFlag());
            return new NotificationCompat.Action.Builder(0, buttonInfo.name, pendingIntent).build();
        }

        Intent actionIntent = getActionIntent(context, buttonInfo, messageInfo);
        Intent broadcastIntent = NXPNotificationIntentBuilder.getBaseIntent(context);
        NXPNotificationIntentBuilder.setActionInformationBundleExtra(broadcastIntent, buttonInfo, messageInfo, notificationFlag);

        // getActivities starts the intents in array order with the last on top, so the base intent
        // carrying the action extras opens above the target activity.
        PendingIntent pendingIntent = PendingIntent.getActivities(context, requestCode, new Intent[]{actionIntent, broadcastIntent}, getPendingIntentFlag());
        return new NotificationCompat.Action.Builder(0, buttonInfo.name, pendingIntent).build();

    }

    /**
     * Returns null for any action not listed, such as Upstream, which build routes to the
     * broadcast path before calling this. DeepLink and AppLink build the same app-opening intent
     * from the URL. AppLaunch opens the launching activity and attaches the message and click
     * extras.
     */
    private static Intent getActionIntent(final Context context, final NXPNotificationButtonInfo buttonInfo, final NXPNotificationMessage messageInfo) {
        Intent actionIntent = null;

        switch (buttonInfo.actionInfo.action) {
            case DeepLink:
                actionIntent = NXPNotificationIntentBuilder.getOpenAppIntent(context, buttonInfo.actionInfo.url);
                actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case WebLink:
                actionIntent = NXPNotificationIntentBuilder.getOpenWebIntent(context, buttonInfo.actionInfo.url);
                actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case AppLink:
                actionIntent = NXPNotificationIntentBuilder.getOpenAppIntent(context, buttonInfo.actionInfo.url);
                actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case AppLaunch:
                actionIntent = NXPNotificationIntentBuilder.getLaunchingIntent(context);
                actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                NXPNotificationIntentBuilder.setNotificationMessageBundleExtra(actionIntent, messageInfo);
                NXPNotificationIntentBuilder.setClickInformationBundleExtra(actionIntent, messageInfo, true);
                break;
        }

        return actionIntent;
    }

    /**
     * From Android S every PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
     * only there.
     */
    private static int getPendingIntentFlag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            return PendingIntent.FLAG_UPDATE_CURRENT;
        }
    }
}
