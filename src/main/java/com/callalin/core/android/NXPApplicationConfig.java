/*
 * Abstract base for an application config that reads most of its values from app metadata through
 * NXToyApplicationInfoUtil, resolving the Context through getContextInterface at call time.
 * Nothing is cached in this class, so each getter reads again on every call. Subclasses must
 * supply the interface methods not implemented here, such as getStoreType, getClientId and
 * getServerURL.
 */
package com.callalin.core.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.util.NXToyApplicationInfoUtil;

abstract public class NXPApplicationConfig implements NXPApplicationConfigInterface {
    /**
     * Marked transient, so Java serialization leaves it out and a restored instance has it as
     * null; getContextInterface covers that case.
     */
    private transient NXPContextInterface contextInterface;

    public NXPApplicationConfig(@NonNull NXPContextInterface contextInterface) {
        this.contextInterface = contextInterface;
    }

    /**
     * Falls back to NXPApplicationManager's instance when the field is null, which keeps every
     * getter below working on a restored config.
     */
    protected NXPContextInterface getContextInterface() {
        // one read back from the preferences has none: the application's
        return contextInterface != null ? contextInterface : NXPApplicationManager.getInstance();
    }

    protected Context getApplicationContext() {
        return getContextInterface().getApplicationContext();
    }

    @NonNull
    @Override
    public String getGameId() {
        // Every getter here follows this pattern: resolve the application context, then hand it to
        // one NXToyApplicationInfoUtil lookup whose result is returned unchanged.
        return NXToyApplicationInfoUtil.getGameID(getApplicationContext());
    }

    @NonNull
    @Override
    public String getAnalyticsServiceID() {
        return NXToyApplicationInfoUtil.getAnalyticsServiceID(getApplicationContext());
    }

    @NonNull
    @Override
    public String getAnalyticsRegionHost() {
        return NXToyApplicationInfoUtil.getAnalyticsRegionHost(getApplicationContext());
    }

    @NonNull
    @Override
    public String getAmazonApiKey() {
        return NXToyApplicationInfoUtil.getAmazonApiKey(getApplicationContext());
    }

    @NonNull
    @Override
    public String getAmazonClientId() {
        return NXToyApplicationInfoUtil.getAmazonClientId(getApplicationContext());
    }

    @NonNull
    @Override
    public String getAmazonGameId() {
        return NXToyApplicationInfoUtil.getAmazonGameId(getApplicationContext());
    }

    @NonNull
    @Override
    public String getGoogleWebClientId() {
        return NXToyApplicationInfoUtil.getGoogleWebClientId(getApplicationContext());
    }

    @NonNull
    @Override
    public String getGoogleClientId() {
        return NXToyApplicationInfoUtil.getGoogleClientId(getApplicationContext());
    }

    @NonNull
    @Override
    public String getGoogleGameAppId() {
        return NXToyApplicationInfoUtil.getGoogleGameAppId(getApplicationContext());
    }

    @NonNull
    @Override
    public String getGoogleRedirectUrl() {
        return NXToyApplicationInfoUtil.getGoogleRedirectUrl(getApplicationContext());
    }

    @Override
    public boolean isSupportSnsConnectWithGuest() {
        return NXToyApplicationInfoUtil.canSnsConnectWithGuest(getApplicationContext());
    }

    @Override
    public boolean getNexonEventKeysDebugMode() {
        return NXToyApplicationInfoUtil.getNexonEventKeysDebugMode(getApplicationContext());
    }

    /**
     * These three filter lists may be null, unlike the string getters above, which are marked
     * non-null.
     */
    @Nullable
    @Override
    public String[] getNxLogFieldFilterTypeHashing() {
        return NXToyApplicationInfoUtil.getNxLogFieldFilterTypeHashing(getApplicationContext());
    }

    @Nullable
    @Override
    public String[] getNxLogFieldFilterTypeMasking() {
        return NXToyApplicationInfoUtil.getNxLogFieldFilterTypeMasking(getApplicationContext());
    }

    @Nullable
    @Override
    public String[] getNxLogFieldFilterTypeExclude() {
        return NXToyApplicationInfoUtil.getNxLogFieldFilterTypeExclude(getApplicationContext());
    }
}
