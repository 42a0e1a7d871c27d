/*
 * Runs a notification button's action as a scheduled job: it reads the message and button info as
 * JSON strings from the job extras, decodes them, and has NXPNotificationActionExecutor log the
 * click and then perform the action, all synchronously inside onStartJob.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.annotation.RequiresApi;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationActionInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationButtonInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

/**
 * JobService and JobParameters exist only from API 21.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NXPNotificationJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        PersistableBundle extras = jobParameters.getExtras();
        // Both extras hold JSON text that is decoded below into the message and button types.
        String messageBundle = extras.getString("NOTIFICATION_MESSAGE");
        String buttonBundle = extras.getString("BUTTON_INFO");
        NXPNotificationMessage message = null;
        NXPNotificationButtonInfo buttonInfo = null;
        // A decode failure is logged and leaves a null, so the job ends without any action.
        try {
            message = NXJsonUtil.fromObject(messageBundle, NXPNotificationMessage.class);
            buttonInfo = NXJsonUtil.fromObject(buttonBundle, NXPNotificationButtonInfo.class);
        } catch (Exception e) {
            ToyLog.e("Catch exception when getting parcelable extra. message is : " + e.getMessage());
        }

        if (message != null && buttonInfo != null && buttonInfo.actionInfo != null) {
            // A button with no defined action does nothing and sends no click log.
            if (buttonInfo.actionInfo.action == NXPNotificationActionInfo.Action.NotDefined) {
                return false;
            }
            NXPNotificationActionExecutor notificationActionExecutor =
                    new NXPNotificationActionExecutor(getApplicationContext());
            // The click is logged before the action runs.
            notificationActionExecutor.sendActionClickLog(message, buttonInfo);
            notificationActionExecutor.handleAction(message, buttonInfo);
        }

        // False tells the system the work is done, so it does not wait for jobFinished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False means a stopped job is not rescheduled.
        return false;
    }
}
