package com.callalin.core.android;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.locale.NXPStringResourceReader;

/**
 * Toy App Config Info Class.
 */
public interface NXPApplicationConfigInterface {
    /**
     * Keys for getServerURL; each constant picks which service's base URL is returned.
     */
    enum ServerType {
        /**
         * Serve Type Bolt's URL.
         */
        Bolt,
        /**
         * Serve Type Push's URL.
         */
        Push,
        /**
         * Serve Type Store's URL.
         */
        Store,
        /**
         * Serve Type Page's URL.
         */
        Page,
        /**
         * Serve Type WebShop's URL.
         */
        WebShop,
        /**
         * Serve Type Community URL.
         */
        Community,
        /**
         * Serve Type Arena URL.
         */
        Arena,
        /**
         * Serve Type NexonJapan URL.
         */
        NexonJapan,
        /**
         * Serve Type GameStamp URL.
         */
        GameStamp,
        /**
         * Serve Type NexonCustomerCenter URL.
         */
        NexonCustomerCenter,
        /**
         * Serve Type Boara Server URL.
         */
        BoaraServer,
        /**
         * Serve type InSign URL.
         */
        InSign,
        /**
         * Serve type TrustedDeviceManager URL.
         */
        TrustedDevice,
        /**
         * Serve type BatchNotice URL.
         */
        BatchNotice,
    }

    String getStoreType();

    @NonNull
    String getGameId();

    @NonNull
    String getClientId();

    @NonNull
    String getServiceId();

    @NonNull
    String getServiceKey();

    /**
     * Must return a URL for every ServerType constant, including any added later.
     */
    @NonNull
    String getServerURL(@NonNull ServerType serverType);

    @NonNull
    String getAnalyticsServiceID();

    @NonNull
    String getAnalyticsRegionHost();

    @NonNull
    String getAmazonApiKey();

    @NonNull
    String getAmazonClientId();

    @NonNull
    String getAmazonGameId();

    @NonNull
    String getLineLoginChannelId();

    @NonNull
    String getGoogleWebClientId();

    @NonNull
    String getGoogleClientId();

    @NonNull
    String getGoogleGameAppId();

    @NonNull
    String getGoogleRedirectUrl();

    @NonNull
    String getBoaraApiKey();

    @NonNull
    String getBoaraSenderIdPrefix();

    boolean isSupportSnsConnectWithGuest();

    boolean getNexonEventKeysDebugMode();

    @Nullable
    String[] getNxLogFieldFilterTypeHashing();

    @Nullable
    String[] getNxLogFieldFilterTypeMasking();

    @Nullable
    String[] getNxLogFieldFilterTypeExclude();

    /**
     * defaultResourceId is handed to resourceReader, leaving an implementation free to fall back
     * to that string resource.
     */
    @NonNull
    String getCompanyName(NXPStringResourceReader resourceReader, int defaultResourceId);

    boolean getNexonAccountWithdrawalEnabled();

    boolean getFirebaseEnabled();

    boolean getCrashlyticsEnabled();

    /**
     * Android resource id for the notification small icon.
     */
    int getNotificationIconResource();

    /**
     * Packed color int for the notification.
     */
    int getNotificationColor();

    String getNotificationGroupSummary();

    boolean getLoginHistoryButtonRightAlignEnabled();

    boolean getStoreDebugEnabled();

    /**
     * AppConfig를 사용해서 추가해야 할 경우 NXPApplicationConfigManager에서 호출하여 사용한다.
     */
    @Nullable
    Object getTag();

    boolean getGuestLoginAlertEnabled();
    boolean getLogoutPopupEnabled();


    /**
     * WebView의 pause와 resume상태를 제어할수 있는 Timer를 가동 한다.
     */
    boolean getWebViewTimerEnabled();

}
