/*
 * Handles the broadcast sent when a broadcast-path notification button is tapped: it dismisses the
 * notification and hands the action to a background component. It unpacks the message and button
 * Parcelables from the bundle extra and cancels the notification by its id. On Android O and later
 * it schedules NXPNotificationJobService with both objects as JSON; below O it starts
 * NXPNotificationService with the Parcelables. If either object cannot be read, only the cancel
 * step runs.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationButtonInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

public class NXPNotificationBroadcastReceiver extends BroadcastReceiver {

    /**
     * Returns false for a null or empty name and for any exception from Class.forName, so
     * onReceive stops quietly when a service class is absent.
     */
    private boolean isClassExist(String className) {
        if (NXStringUtil.isNullOrEmpty(className)) {
            return false;
        }

        try {
            Class.forName(className);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            return;
        }

        NXPNotificationButtonInfo buttonInfo = null;
        NXPNotificationMessage messageInfo = null;
        int notificationFlag = -1;

        try {
            // Custom Parcelable extras need the app's class loader to unparcel. Any failure here,
            // including a missing bundle, is logged and leaves the defaults in place.
            intent.setExtrasClassLoader(context.getClassLoader());

            notificationFlag = intent.getIntExtra("TOY_NOTIFICATION_ID", -1);
            Bundle toyNotificationBundleExtra = intent.getBundleExtra("toy_notification_bundle_extra");
            messageInfo = toyNotificationBundleExtra.getParcelable("NOTIFICATION_MESSAGE");
            buttonInfo = toyNotificationBundleExtra.getParcelable("BUTTON_INFO");
        } catch (Exception e) {
            ToyLog.e("Catch exception when getting parcelable extra. message is : " + e.getMessage());
        }

        // The -1 default means an intent with no id cancels nothing.
        if (notificationFlag > 0) {
            NXPNotificationManager.getInstance().cancel(context, notificationFlag);
        }

        if (messageInfo != null && buttonInfo != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!isClassExist("kr.co.callalin.npaccount.gcm.NXPNotificationJobService")) {
                    return;
                }

                ComponentName serviceName = new ComponentName(context, NXPNotificationJobService.class);
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // PersistableBundle holds only simple types, so both objects travel as JSON
                // strings for the job service to rebuild.
                String messageString = NXJsonUtil.toJsonString(messageInfo);
                String buttonInfoString = NXJsonUtil.toJsonString(buttonInfo);

                PersistableBundle extras = new PersistableBundle();
                extras.putString("NOTIFICATION_MESSAGE", messageString);
                extras.putString("BUTTON_INFO", buttonInfoString);

                // A zero override deadline lets the job run without waiting on other constraints.
                // The fixed job id means a new tap replaces a pending job with the same id.
                jobScheduler.schedule(new JobInfo.Builder(18322, serviceName)
                        .setOverrideDeadline(0)
                        .setExtras(extras)
                        .build());
            } else {
                if (!isClassExist("kr.co.callalin.npaccount.gcm.NXPNotificationService")) {
                    return;
                }

                Intent notificationServiceIntent = new Intent(context, NXPNotificationService.class);
                notificationServiceIntent.setExtrasClassLoader(context.getClassLoader());
                notificationServiceIntent.putExtra("BUTTON_INFO", buttonInfo);
                notificationServiceIntent.putExtra("NOTIFICATION_MESSAGE", messageInfo);
                // Below O a receiver may start a service directly; later versions restrict
                // background service starts, which is why the job path is used there.
                context.startService(notificationServiceIntent);
            }
        }
    }
}
