/*
 * Schedules and cancels local push notifications through AlarmManager, driven by command intents
 * that the IntentService handles one at a time on its worker thread. onHandleIntent reads the
 * command extra, parses JSON notification data, optionally Base64-decodes its text, and hands each
 * item to dispatch. dispatch turns the requested time into an absolute calendar, saves the data
 * with GNPersistent, and sets an alarm whose broadcast targets NPNotification. Cancelling builds a
 * matching PendingIntent (same class, action and request code 0) so AlarmManager can find the
 * alarm, and keeps the stored record but clears its time.
 */
package kr.co.callalin.npaccount.push.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.store.internal.Utility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kr.co.callalin.mdev.android.push.local.GNPersistent;
import kr.co.callalin.mdev.android.push.local.NPNotification;
import kr.co.callalin.mdev.android.push.local.NPNotificationData;

@SuppressWarnings ( "deprecation" ) public class ToyLocalPushService extends IntentService {

    // Int extra selecting the command; when it is missing the default -1 matches no case, so the
    // intent is ignored.
    public static final String KEY_COMMAND = "command";

    public static final String KEY_NOTIFICATION_DATA = "notification_data";
    // When this boolean extra is true, title, message and meta of every parsed item are
    // Base64-decoded before dispatch.
    public static final String KEY_NOTIFICATION_BASE64_ENCODED = "notification_base64_encoded";
    public static final int DISPATCH_COMMAND = 0;

    public static final String KEY_NOTIFICIATON_DATA_LIST = "notification_data_list";
    public static final int DISPATCH_LIST_COMMAND = 1;

    public static final String KEY_NOTIFICATION_ID = "notification_id";
    public static final int CANCEL_COMMAND = 2;

    public static final String KEY_NOTIFICATION_IDS = "notification_ids";
    public static final int CANCEL_LIST_COMMAND = 3;

    public static final int CANCEL_ALL_COMMAND = 4;

    public ToyLocalPushService() {
        super("ToyLocalPushService");
    }

    // Runs even when no record is stored for the ID, so the alarm is still cancelled. A stored
    // record is kept with a null time rather than deleted, so getLocalNotifications still returns
    // it.
    private void internalCancel(Context context, int id) {
        NPNotificationData data = GNPersistent.get(context, id + "");

        if (data != null) {
            // 설정된 시간을 비운다.
            data.time = null;
            // 저장된 로컬 푸시를 업데이트한다.
            GNPersistent.safe(context, data);
        }

        Intent intent = new Intent(context, NPNotification.class);
        // Extras are ignored when intents are compared and the request code is always 0, so the
        // action is what keeps IDs apart: IDs 3 and 7 give actions "3" and "7" and two separate
        // alarms.
        intent.setAction(id + ""); // For trigger `filterEquals()` method of Intent.
        intent.putExtra("id", id);

        int flag;
        // Android 12 and later require a mutability flag on every PendingIntent, so FLAG_IMMUTABLE
        // is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){ // Android12 Mutable 변경
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
            flag = PendingIntent.FLAG_IMMUTABLE | flag;
        }else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // Must match the intent built in dispatch exactly, or AlarmManager will not find the alarm
        // to cancel.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, flag);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        try {
            alarmManager.cancel(pIntent);
            // Also invalidates the PendingIntent itself. Errors are only logged, so a failure for
            // one ID does not stop a caller such as cancelAll.
            pIntent.cancel();
        }
        catch (Exception e) {
            ToyLog.d("AlarmManager.cancel() or PendingIntent.cancel() error message : " + e.getMessage());
        }
    }


    /**
     * 로컬 푸시를 취소한다.
     *
     * @param id 취소할 notification ID
     */
    public void cancel(Context context, int id) {
        internalCancel(context, id);
    }

    /**
     * Cancel all local push notifications
     */
    public void cancelAll(Context context) {
        // Walks every stored record, including ones already cancelled, which only get their time
        // cleared again.
        SparseArray<NPNotificationData> datas = getLocalNotifications(context);

        for (int i = 0; i < datas.size(); ++i) {
            int keyAt = datas.keyAt(i);
            ToyLog.d("KeyAt " + keyAt);

            internalCancel(context, keyAt);
        }
    }

    @SuppressLint ( "MissingPermission" )
    public static void dispatch(Context context, NPNotificationData data) {
        Calendar calendar = Calendar.getInstance();

        // Type 1 is an offset from now. For example, at 10:58:30 an offset of 5 min 45 s gives
        // 11:04:15. The result is then stored as an absolute time of type 0, so a saved record
        // that is dispatched again is not shifted a second time.
        if (data.pushType == 1) {
            calendar.add(Calendar.YEAR, data.time.year);
            calendar.add(Calendar.MONTH, data.time.month);
            calendar.add(Calendar.DAY_OF_MONTH, data.time.day);
            calendar.add(Calendar.HOUR_OF_DAY, data.time.hour);
            calendar.add(Calendar.MINUTE, data.time.minute);
            calendar.add(Calendar.SECOND, data.time.sec);

            //기본 시간 설계 방식으로 변경하기 위해 재조정
            data.pushType = 0;
            data.time.year = calendar.get(Calendar.YEAR);
            // Calendar months are zero-based, while the stored month is 1-based, so 1 is added
            // here and subtracted in the type 0 branch.
            data.time.month = calendar.get(Calendar.MONTH) + 1;
            data.time.day = calendar.get(Calendar.DAY_OF_MONTH);
            data.time.hour = calendar.get(Calendar.HOUR_OF_DAY);
            data.time.minute = calendar.get(Calendar.MINUTE);
            data.time.sec = calendar.get(Calendar.SECOND);
        }
        else if (data.pushType == 0) {
            calendar.set(Calendar.YEAR, data.time.year);
            calendar.set(Calendar.MONTH, data.time.month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, data.time.day);
            calendar.set(Calendar.HOUR_OF_DAY, data.time.hour);
            calendar.set(Calendar.MINUTE, data.time.minute);
            calendar.set(Calendar.SECOND, data.time.sec);
        }
        else if (data.pushType == 2) {
            calendar.add(Calendar.SECOND, 5);
        }

        ToyLog.d("dispatch alarm regist calendar = " + calendar);

        // The record is saved before the alarm is set, so it is stored even when scheduling fails.
        GNPersistent.safe(context, data);

        Intent intent = new Intent(context, NPNotification.class);
        intent.setAction(data.notificationID + ""); // For trigger `filterEquals()` method of Intent.
        intent.putExtra("id", data.notificationID);
        String userId = NXToySessionManager.getInstance().getSession().getUserId();
        // An empty user ID sends 0.
        intent.putExtra("npsn", NXStringUtil.isNotEmpty(userId) ? Long.parseLong(userId) : 0L);

        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){ // Android12 Mutable 변경
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
            flag = PendingIntent.FLAG_IMMUTABLE | flag;
        }else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // Because the request code is 0 and the action is the ID, dispatching the same ID again
        // replaces its earlier alarm instead of adding a second one.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, flag);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                //12.0 이상에서는 정확한 알람 예약 권한이 있을 때만 setExactAndAllowWhileIdle 을 사용한다.
                if (alarmManager.canScheduleExactAlarms()) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This call is used so the alarm fires even while the device is in Doze.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KitKat on, set() is inexact, so setExact is needed for on-time delivery.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
            }
        }catch (Exception ex){
            // Scheduling errors are only logged; the record saved above stays stored.
            ToyLog.d("AlarmManager.set() failed. error message : " + ex.getMessage());
        }
    }

    // Keys are notification IDs; cancelAll passes them straight to internalCancel.
    static public SparseArray<NPNotificationData> getLocalNotifications(Context context) {
        return GNPersistent.getAll(context);
    }

    // Deletes stored records only; alarms that were already scheduled are not cancelled here.
    @Deprecated static public void clearLocalNotifications(Context context) {
        GNPersistent.deleteAll(context);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }

        int command = intent.getIntExtra(KEY_COMMAND, -1);

        switch (command) {
            case DISPATCH_COMMAND:
                NPNotificationData notificationData = null;

                try {
                    // A parse error logs and ends handling. A missing extra that yields null also
                    // ends below.
                    notificationData = NXJsonUtil.fromObject(intent.getStringExtra(KEY_NOTIFICATION_DATA), NPNotificationData.class);
                }
                catch (Exception e) {
                    ToyLog.d("Failed to parse local push notification data : " + e.toString());
                    e.printStackTrace();

                    return;
                }

                if (notificationData == null) {
                    return;
                }

                // Decoding runs after parsing, so the JSON itself carries the encoded strings.
                boolean isEncoded = intent.getBooleanExtra(KEY_NOTIFICATION_BASE64_ENCODED, false);
                if (isEncoded) {
                    notificationData.title = Utility.base64DecodeStr(notificationData.title);
                    notificationData.message = Utility.base64DecodeStr(notificationData.message);
                    notificationData.meta = Utility.base64DecodeStr(notificationData.meta);
                }

                dispatch(getApplicationContext(), notificationData);

                break;

            case DISPATCH_LIST_COMMAND:
                List<NPNotificationData> notificationDataList = null;

                try {
                    // A TypeToken keeps the element type, which erasure would otherwise lose, so
                    // Gson builds NPNotificationData items.
                    Type notificationDataListType = new TypeToken<ArrayList<NPNotificationData>>() {}.getType();
                    notificationDataList = NXJsonUtil.fromObject(intent.getStringExtra(KEY_NOTIFICIATON_DATA_LIST), notificationDataListType);
                }
                catch (Exception e) {
                    ToyLog.d("Failed to parse local push notification data list : " + e.toString());
                    e.printStackTrace();

                    return;
                }

                if (notificationDataList == null) {
                    return;
                }

                boolean isListEncoded = intent.getBooleanExtra(KEY_NOTIFICATION_BASE64_ENCODED, false);
                // One flag applies to the whole list. Items are decoded and dispatched in list
                // order, and a parse failure above drops the entire list.
                for (NPNotificationData notificationDataItem : notificationDataList) {
                    if (isListEncoded) {
                        notificationDataItem.title = Utility.base64DecodeStr(notificationDataItem.title);
                        notificationDataItem.message = Utility.base64DecodeStr(notificationDataItem.message);
                        notificationDataItem.meta = Utility.base64DecodeStr(notificationDataItem.meta);
                    }

                    dispatch(getApplicationContext(), notificationDataItem);
                }

                break;

            case CANCEL_COMMAND:
                // A missing ID becomes -1, which still goes through internalCancel.
                cancel(getApplicationContext(), intent.getIntExtra(KEY_NOTIFICATION_ID, -1));
                break;

            case CANCEL_LIST_COMMAND:
                int[] ids = intent.getIntArrayExtra(KEY_NOTIFICATION_IDS);
                for (int id : ids) {
                    cancel(getApplicationContext(), id);
                }

                break;

            case CANCEL_ALL_COMMAND:
                cancelAll(getApplicationContext());

                break;
        }
    }
}
