package kr.co.callalin.npaccount.auth.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.callalin.core.preference.NXToyCommonPreferenceController;

import java.util.UUID;

/**
 * Identifiers the OTP flows send: a new auth identifier for each authentication, and a device
 * identifier that stays the same for this installation.
 */
public class NXPIdentifierUtil {

    /**
     * A fresh random identifier, so each OTP authentication is told apart from the others.
     */
    @NonNull
    public static String generateOtpAuthIdentifier() {
        // A random UUID per call, so two authentications never share one in practice.
        return UUID.randomUUID().toString();
    }

    /**
     * The installation's stored uuid (which the toy requests send as the device's uuid as well),
     * the platform, its release and the device's name, colon-separated: the OTP device
     * registration sends the fourth field as the device name.
     */
    @NonNull
    public static String getOtpDeviceIdentifier(@NonNull Context context) {
        NXToyCommonPreferenceController pref = NXToyCommonPreferenceController.getInstance();
        // The same stored uuid each time for this installation, so the device identifier stays
        // stable across calls.
        String uuid = pref.getUUID();
        // A null uuid becomes empty, so the result then starts with a colon, as in
        // ":android:<release>:<model>".
        return (uuid == null ? "" : uuid) + ":android:" + android.os.Build.VERSION.RELEASE + ":" + android.os.Build.MODEL;
    }
}
