/*
 * Process-wide holder of the active application config that forwards every
 * NXPApplicationConfigInterface call to one delegate. initialize fills the delegate from the
 * config saved in NXPToyApplicationPreferences, or from a default built on the given context when
 * none is saved. setApplicationConfig later swaps the delegate and keeps the preferences in step,
 * saving the new one or deleting the saved one. Callers must run initialize or
 * setApplicationConfig first, since until then the delegate is null and every getter throws
 * NullPointerException.
 */
package com.callalin.core.android;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.locale.NXPStringResourceReader;
import com.callalin.core.preference.NXPToyApplicationPreferences;

public class NXPApplicationConfigManager implements NXPApplicationConfigInterface {
    /**
     * The delegate; replaced wholesale by initialize and setApplicationConfig, and read without
     * locking by every getter.
     */
    private NXPApplicationConfigInterface applicationConfigInterface;

    private NXPApplicationConfigManager() {
    }

    /**
     * Holder class: the instance is built when getInstance first reads Singleton.instance, and JVM
     * class initialization makes that happen once even under concurrent calls.
     */
    private static class Singleton {
        private final static NXPApplicationConfigManager instance = new NXPApplicationConfigManager();
    }

    /**
     * With nullCheck true, an unset delegate becomes an IllegalArgumentException whose message
     * points at the manifest's application name; with false it behaves like getInstance().
     */
    public static NXPApplicationConfigManager getInstance(boolean nullCheck) throws IllegalArgumentException {
        NXPApplicationConfigManager instance = getInstance();
        if (nullCheck && instance.applicationConfigInterface == null) {
            throw new IllegalArgumentException("Check the Application's name in AndroidManifest.xml. Set the android:name=\"com.callalin.core.android.NXPToyApplication\" under the application tag.");
        }
        return instance;
    }

    public static NXPApplicationConfigManager getInstance() {
        return Singleton.instance;
    }

    public void initialize(@NonNull NXPContextInterface contextInterface) {
        // A saved config wins over the passed context, which is only used when nothing was saved;
        // calling initialize again after setApplicationConfig therefore reloads the saved config.
        applicationConfigInterface = NXPToyApplicationPreferences.getInstance().getApplicationConfig();
        if (applicationConfigInterface == null) {
            applicationConfigInterface = new NXPDefaultApplicationConfig(contextInterface);
        }
    }

    public void setApplicationConfig(@Nullable NXPApplicationConfigInterface applicationConfigInterface) {
        // Null means reset: the delegate becomes a default config built on NXPApplicationManager
        // and the saved copy is removed, so the next initialize also lands on the default.
        if (applicationConfigInterface == null) {
            this.applicationConfigInterface = new NXPDefaultApplicationConfig(NXPApplicationManager.getInstance());
            // 동일한 값들로 AppConfig를 새로 만들면, 단말 설정이 초기화 된 것과 같아야 함.
            NXPToyApplicationPreferences.getInstance().removeApplicationConfig();
        } else {
            this.applicationConfigInterface = applicationConfigInterface;
            // Persisting the given config lets initialize restore it later instead of building the
            // default.
            NXPToyApplicationPreferences.getInstance().setApplicationConfig(applicationConfigInterface);
        }
    }

    @NonNull
    @Override
    public String getStoreType() {
        return applicationConfigInterface.getStoreType();
    }

    @NonNull
    @Override
    public String getGameId() {
        // Every getter from here on is a one-line forward with no fallback of its own, so a value
        // is only as current as the delegate set last.
        return applicationConfigInterface.getGameId();
    }

    @NonNull
    @Override
    public String getClientId() {
        return applicationConfigInterface.getClientId();
    }

    @NonNull
    @Override
    public String getServiceId() {
        return applicationConfigInterface.getServiceId();
    }

    @NonNull
    @Override
    public String getServiceKey() {
        return applicationConfigInterface.getServiceKey();
    }

    @NonNull
    @Override
    public String getAnalyticsServiceID() {
        return applicationConfigInterface.getAnalyticsServiceID();
    }

    @NonNull
    @Override
    public String getAnalyticsRegionHost() {
        return applicationConfigInterface.getAnalyticsRegionHost();
    }

    @NonNull
    @Override
    public String getAmazonApiKey() {
        return applicationConfigInterface.getAmazonApiKey();
    }

    @NonNull
    @Override
    public String getAmazonClientId() {
        return applicationConfigInterface.getAmazonClientId();
    }

    @NonNull
    @Override
    public String getAmazonGameId() {
        return applicationConfigInterface.getAmazonGameId();
    }

    @NonNull
    @Override
    public String getLineLoginChannelId() {
        return applicationConfigInterface.getLineLoginChannelId();
    }

    @NonNull
    @Override
    public String getGoogleWebClientId() {
        return applicationConfigInterface.getGoogleWebClientId();
    }

    @NonNull
    @Override
    public String getGoogleClientId() {
        return applicationConfigInterface.getGoogleClientId();
    }

    @NonNull
    @Override
    public String getGoogleGameAppId() {
        return applicationConfigInterface.getGoogleGameAppId();
    }

    @NonNull
    @Override
    public String getGoogleRedirectUrl() {
        return applicationConfigInterface.getGoogleRedirectUrl();
    }

    @NonNull
    @Override
    public String getServerURL(@NonNull ServerType serverType) {
        // Server URL lookup is left entirely to the delegate; the manager adds no caching or
        // validation for any ServerType.
        return applicationConfigInterface.getServerURL(serverType);
    }

    @NonNull
    @Override
    public String getBoaraApiKey() {
        return applicationConfigInterface.getBoaraApiKey();
    }

    @NonNull
    @Override
    public String getBoaraSenderIdPrefix() {
        return applicationConfigInterface.getBoaraSenderIdPrefix();
    }

    @Override
    public boolean isSupportSnsConnectWithGuest() {
        return applicationConfigInterface.isSupportSnsConnectWithGuest();
    }

    @Override
    public boolean getNexonEventKeysDebugMode() {
        return applicationConfigInterface.getNexonEventKeysDebugMode();
    }

    @Nullable
    @Override
    public String[] getNxLogFieldFilterTypeHashing() {
        // Like the other filter lists, the result may be null and is passed through unchanged.
        return applicationConfigInterface.getNxLogFieldFilterTypeHashing();
    }

    @Nullable
    @Override
    public String[] getNxLogFieldFilterTypeMasking() {
        return applicationConfigInterface.getNxLogFieldFilterTypeMasking();
    }

    @Nullable
    @Override
    public String[] getNxLogFieldFilterTypeExclude() {
        return applicationConfigInterface.getNxLogFieldFilterTypeExclude();
    }

    @NonNull
    @Override
    public String getCompanyName(NXPStringResourceReader resourceReader, int defaultResourceId) {
        // The resource reader and default id are passed to the delegate as they are; how the
        // default is used depends on the delegate.
        return applicationConfigInterface.getCompanyName(resourceReader, defaultResourceId);
    }

    @Override
    public boolean getNexonAccountWithdrawalEnabled() {
        return applicationConfigInterface.getNexonAccountWithdrawalEnabled();
    }

    @Override
    public boolean getFirebaseEnabled() {
        return applicationConfigInterface.getFirebaseEnabled();
    }

    @Override
    public boolean getCrashlyticsEnabled() {
        return applicationConfigInterface.getCrashlyticsEnabled();
    }

    @Override
    public int getNotificationIconResource() {
        return applicationConfigInterface.getNotificationIconResource();
    }

    @Override
    public int getNotificationColor() {
        return applicationConfigInterface.getNotificationColor();
    }

    @Override
    public String getNotificationGroupSummary() {
        return applicationConfigInterface.getNotificationGroupSummary();
    }

    @Override
    public boolean getLoginHistoryButtonRightAlignEnabled() {
        return applicationConfigInterface.getLoginHistoryButtonRightAlignEnabled();
    }

    @Override
    public boolean getWebViewTimerEnabled() {
        return applicationConfigInterface.getWebViewTimerEnabled();
    }

    @Override
    public boolean getStoreDebugEnabled() {
        return applicationConfigInterface.getStoreDebugEnabled();
    }

    @Nullable
    @Override
    public Object getTag() {
        // Returns the delegate's tag object unchanged, so a custom config can carry extra data
        // that callers reach through this manager.
        return applicationConfigInterface.getTag();
    }

    @Override
    public boolean getGuestLoginAlertEnabled() {
        return applicationConfigInterface.getGuestLoginAlertEnabled();
    }
    @Override
    public boolean getLogoutPopupEnabled() {
        return applicationConfigInterface.getLogoutPopupEnabled();
    }
}
