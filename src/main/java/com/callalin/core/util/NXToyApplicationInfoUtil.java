/*
 * Reads configuration from the host app's manifest meta-data: a dot-separated service key holding
 * the service, client, game and optional analytics IDs, plus flags, sign-in IDs, notification
 * settings and log-filter resource IDs. Every getter fetches ApplicationInfo again through
 * getApplicationInfo with GET_META_DATA, so nothing is cached and each call repeats the lookup.
 * The IDs come from the service key through getValueOfServiceKeyAtIndex, which throws on a
 * malformed key. getServiceID alone falls back to the NPAServiceID entry.
 */
package com.callalin.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.callalin.core.toylog.ToyLog;

public class NXToyApplicationInfoUtil {
    /**
     * Manifest meta-data name for the service key, which getServiceKey reads with "" as its
     * default.
     */
    private final static String TOY_SERVICE_KEY = "com.callalin.platform.ServiceKey";

    /**
     * Positions within the dot-split service key. The analytics index is private and is read only
     * by getAnalyticsServiceID, which accepts a key that lacks that fourth part.
     */
    public final static int INDEX_OF_SERVICE_ID = 0;
    public final static int INDEX_OF_CLIENT_ID = 1;
    public final static int INDEX_OF_GAME_ID = 2;
    private final static int INDEX_OF_ANALYTICS_SERVICE_ID = 3;


    /**
     * Any lookup failure is rethrown as an unchecked IllegalArgumentException that carries the
     * original exception text, so callers need no try block.
     */
    private static ApplicationInfo getApplicationInfo(Context context) {

        try {
            return context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (Exception exception) {
            throw new IllegalArgumentException("Package not found. exception : " + exception.toString());
        }
    }

    public static String getServiceKey(Context context) {
        return getApplicationInfo(context).metaData.getString(TOY_SERVICE_KEY, "");
    }

    //ServiceKey가 없을 경우 NPAServiceID에서 "NPA_" 접두어를 제거하여 serviceId로 사용한다.
    public static String getServiceID(Context context){
        // The service key takes priority, and a null or blank value for both entries throws. The
        // fallback's replace removes every "NPA_", not only a leading one, so "NPA_1003" gives
        // "1003".
        String serviceKey = NXToyApplicationInfoUtil.getServiceKey(context);
        String npaServiceIdWithPrefix = getApplicationInfo(context).metaData.getString("NPAServiceID");
        if(NXStringUtil.isNull(serviceKey) && NXStringUtil.isNull(npaServiceIdWithPrefix)){
            throw new IllegalArgumentException("Check the 'com.callalin.platform.ServiceKey' or 'NPAServiceID' meta-data in AndroidManifest.xml. " +
                    "com.callalin.platform.ServiceKey" + " format ex) 2003.NDg1MaY5dDUz.toy , " + "NPAServiceID" + " format ex) NPA_1003");
        }

        if(NXStringUtil.isNull(serviceKey)){
            return npaServiceIdWithPrefix.replace("NPA_", "");
        }

        return getValueOfServiceKeyAtIndex(serviceKey, INDEX_OF_SERVICE_ID);
    }

    /**
     * Returns "" rather than throwing when there is no service key. A key with fewer than three
     * parts, or with an empty second part, still throws through getValueOfServiceKeyAtIndex.
     */
    public static String getClientID(Context context){
        String serviceKey = getServiceKey(context);
        if(NXStringUtil.isNull(serviceKey)){
            ToyLog.d("ClientID of ServiceKey not included");
            return "";
        }

        return getValueOfServiceKeyAtIndex(serviceKey, INDEX_OF_CLIENT_ID);
    }

    /**
     * Follows the same rules as getClientID but uses the third part, so "2003.NDg1MaY5dDUz.toy"
     * gives "toy".
     */
    public static String getGameID(Context context){
        String serviceKey = getServiceKey(context);
        if(NXStringUtil.isNull(serviceKey)){
            ToyLog.d("GameID of ServiceKey not included");
            return "";
        }
        return getValueOfServiceKeyAtIndex(serviceKey, INDEX_OF_GAME_ID);
    }

    public static String getAnalyticsServiceID(Context context){
        // Bundle.get returns null for a missing key, and String.valueOf turns that into "null", so
        // an absent entry returns "" right away. A numeric manifest value is stored as an Integer
        // and becomes its digits here.
        String analyticsServiceID = String.valueOf(getApplicationInfo(context).metaData.get("com.callalin.platform.AnalyticsServiceID"));

        if("null".equals(analyticsServiceID)) {
            ToyLog.d("Meta-data " + "'com.callalin.platform.AnalyticsServiceID'" + " is not included in AndroidManifest.xml");
            return "";
        }

        // Reached only when the entry exists but is blank. The ID is then taken from the fourth
        // service-key part, which must be present, non-blank and all digits, so "2003.abc.toy.77"
        // gives "77".
        if (NXStringUtil.isNull(analyticsServiceID)) {

            String serviceKey = getServiceKey(context);
            if(NXStringUtil.isNull(serviceKey)){
                ToyLog.d("ServiceKey not included");
                return "";
            }

            // split drops trailing empty strings, so "1.2.3." has only three parts and fails the
            // length check.
            String[] splitServiceKeys = serviceKey.split("\\.");
            if(splitServiceKeys.length < 4){
                ToyLog.d("AnalyticsID not included in ServiceKey.");
                return "";
            }

            analyticsServiceID = splitServiceKeys[INDEX_OF_ANALYTICS_SERVICE_ID];
            if(NXStringUtil.isNull(analyticsServiceID)){
                ToyLog.d("AnalyticsID not included in ServiceKey.");
                return "";
            }

            if(!NXStringUtil.isDecimal(analyticsServiceID)) {
                ToyLog.d("AnalyticsID is not numeric");
                return "";
            }
        }

        if(NXStringUtil.isNull(analyticsServiceID)) {
            ToyLog.d("Meta-data " + "'com.callalin.platform.AnalyticsServiceID'" + " is empty.");
            return "";
        }

        return analyticsServiceID;
    }

    /**
     * Because isNull is used, a whitespace-only host is also logged and returned as "".
     */
    public static String getAnalyticsRegionHost(Context context) {
        String region = getApplicationInfo(context).metaData.getString("com.callalin.platform.AnalyticsRegionHost");
        if (NXStringUtil.isNull(region)) {
            ToyLog.d("Analytics region host not included");
            return  "";
        }
        return region;
    }

    /**
     * Splits on literal dots. Fewer than three parts throws, as does a blank part at the requested
     * index; for example, "1..3" fails for index 1. Trailing empty parts are dropped by split, so
     * "1.2.." has two parts and throws.
     */
    public static String getValueOfServiceKeyAtIndex(String manifestServiceKey, int index){
        //format ex) 2003.NDg1MaY5dDUz.toy
        String[] splitKeys = manifestServiceKey.split("\\.");
        if(splitKeys.length < 3){
            throw new IllegalArgumentException("Check the " + "'" + "com.callalin.platform.ServiceKey" + "'" + " meta-data in AndroidManifest.xml. " +
                    "format ex) 2003.NDg1MaY5dDUz.toy");
        }

        if(NXStringUtil.isNull(splitKeys[index])){
            throw new IllegalArgumentException("Check the " + "'" + "com.callalin.platform.ServiceKey" + "'" + " meta-data in AndroidManifest.xml. " +
                    "format ex) 2003.NDg1MaY5dDUz.toy");
        }

        return splitKeys[index];
    }


    /**
     * Defaults to true when the entry is absent, unlike the other boolean flags here, which
     * default to false.
     */
    public static boolean getNexonAccountWithdrawalEnabled(Context context){
        return getApplicationInfo(context).metaData.getBoolean("DeleteNexonAccountEnabled", true);
    }

    public static boolean isChangeUserDataAlertSkip(Context context) {
        return getApplicationInfo(context).metaData.getBoolean("changeUserDataAlertSkip", false);
    }

    public static boolean getLogoutPopupEnabled(Context context) {
        return getApplicationInfo(context).metaData.getBoolean("EnableLogoutPopup", false);
    }

    public static boolean getLoginHistoryButtonRightAlignEnabled(Context context) {
        return getApplicationInfo(context).metaData.getBoolean("DisplayLoginHistoryButtonOnRight", false);
    }

    /**
     * The sign-in and store string getters use Bundle.getString with a default, so an absent or
     * non-string entry returns "".
     */
    public static String getGoogleWebClientId(Context context) {
        return getApplicationInfo(context).metaData.getString("com.google.oauth.server_web_client_id", "");
    }

    public static String getGoogleClientId(Context context) {
        return getApplicationInfo(context).metaData.getString("GOOGLE_OAUTH_CLIENT_ID", "");
    }

    public static String getGoogleRedirectUrl(Context context) {
        return getApplicationInfo(context).metaData.getString("GOOGLE_OAUTH_REDIRECT_URL", "");
    }

    public static String getGoogleGameAppId(Context context) {
        return getApplicationInfo(context).metaData.getString("com.google.android.gms.games.APP_ID", "");
    }

    public static String[] getNxLogFieldFilterTypeMasking(Context context) {
        // The entry holds a string-array resource ID, such as one set with android:resource.
        // getInt returns 0 when the entry is absent, and 0 yields null instead of an array. The
        // hashing and exclude variants below follow the same rule.
        int type = getApplicationInfo(context).metaData.getInt("NxLogFieldFilterTypeMasking");

        if(type == 0) {
            return null;
        }

        return context.getResources().getStringArray(type);
    }

    public static String[] getNxLogFieldFilterTypeHashing(Context context) {
        int type = getApplicationInfo(context).metaData.getInt("NxLogFieldFilterTypeHashing");

        if(type == 0) {
            return null;
        }

        return context.getResources().getStringArray(type);
    }

    public static String[] getNxLogFieldFilterTypeExclude(Context context) {
        int type = getApplicationInfo(context).metaData.getInt("NxLogFieldFilterTypeExclude");

        if(type == 0) {
            return null;
        }

        return context.getResources().getStringArray(type);
    }

    public static boolean getWebViewTimerEnabled(Context context){
        return getApplicationInfo(context).metaData.getBoolean("WebViewTimerEnabled", false);
    }

    public static int getNotificationColor(Context context) {
        // Both notification int getters return 0 when their entry is absent.
        return getApplicationInfo(context).metaData.getInt("com.callalin.nxgcmnoti.color", 0);
    }

    public static int getNotificationIconResource(Context context) {
        return getApplicationInfo(context).metaData.getInt("com.callalin.nxgcmnoti.icon", 0);
    }

    public static String getNotificationGroupSummary(Context context) {
        return getApplicationInfo(context).metaData.getString("com.callalin.nxgcmnoti.summary", "");
    }

    public static boolean getNexonSessionConnect(Context context) {
        return getApplicationInfo(context).metaData.getBoolean("NexonSessionConnect", false);
    }

    public static boolean getGuestLoginAlertEnabled(Context context){
        return getApplicationInfo(context).metaData.getBoolean("NPAccountGuestLoginAlert", false);
    }

    public static boolean getNexonEventKeysDebugMode(Context context) {
        return getApplicationInfo(context).metaData.getBoolean("NexonEventKeysDebugMode", false);
    }

    public static boolean canSnsConnectWithGuest(Context context){
        // Only the exact string "enable" turns this on; "true" or "Enable" gives false.
        return "enable".equals(getApplicationInfo(context).metaData.getString("snsConnectWithGuest", ""));
    }

    public static
    @NonNull
    String getStoreType(Context context){
        return getApplicationInfo(context).metaData.getString("com.callalin.platform.store.type", "");
    }

    public static
    @NonNull
    String getLineLoginChannelId(Context context){
        return getApplicationInfo(context).metaData.getString("LINE_LOGIN_CHANNEL_ID", "");
    }

    // amazon
    public static
    @NonNull
    String getAmazonApiKey(Context context){
        return getApplicationInfo(context).metaData.getString("AmazonAPIKey", "");
    }

    public static
    @NonNull
    String getAmazonClientId(Context context){
        return getApplicationInfo(context).metaData.getString("AmazonClientId", "");
    }

    public static
    @NonNull
    String getAmazonGameId(Context context){
        return getApplicationInfo(context).metaData.getString("AmazonGameId", "");
    }


    @Deprecated
    public static boolean isCrashlyticsEnabled(Context context) {
        // Logs only when the flag is true; a false or absent entry returns without logging.
        boolean enabled = getApplicationInfo(context).metaData.getBoolean("enableFirebaseCrashlytics", false);
        if (enabled)
            ToyLog.i("enableFirebaseCrashlytics : true");
        return enabled;
    }

    public static boolean isFirebaseEnabled(Context context) {
        return getApplicationInfo(context).metaData.getBoolean("enableFirebase", false);
    }
}
