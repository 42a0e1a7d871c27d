/*
 * Builds the notifications shown during patch downloads: a bare one, plus progress, completed,
 * failed and push notifications. Each starts from a shared base with the app name as title, the
 * app icon as large icon and, on Android O and later, a fixed channel id. All but the bare one
 * attach a PendingIntent that opens the app's launcher activity. That intent carries a Bundle of
 * source type, body and subject under one extra key.
 */
package com.callalin.pub.bar;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

public class NotificationHelper {

    /**
     * Set as the channel only on Android O and later; this class does not create the channel.
     */
    private final String channelId = "patch_notification_channel";
    /**
     * Key under which the click Bundle is stored in the launch intent.
     */
    private final String extraKey = "nxpatcher_local_push_click_event_extra";
    /**
     * Request code for every PendingIntent built here. With FLAG_UPDATE_CURRENT, a newer
     * notification's extras replace those of an earlier one.
     */
    private final int notificationId = 18324;
    private final String title;

    /**
     * The app name is read once; without a context the title is empty.
     */
    public NotificationHelper(Context context) {
        this.title = context != null ? AppUtils.getAppName(context) : "";
    }

    private NotificationCompat.Builder buildBaseNotification(@NonNull Context context) {
        // The empty channel id is replaced on O and later, where a channel is required.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }
        builder.setContentTitle(title);
        builder.setLargeIcon(loadLargeIcon(context));

        return builder;
    }

    private PendingIntent buildContentIntent(@NonNull Context context, String body) {
        Intent contentIntent = buildLaunchIntent(context);
        if (contentIntent != null) {
            Bundle bundle = new Bundle();
            bundle.putString("pushsourcetype", "nxpatcher");
            bundle.putString("body", body);
            bundle.putString("subject", title);
            contentIntent.putExtra(extraKey, bundle);
            // Android 12 and later require an explicit mutability flag, so FLAG_IMMUTABLE is added
            // there.
            return PendingIntent.getActivity(context, notificationId, contentIntent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return null;
    }

    private Intent buildLaunchIntent(@NonNull Context context) {
        Intent intent = null;
        try {
            // The package may have no launcher activity, in which case no intent is built.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent != null) {
                ComponentName cn = launchIntent.getComponent();
                // Builds an explicit intent to the launcher's class, which must load in this
                // process. If it cannot, no intent is built and the notification has no tap
                // action.
                intent = new Intent(context, Class.forName(cn.getClassName()));
            }
        } catch (ClassNotFoundException e) {
            // ignore error
        }
        return intent;
    }

    private Bitmap loadLargeIcon(@NonNull Context context) {
        // Loads the icon declared for the application.
        Drawable drawable = context.getResources().getDrawable(context.getApplicationInfo().icon);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Other drawables, such as vector or adaptive icons, are drawn onto a new bitmap of their
        // intrinsic size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * A bare notification with title and icons only: the system refuses one without a small icon.
     */
    public Notification buildNotification(@NonNull Context context) {
        NotificationCompat.Builder builder = buildBaseNotification(context);
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        return builder.build();
    }

    /**
     * Dismissed on tap, with the done icon and the default notification sound. An empty message
     * leaves no content text.
     */
    public Notification buildCompletedNotification(@NonNull Context context, @NonNull String message) {
        NotificationCompat.Builder builder = buildBaseNotification(context);
        if (!TextUtils.isEmpty(message)) {
            builder.setContentText(message);
        }
        builder.setAutoCancel(true);
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        PendingIntent contentIntent = buildContentIntent(context, message);
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }

        return builder.build();
    }

    /**
     * Same as the completed notification, but with the error icon and no sound.
     */
    public Notification buildFailedNotification(@NonNull Context context, @NonNull String message) {
        NotificationCompat.Builder builder = buildBaseNotification(context);
        if (!TextUtils.isEmpty(message)) {
            builder.setContentText(message);
        }
        builder.setAutoCancel(true);
        builder.setSmallIcon(android.R.drawable.stat_notify_error);
        PendingIntent contentIntent = buildContentIntent(context, message);
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }

        return builder.build();
    }

    /**
     * Neither auto-cancelled nor given a sound. setProgress takes max first, so progress 30 with
     * max 120 shows a quarter-filled bar. The tap Bundle carries body, not statusSummary.
     */
    public Notification buildProgressNotification(@NonNull Context context, @NonNull String statusSummary, @NonNull String body, int progress, int max) {
        NotificationCompat.Builder builder = buildBaseNotification(context);
        if (!TextUtils.isEmpty(statusSummary)) {
            builder.setContentText(statusSummary);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setProgress(max, progress, false);
        PendingIntent contentIntent = buildContentIntent(context, body);
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }

        return builder.build();
    }

    /**
     * Built with the same settings as the completed notification.
     */
    public Notification buildPushNotification(@NonNull Context context, @NonNull String message) {
        NotificationCompat.Builder builder = buildBaseNotification(context);
        if (!TextUtils.isEmpty(message)) {
            builder.setContentText(message);
        }
        builder.setAutoCancel(true);
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        PendingIntent contentIntent = buildContentIntent(context, message);
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }

        return builder.build();
    }
}
