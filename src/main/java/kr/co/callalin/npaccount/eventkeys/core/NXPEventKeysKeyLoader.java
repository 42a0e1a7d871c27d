/*
 * Holds one process-wide copy of the event keys and marketing-tool settings taken from an
 * NXPEventKeysInfoResult, and answers lookups from the analytics providers. setEventKeys must run
 * before any getter, because both fields start null and no getter checks them. getEventKey first
 * finds an entry by title and then picks that entry's key for one vendor. The app-secret getters
 * put every field behind isAppSecretAvailable.
 */
package kr.co.callalin.npaccount.eventkeys.core;

import java.util.ArrayList;

import kr.co.callalin.npaccount.eventkeys.result.NXPAppSecretInfo;
import kr.co.callalin.npaccount.eventkeys.result.NXPEventKeysInfo;
import kr.co.callalin.npaccount.eventkeys.result.NXPEventKeysInfoResult;
import kr.co.callalin.npaccount.eventkeys.result.NXPMarketingToolInfo;

public final class NXPEventKeysKeyLoader {
    /**
     * A new list built from the result's list, so later changes to the result's list do not show
     * here; each setEventKeys call replaces both fields.
     */
    private ArrayList<NXPEventKeysInfo> eventKeys = null;
    private NXPMarketingToolInfo marketingTool = null;

    private static NXPEventKeysKeyLoader instance;

    private NXPEventKeysKeyLoader() {
    }

    public static synchronized NXPEventKeysKeyLoader getInstance() {
        if (instance == null) {
            instance = new NXPEventKeysKeyLoader();
        }

        return instance;
    }

    /**
     * Returns the key field that matches the vendor constant, or null for any other vendor string;
     * vendorType must not be null.
     */
    private String getEventKeyWithVendor(NXPEventKeysInfo eventKeysInfo, String vendorType) {
        if (vendorType.equals(NXPEventKeysInfo.NXLogKey)) {
            return eventKeysInfo.nxLogKey;

        } else if (vendorType.equals(NXPEventKeysInfo.FirebaseAnalyticsKey)) {
            return eventKeysInfo.fAKey;

        } else if (vendorType.equals(NXPEventKeysInfo.AdjustKey)) {
            return eventKeysInfo.adjustKey;
        }

        return null;
    }

    public void setEventKeys(NXPEventKeysInfoResult result) {
        eventKeys = new ArrayList<>(result.result.eventKeys);
        marketingTool = result.result.marketingTool;
    }

    /**
     * Scans in list order and returns on the first entry whose title equals the given one, so with
     * duplicate titles the earlier entry wins. Null means either no title matched or the matched
     * entry has no key for that vendor.
     */
    public String getEventKey(String title, String vendorType) {
        for (NXPEventKeysInfo info : eventKeys) {
            if (title.equals(info.title)) {
                return getEventKeyWithVendor(info, vendorType);
            }
        }

        return null;
    }

    public String getAdjustAppToken() {
        return marketingTool.adjustAppToken;
    }

    public boolean isAppSecretAvailable() {
        NXPAppSecretInfo appSecret = marketingTool.appSecret;
        if (appSecret == null) {
            return false;
        }

        // All five values must be positive; for example secretId 3 with info4 0 counts as
        // unavailable.
        return appSecret.secretId > 0
                && appSecret.info1 > 0
                && appSecret.info2 > 0
                && appSecret.info3 > 0
                && appSecret.info4 > 0;
    }

    /**
     * Each secret getter returns 0 unless the full check passes, so a caller never receives part
     * of a secret.
     */
    public long getSecretId() {
        return isAppSecretAvailable() ? marketingTool.appSecret.secretId : 0;
    }

    public long getInfo1() {
        return isAppSecretAvailable() ? marketingTool.appSecret.info1 : 0;
    }

    public long getInfo2() {
        return isAppSecretAvailable() ? marketingTool.appSecret.info2 : 0;
    }

    public long getInfo3() {
        return isAppSecretAvailable() ? marketingTool.appSecret.info3 : 0;
    }

    public long getInfo4() {
        return isAppSecretAvailable() ? marketingTool.appSecret.info4 : 0;
    }
}
