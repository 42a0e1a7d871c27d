/*
 * Supplies the default application configuration. Most getters read a value through
 * NXToyApplicationInfoUtil, passing the inherited getApplicationContext(). Server URLs, the Boara
 * key and sender prefix, the tag and the store debug flag are fixed in code instead. getServerURL
 * maps each server type to one of the URL constants, and getCompanyName chooses between a fixed
 * name and a string resource based on the service id. The reading getters call the utility on
 * every invocation and keep no copy in this class.
 */
package com.callalin.core.android;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.locale.NXPStringResourceReader;
import com.callalin.core.util.NXToyApplicationInfoUtil;

public class NXPDefaultApplicationConfig extends NXPApplicationConfig {

    /**
     * Each URL constant is returned by getServerURL for exactly one server type; this one serves
     * BoaraServer.
     */
    public static final String BOARA_SERVER_URL = "https://messaging.example";
    public static final String BOLT_SERVER_URL = "https://core.example";
    public static final String PUSH_SERVER_URL = "https://notify.example";
    public static final String PAGE_SERVER_URL = "https://pages.example";
    public static final String STORE_SERVER_URL = "https://billing.example";
    public static final String WEBSHOP_SERVER_URL = "https://webstore.example";
    public static final String COMMUNITY_SERVER_URL = "https://community.example";
    public static final String ARENA_SERVER_URL = "https://arena.example";
    public static final String NEXON_JAPAN_SERVER_URL = "https://jp-login.example";
    public static final String GAME_STAMP_SERVER_URL = "https://gamelog.example";
    public static final String NEXON_CUSTOMER_CENTER_URL = "https://help.example";
    public static final String INSIGN_SERVER_URL = "https://login.example";
    public static final String TRUSTED_DEVICE_URL = "https://device-trust.example";

    /**
     * Returned unchanged by getBoaraSenderIdPrefix.
     */
    public static final String BOARA_SENDER_ID_PREFIX = "commlive";
    /**
     * Returned unchanged by getBoaraApiKey; unlike most settings here, it is not fetched through
     * NXToyApplicationInfoUtil.
     */
    public static final String BOARA_API_KEY = "YOUR_BOARA_API_KEY";

    /**
     * Returned for BatchNotice, the last mapped case in getServerURL.
     */
    public static final String BATCH_NOTICE_URL = "https://notice.example";

    /**
     * The context interface goes to the superclass, and every getter that needs a context reaches
     * it through the inherited getApplicationContext().
     */
    public NXPDefaultApplicationConfig(@NonNull NXPContextInterface contextInterface) {
        super(contextInterface);
    }

    @NonNull
    @Override
    public String getClientId() {
        // Read through the utility on each call rather than cached in this class.
        return NXToyApplicationInfoUtil.getClientID(getApplicationContext());
    }

    @NonNull
    @Override
    public String getCompanyName(NXPStringResourceReader resourceReader, int resId) {
        // The service id is read once, so all four comparisons use the same value. Because equals
        // is called on the literal, a null id falls through to the resource lookup instead of
        // throwing.
        String serviceId = getServiceId();
        if ("2037".equals(serviceId)
                || "2038".equals(serviceId)
                || "2039".equals(serviceId)
                || "2127".equals(serviceId)) {
            // Example: a service id of "2127" returns this fixed name, and the resource reader is
            // never called.
            return "Sample Studio";
        } else {
            // Example: a service id of "1000" matches none of the four, so the string that resId
            // resolves to through the reader is returned.
            return resourceReader.getString(resId);
        }
    }

    @Override
    public boolean getCrashlyticsEnabled() {
        return NXToyApplicationInfoUtil.isCrashlyticsEnabled(getApplicationContext());
    }

    @Override
    public boolean getFirebaseEnabled() {
        return NXToyApplicationInfoUtil.isFirebaseEnabled(getApplicationContext());
    }

    @Override
    public boolean getGuestLoginAlertEnabled() {
        return NXToyApplicationInfoUtil.getGuestLoginAlertEnabled(getApplicationContext());
    }

    @NonNull
    @Override
    public String getLineLoginChannelId() {
        return NXToyApplicationInfoUtil.getLineLoginChannelId(getApplicationContext());
    }

    @Override
    public boolean getLoginHistoryButtonRightAlignEnabled() {
        return NXToyApplicationInfoUtil.getLoginHistoryButtonRightAlignEnabled(getApplicationContext());
    }

    @Override
    public boolean getLogoutPopupEnabled() {
        return NXToyApplicationInfoUtil.getLogoutPopupEnabled(getApplicationContext());
    }

    @Override
    public boolean getNexonAccountWithdrawalEnabled() {
        return NXToyApplicationInfoUtil.getNexonAccountWithdrawalEnabled(getApplicationContext());
    }

    @Nullable
    @Override
    public Object getTag() {
        // No tag is attached in the default configuration, so callers must handle null.
        return null;
    }

    @Override
    public int getNotificationColor() {
        return NXToyApplicationInfoUtil.getNotificationColor(getApplicationContext());
    }

    @Override
    public String getNotificationGroupSummary() {
        return NXToyApplicationInfoUtil.getNotificationGroupSummary(getApplicationContext());
    }

    @Override
    public int getNotificationIconResource() {
        return NXToyApplicationInfoUtil.getNotificationIconResource(getApplicationContext());
    }

    @NonNull
    @Override
    public String getServerURL(@NonNull NXPApplicationConfigInterface.ServerType type) {
        // Each listed server type maps to exactly one URL constant. Any type not listed reaches
        // the default branch and gets an empty string rather than an exception.
        return switch (type) {
            case Bolt -> BOLT_SERVER_URL;
            case Push -> PUSH_SERVER_URL;
            case Store -> STORE_SERVER_URL;
            case Page -> PAGE_SERVER_URL;
            case WebShop -> WEBSHOP_SERVER_URL;
            case Community -> COMMUNITY_SERVER_URL;
            case Arena -> ARENA_SERVER_URL;
            case NexonJapan -> NEXON_JAPAN_SERVER_URL;
            case GameStamp -> GAME_STAMP_SERVER_URL;
            case NexonCustomerCenter -> NEXON_CUSTOMER_CENTER_URL;
            case BoaraServer -> BOARA_SERVER_URL;
            case InSign -> INSIGN_SERVER_URL;
            case TrustedDevice -> TRUSTED_DEVICE_URL;
            case BatchNotice -> BATCH_NOTICE_URL;
            default -> "";
        };
    }

    @NonNull
    @Override
    public String getServiceId() {
        return NXToyApplicationInfoUtil.getServiceID(getApplicationContext());
    }

    @NonNull
    @Override
    public String getServiceKey() {
        return NXToyApplicationInfoUtil.getServiceKey(getApplicationContext());
    }

    @Override
    public boolean getStoreDebugEnabled() {
        // Store debugging is fixed off here rather than read through the application info utility.
        return false;
    }

    @NonNull
    @Override
    public String getStoreType() {
        return NXToyApplicationInfoUtil.getStoreType(getApplicationContext());
    }

    @Override
    public boolean getWebViewTimerEnabled() { return NXToyApplicationInfoUtil.getWebViewTimerEnabled(getApplicationContext()); }

    @NonNull
    @Override
    public String getBoaraApiKey() {
        return BOARA_API_KEY;
    }

    @NonNull
    @Override
    public String getBoaraSenderIdPrefix() {
        return BOARA_SENDER_ID_PREFIX;
    }
}
