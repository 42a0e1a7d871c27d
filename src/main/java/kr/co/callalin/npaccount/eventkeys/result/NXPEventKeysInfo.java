/*
 * Holds one event-keys entry; each static string holds the name of the instance field it precedes,
 * for lookups by key name.
 */
package kr.co.callalin.npaccount.eventkeys.result;

import com.callalin.core.requestpostman.result.NXClassInfo;

public class NXPEventKeysInfo extends NXClassInfo {
    public String title;

    public static String FirebaseAnalyticsKey = "fAKey";
    public String fAKey;

    public static String NXLogKey = "nxLogKey";
    public String nxLogKey;
    public static String AdjustKey = "adjustKey";
    public String adjustKey;
}
