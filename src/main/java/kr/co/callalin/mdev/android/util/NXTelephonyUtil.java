package kr.co.callalin.mdev.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.callalin.core.toylog.ToyLog;

/**
 * Reads the phone number and the network's country and operator codes from the telephony
 * service; each gives an empty string when the device can't tell.
 */
public class NXTelephonyUtil {
    /**
     * Needs READ_PHONE_STATE (up to Android 10) or READ_PHONE_NUMBERS; without it the number is
     * empty.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = telephonyManager == null ? null : telephonyManager.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            ToyLog.e("no permission to read the phone number. error:" + e.getMessage());
            return "";
        }
    }

    /** The first three digits of the network operator code. */
    public static String getMcc(Context context) {
        String operator = getNetworkOperator(context);
        return operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    /** The digits of the network operator code after the first three. */
    public static String getMnc(Context context) {
        String operator = getNetworkOperator(context);
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    private static String getNetworkOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager == null ? null : telephonyManager.getNetworkOperator();
        return operator == null ? "" : operator;
    }
}
