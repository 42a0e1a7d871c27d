/*
 * Keeps two counters in a private preferences file, one for notification ids starting at 2 and one
 * for pending-intent request codes starting at 1; each getter returns the stored value and writes
 * back that value plus one.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public class NXPNotificationSharedPreferenceUtils {
    private static final String NXP_NOTIFICATION_PREF_NAME = "nxp_notification_pref";
    private static final String KEY_NOTIFICATION_ID = "notification_id";
    private static final String KEY_REQUEST_CODE = "request_code";

    /**
     * Removing a counter key resets it, so its next get returns the default again.
     */
    public static void delete(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(NXP_NOTIFICATION_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * notification ID를 계속 1씩 증가시키면서 사용함
     */
    public static int getCurrentNotificationId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(NXP_NOTIFICATION_PREF_NAME, Context.MODE_PRIVATE);
        // The first call returns 2 and stores 3, so ids begin above NXPNotificationManager's
        // summary id of 1.
        int currentId = pref.getInt(KEY_NOTIFICATION_ID, 2);

        save(context, KEY_NOTIFICATION_ID, currentId + 1);

        return currentId;
    }

    /**
     * request code를 계속 1씩 증가시키면서 사용함
     */
    public static int getCurrentRequestCode(Context context) {
        SharedPreferences pref = context.getSharedPreferences(NXP_NOTIFICATION_PREF_NAME, Context.MODE_PRIVATE);
        // The first call returns 1 and stores 2.
        int currentCode = pref.getInt(KEY_REQUEST_CODE, 1);

        save(context, KEY_REQUEST_CODE, currentCode + 1);

        return currentCode;
    }

    /**
     * commit writes synchronously, so the next read sees the new value; an int past
     * Integer.MAX_VALUE wraps to a negative number.
     */
    public static void save(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(NXP_NOTIFICATION_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }
}
