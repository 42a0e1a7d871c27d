/*
 * Runs a notification button's action from an Intent on the IntentService worker thread: it reads
 * the message and button info as Parcelable extras, skips buttons with no defined action, and has
 * NXPNotificationActionExecutor log the click and then perform the action.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationActionInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationButtonInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

public class NXPNotificationService extends IntentService {

    /**
     * Android creates services through a public no-argument constructor; the name given here
     * labels the worker thread.
     */
    public NXPNotificationService() {
        super("NXPNotificationService");
    }

    public NXPNotificationService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }

        NXPNotificationMessage message = null;
        NXPNotificationButtonInfo buttonInfo = null;

        try {
            // A failure while reading the extras is logged and leaves nulls, so nothing runs.
            message = intent.getParcelableExtra("NOTIFICATION_MESSAGE");
            buttonInfo = intent.getParcelableExtra("BUTTON_INFO");
        } catch (Exception e) {
            ToyLog.e("Catch exception when getting parcelable extra. message is : " + e.getMessage());
        }

        if (message != null && buttonInfo != null && buttonInfo.actionInfo != null) {
            // A button whose action is NotDefined is ignored without sending a click log.
            if (buttonInfo.actionInfo.action == NXPNotificationActionInfo.Action.NotDefined) {
                return;
            }
            NXPNotificationActionExecutor notificationActionExecutor =
                    new NXPNotificationActionExecutor(getApplicationContext());
            // The click is logged before the action is executed.
            notificationActionExecutor.sendActionClickLog(message, buttonInfo);
            notificationActionExecutor.handleAction(message, buttonInfo);
        }
    }
}
