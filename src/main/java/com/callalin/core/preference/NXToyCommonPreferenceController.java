/*
 * Keeps the SDK's shared settings, device identifiers and cached server options in one per-service
 * SharedPreferences file, reached through a lazily created singleton. initialize(Context) must run
 * before any method that reads or writes the file, because it opens the file and fills the
 * in-memory androidID, device model and os. On first use it also seeds uuid, country, locale and
 * the build SDK level when they are absent. Nearly each setter writes one key with a synchronous
 * commit, and each getter returns a fixed default when its key is absent. The file name is also
 * added to a string set in the app's default preferences, so each per-service file opened here
 * stays recorded.
 */
package com.callalin.core.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.google.gson.reflect.TypeToken;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.NXPFinalizer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class NXToyCommonPreferenceController {
    /**
     * Key in the app's default preferences under which initialize accumulates the names of the
     * per-service files; it is public so other code can read the same set.
     */
    public static final String KEY_SET_NAME = "NXPCommonPrefKeySetName";

    /**
     * Prefix of the per-service file name; initialize appends "." and the service id, so service
     * id "abc" gives the file "NPACommon.abc".
     */
    private static final String PREF_NAME = "NPACommon";
    /**
     * Sentinel for int keys that were never stored; initialize and getInstalledSdkApiVersion
     * compare against it to detect absence.
     */
    private static final int DEFAULT_INT_VALUE = -1;

    private static final String KEY_RSA_KEYPAIR_CREATION_METHOD = "nxp_rsa_cipher_method";
    private static final String KEY_BUILD_SDK_API_VERSION = "build_sdk_api_version";

    /**
     * Backing store, null until initialize runs; any method that dereferences it before then
     * throws NullPointerException.
     */
    private SharedPreferences preference;
    /**
     * Held only in memory, not in the file; initialize sets it from the device settings on each
     * call.
     */
    private String androidID;
    private String deviceModel;
    private String os;

    private static NXToyCommonPreferenceController instance = null;
    /**
     * When this finalizer runs it drops the singleton, so the next getInstance builds a fresh
     * controller that needs initialize again.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    /**
     * Private so that getInstance is the only way to obtain a controller.
     */
    private NXToyCommonPreferenceController() {}

    /**
     * Each call returns a new Editor. The lock covers only the edit() call, not the put and commit
     * the caller chains after it.
     */
    private SharedPreferences.Editor getEditor() {
        synchronized (NXToyCommonPreferenceController.class) {
            return preference.edit();
        }
    }

    /**
     * Lazily creates the single instance, repeating the null check inside the lock so that two
     * threads passing the first check together create only one controller.
     */
    public static NXToyCommonPreferenceController getInstance() {
        if (instance == null) {
            synchronized (NXToySessionManager.class) {
                if (instance == null)
                    instance = new NXToyCommonPreferenceController();
            }
        }

        return instance;
    }

    /**
     * Returns null when no method has been stored yet.
     */
    @Nullable
    public static String getLastKeyPairCreationMethod() {
        return getInstance().getPreference().getString(KEY_RSA_KEYPAIR_CREATION_METHOD, null);
    }

    /**
     * Static wrapper over the singleton; under the SharedPreferences contract a null method
     * removes the key, so the getter returns null again.
     */
    public static void setLastKeyPairCreationMethod(@Nullable String method) {
        NXToyCommonPreferenceController instance = getInstance();
        instance.getEditor().putString(KEY_RSA_KEYPAIR_CREATION_METHOD, method).commit();
    }

    public void cachingSessionMessage(String msg) {
        getEditor().putString("toySessionMessage", msg).commit();
    }

    public boolean didOccurredKeyStoreException() {
        return preference.getBoolean("didOccurredKeyStoreException", false);
    }

    public String getAdvertisingId() {
        return preference.getString("advertisingId", "");
    }

    public String getAndroidID() {
        return this.androidID;
    }

    public String getAppId() {
        return preference.getString("appId", "");
    }

    public int getAppVersionCode() {
        return preference.getInt("appVersionCode", DEFAULT_INT_VALUE);
    }

    /**
     * Defaults to "{}", an empty JSON object, so callers can parse the result without a null
     * check.
     */
    public String getCacheEnterToyResultJsonString() {
        return preference.getString("NXToyEnterToyResultCache", "{}");
    }

    /**
     * Defaults to "[]", an empty JSON array, matching what cachingSessionMessage stores.
     */
    public String getCachedSessionMessage() {
        return preference.getString("toySessionMessage", "[]");
    }

    public String getCarrierName() {
        return preference.getString("carrierName", "");
    }

    public String getCountry() {
        return preference.getString("country", "");
    }

    public String getCustomerService() {
        return preference.getString("customerService", "");
    }

    /**
     * Parses the optionUseMemberships JSON array of login-type ints first, and falls back to
     * useMemberships only when that parse gives null or an empty list. For example, "[]" and
     * "[1,2]" yield [1,2]. If the first parse is null and NXStringUtil.isNotNull rejects the
     * fallback string, null is returned.
     */
    public List<Integer> getDefaultLoginTypeList() {
        String optionStrUseMembership = getOptionUseMemberships();
        ToyLog.d("LoginTypeList. optionStrUseMembership : " + optionStrUseMembership);

        // The anonymous TypeToken subclass captures the generic type, so the JSON is read as
        // ArrayList<Integer> rather than a raw list.
        Type listType = new TypeToken<ArrayList<Integer>>(){}.getType();
        List<Integer> useMembershipList = NXJsonUtil.fromObject(optionStrUseMembership, listType);
        ToyLog.d("Using Membership List. useMembershipList : " + useMembershipList);
        if (useMembershipList == null || useMembershipList.size() < 1) {
            String strUseMemberships = getUseMemberships();
            if (NXStringUtil.isNotNull(strUseMemberships)) {
                useMembershipList = NXJsonUtil.fromObject(strUseMemberships, listType);
            }
        }
        return useMembershipList;
    }

    public String getDeviceModel() {
        return this.deviceModel;
    }

    public String getEndingBanner() {
        return preference.getString("endingBanner", "");
    }

    public String getEveApi() {
        return preference.getString("eveApi", "");
    }

    public String getEveDomain() {
        return preference.getString("eveDomain", "");
    }

    public int getGoogleSignInInsteadOfGcidLogin() {
        return preference.getInt("googleSignInInsteadOfGcidLogin", 0);
    }

    /**
     * Reads the "userCountry" key, which setInitCountryFlag writes, not the "country" key.
     */
    public String getInitCountryFlag() {
        return preference.getString("userCountry", "");
    }

    public String getInitialCountry() {
        return preference.getString("initialCountry", "");
    }

    /**
     * Returns the SDK level recorded at the first initialize, or the current level if none was
     * recorded. After a first initialize on API 30 and an OS update to 33, it still returns 30.
     */
    public int getInstalledSdkApiVersion() {
        int preferenceValue = preference.getInt(KEY_BUILD_SDK_API_VERSION, DEFAULT_INT_VALUE);
        return preferenceValue == DEFAULT_INT_VALUE ? Build.VERSION.SDK_INT : preferenceValue;
    }

    public boolean getIsDebugMode() {
        return preference.getBoolean("isDebugMode", false);
    }

    public boolean getIsInitializedHasPhoneNumberFlag() {
        return preference.getBoolean("isInitializedHasPhoneNumberFlag", false);
    }

    public String getKakaoOptions() {
        return preference.getString("kakaoOptions", "");
    }

    @Deprecated
    public String getLanguage() {
        return preference.getString("language", "");
    }

    public long getLastAccessCommunityId() {
        return preference.getLong("last_access_community_id", 0L);
    }

    public String getLocale() {
        return preference.getString("locale", "");
    }

    public String getLoginUIType() {
        return preference.getString("loginUIType", "");
    }

    /**
     * MCC and MNC are kept as strings and default to "0" rather than empty.
     */
    public String getMCC() {
        return preference.getString("mcc", "0");
    }

    public String getMNC() {
        return preference.getString("mnc", "0");
    }

    public String getNkMemberAccessCode() {
        return preference.getString("nkMemberAccessCode", "0");
    }

    /**
     * Each banner has its own key, so bannerSn 7 reads "banner_7"; the result is empty when no
     * date was stored.
     */
    public String getNotShowDateForBanner(int bannerSn) {
        return preference.getString("banner_"+bannerSn, "");
    }

    public String getNotShowDateForShowToday(int showTodayGroup) {
        return preference.getString("showtoday_"+showTodayGroup, "");
    }

    /**
     * -1 here matches what setNxkATL stores for a rejected value.
     */
    public int getNxkATL() {
        return preference.getInt("nxkATL", -1);
    }

    public String getOfferwall() {
        return preference.getString("offerwall", "");
    }

    public String getOptionUseMemberships() {
        return preference.getString("optionUseMemberships", "[]");
    }

    public String getOs() {
        return this.os;
    }

    /**
     * Defaults to 2 when the server never sent a value; getTermsApiVer uses the same default.
     */
    public int getPolicyApiVer() {
        return preference.getInt("policyApiVer", 2);
    }

    public SharedPreferences getPreference() {
        return this.preference;
    }

    public int getPurchaseHistories(final String guid) {
        return preference.getInt("purchase_histories_"+guid, 0);
    }

    /**
     * Returns an immutable empty map when nothing is stored; otherwise it parses the JSON written
     * by setPushRegistrationConditionalValues.
     */
    public @NonNull Map<String, String> getPushRegistrationConditionalValues() {
        String jsonString = preference.getString("pushRegistrationConditionalKey", "");
        if (jsonString.isEmpty()) {
            return Collections.emptyMap();
        }

        // Same TypeToken technique as above, here to get a Map<String, String>.
        Type mapType = new TypeToken<Map<String, String>>(){}.getType();
        return NXJsonUtil.fromObject(jsonString, mapType);
    }

    public String getServiceClientId() {
        return preference.getString("serviceClientId", "");
    }

    public String getServiceTitle() {
        return preference.getString("serviceTitle", "");
    }

    public int getTermsApiVer() {
        return preference.getInt("termsApiVer", 2);
    }

    /**
     * The read, the generation and the commit run under one class lock, so concurrent callers that
     * find no uuid do not each store a different one. The lock is reentrant, so setUUID can take
     * it again through getEditor.
     */
    public String getUUID() {
        synchronized (NXToyCommonPreferenceController.class) {
            String uuid = preference.getString("uuid", "");
            if (NXStringUtil.isNotNull(uuid)) return uuid;

            ToyLog.dd("UUID not exist. get uuid from storage.");
            uuid = UUID.randomUUID().toString();
            ToyLog.dd("MakeUUID : " + uuid);
            setUUID(uuid);

            return uuid;
        }
    }

    /**
     * Holds the ANDROID_ID that initialize copies here on each call.
     */
    public String getUUID2() {
        return preference.getString("uuid2", "");
    }

    public boolean getUseArenaCSByRegion() {
        return preference.getBoolean("useArenaCSByRegion", false);
    }

    public boolean getUseGbArena() {
        return preference.getBoolean("useGbArena", false);
    }

    public boolean getUseGbJppc() {
        return preference.getBoolean("useGbJppc", false);
    }

    public boolean getUseGbKrpc() {
        return preference.getBoolean("useGbKrpc", false);
    }

    public boolean getUseGbNpsn() {
        return preference.getBoolean("useGbNpsn", false);
    }

    public String getUseMemberships() {
        return preference.getString("useMemberships", "");
    }

    public int getUseNexonCI() {
        return preference.getInt("useNexonCI", 1);
    }

    public int getPushAgree() {
        return preference.getInt("pushAgree", 0);
    }

    public int getUseNgsm() {
        return preference.getInt("useNgsm", 0);
    }

    public int getUserArenaRegion() {
        return preference.getInt("userArenaRegion", 0);
    }

    /**
     * Each guid has its own key, and a guid with no stored flag reads as true.
     */
    public boolean hasPhoneNumberFlag(String guid) {
        return preference.getBoolean("hasPhoneNumberFlag" + guid, true);
    }

    public void initialize(Context context) {
        // The file name depends on the configured service id, so that id must be set before this
        // runs, and each service gets separate settings.
        String prefName = PREF_NAME + "." + NXPApplicationConfigManager.getInstance().getServiceId();
        preference = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // A uuid is generated only when none is stored, so it survives restarts. The log line
        // below prints the value read before generation, not the new one.
        String uuid = preference.getString("uuid", "");
        if (!NXStringUtil.isNotNull(uuid)) {
            setUUID(UUID.randomUUID().toString());
        }
        ToyLog.dd("Set uuid : " + uuid);

        // Country is seeded from the device's default locale only once; later values set through
        // setCountry are kept.
        if (getCountry().equals("")) {
            String defaultCountry = Locale.getDefault().getCountry();
            setCountry(defaultCountry);
        }

        // Records the build SDK level only on the first initialize, which is what lets
        // getInstalledSdkApiVersion report the original level after OS updates.
        if (preference.getInt(KEY_BUILD_SDK_API_VERSION, DEFAULT_INT_VALUE) == DEFAULT_INT_VALUE) {
            preference.edit().putInt(KEY_BUILD_SDK_API_VERSION, Build.VERSION.SDK_INT).commit();
        }

        ToyLog.dd("Set default country : " + getCountry());

        // Locale is seeded once by passing the device locale's toString form through
        // NXLocale.getLocaleCode and storing the resulting code.
        if (getLocale().equals("")) {
            String defaultLocale = Locale.getDefault().toString();
            String localeCode = NXLocale.getLocaleCode(defaultLocale).getLocaleCode();
            setLocale(localeCode);
        }
        ToyLog.dd("Set default locale : " + getLocale());

        // uuid2 is overwritten with ANDROID_ID on each initialize, unlike uuid, which is kept.
        setUUID2(this.androidID);
        // The model and os are reset here, replacing any value given earlier through
        // setDeviceModel or setOs.
        this.deviceModel = Build.MODEL;
        this.os = "A";

        // Remember every per-service preference file name in the default preferences
        SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The set is copied because the set returned by getStringSet must not be modified; apply
        // writes it asynchronously.
        Set<String> preferenceKeySet = new HashSet<>(defaultPref.getStringSet(KEY_SET_NAME, new HashSet<>()));
        preferenceKeySet.add(prefName);
        defaultPref.edit().putStringSet(KEY_SET_NAME, preferenceKeySet).apply();
    }

    /**
     * True only when the flag is set and the parsed login-type list holds the matching
     * NXToyLoginType value. Each call re-reads and re-parses the membership JSON, as do the two
     * methods below.
     */
    public boolean isAvailableGbArenaEnvironment() {
        boolean isUseGbArena = this.getUseGbArena();
        List<Integer> loginTypeList = this.getDefaultLoginTypeList();
        return (isUseGbArena && loginTypeList.contains(NXToyLoginType.LoginTypeNXArena.getValue()));
    }

    public boolean isAvailableGbJppcEnvironment() {
        boolean isUseGbJppc = this.getUseGbJppc();
        List<Integer> loginTypeList = this.getDefaultLoginTypeList();
        return (isUseGbJppc && loginTypeList.contains(NXToyLoginType.LoginTypeNXJapan.getValue()));
    }

    public boolean isAvailableGbKrpcEnvironment() {
        boolean isUseGbKrpc = this.getUseGbKrpc();
        List<Integer> loginTypeList = this.getDefaultLoginTypeList();
        return (isUseGbKrpc && loginTypeList.contains(NXToyLoginType.LoginTypeNXCom.getValue()));
    }

    /**
     * True when no permission set was ever saved or when this permission is absent from it;
     * saveRequestedPermissions fills the set.
     */
    public boolean isFirstTimeAskingPermission(String permission) {
        Set<String> requestedPermissions = preference.getStringSet("requestedPermissions", null);

        return (requestedPermissions == null || !requestedPermissions.contains(permission));
    }

    /**
     * The adsId itself is the key, so these flags share the file's key space with the named
     * settings.
     */
    public boolean isNXPAdsOnceRun(final String adsId) {
        return preference.getBoolean(adsId, false);
    }

    public boolean isRegionChangeAlertShown() {
        return preference.getBoolean("region_change_alert_shown", false);
    }

    /**
     * Clears only this service's file. The in-memory fields and the entry under KEY_SET_NAME
     * remain, and getUUID creates a new uuid on its next call.
     */
    public void removeAll() {
        getEditor().clear().commit();
    }

    public void removeCacheEnterToyResultJsonString() {
        getEditor().remove("NXToyEnterToyResultCache").commit();
    }

    public void removeLastAccessCommunityId() {
        getEditor().remove("last_access_community_id").commit();
    }

    /**
     * Removes each per-guid flag in one commit over a snapshot from getAll.
     * "isInitializedHasPhoneNumberFlag" does not start with the prefix, so it is kept.
     */
    public void removePhoneNumberFlag() {
        Map<String, ?> all = preference.getAll();
        SharedPreferences.Editor editor = preference.edit();

        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();

            if (NXStringUtil.isNotEmpty(key) && key.startsWith("hasPhoneNumberFlag"))
                editor.remove(key);
        }

        editor.commit();
    }

    public void removePushRegistrationConditionalValues() {
        getEditor().remove("pushRegistrationConditionalKey").commit();
    }

    public void removeRegionChangeAlertShown() {
        getEditor().remove("region_change_alert_shown").commit();
    }

    public void saveNXPAdsOnceRun(final String adsId, boolean isOnceRun) {
        getEditor().putBoolean(adsId, isOnceRun).commit();
    }

    public void saveRequestedPermissions(String[] permissions) {
        // The stored set is copied before merging, because it must not be modified. Permissions
        // already present collapse, so the set only grows.
        Set<String> requestedPermissions = new HashSet<>(preference.getStringSet("requestedPermissions", new HashSet<>()));
        requestedPermissions.addAll(Arrays.asList(permissions));

        getEditor().putStringSet("requestedPermissions", requestedPermissions).commit();
    }

    public void setAdvertisingId(String AdsId) {
        getEditor().putString("advertisingId", AdsId).commit();
    }

    public void setAppId(String appId) {
        getEditor().putString("appId", appId).commit();
    }

    public void setAppVersionCode(int appVersionCode) {
        getEditor().putInt("appVersionCode", appVersionCode).commit();
    }

    public void setCacheEnterToyResultJsonString(String data) {
        getEditor().putString("NXToyEnterToyResultCache", data).commit();
    }

    public void setCarrierName(String carrierName) {
        getEditor().putString("carrierName", carrierName).commit();
    }

    public void setCountry(String country) {
        getEditor().putString("country", country).commit();
    }

    public void setCustomerService(String cs) {
        getEditor().putString("customerService", cs).commit();
    }

    /**
     * In memory only and lost on restart; initialize overwrites it with Build.MODEL.
     */
    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setEndingBanner(String endingbanner) {
        getEditor().putString("endingBanner", endingbanner).commit();
    }

    public void setEveApi(String api) {
        getEditor().putString("eveApi", api).commit();
    }

    public void setEveDomain(String domain) {
        getEditor().putString("eveDomain", domain).commit();
    }

    public void setGoogleSignInInsteadOfGcidLogin(int value) {
        getEditor().putInt("googleSignInInsteadOfGcidLogin", value).commit();
    }

    public void setInitCountryFlag(String country) {
        getEditor().putString("userCountry", country).commit();
    }

    public void setInitialCountry(String initialCountry) {
        getEditor().putString("initialCountry", initialCountry).commit();
    }

    public void setIsDebugMode(boolean isDebugMode) {
        getEditor().putBoolean("isDebugMode", isDebugMode).commit();
    }

    public void setIsInitializedHasPhoneNumberFlag() {
        getEditor().putBoolean("isInitializedHasPhoneNumberFlag", true).commit();
    }

    public void setKakaoOptions(String option) {
        getEditor().putString("kakaoOptions", option).commit();
    }

    @Deprecated
    public void setLanguage(String language) {
        getEditor().putString("language", language).commit();
    }

    public void setLastAccessCommunityId(long communityId) {
        getEditor().putLong("last_access_community_id", communityId).commit();
    }

    public void setLocale(String locale) {
        getEditor().putString("locale", locale).commit();
    }

    public void setLoginUIType(String UIType) {
        getEditor().putString("loginUIType", UIType).commit();
    }

    public void setMCC(String mcc) {
        getEditor().putString("mcc", mcc).commit();
    }

    public void setMNC(String mnc) {
        getEditor().putString("mnc", mnc).commit();
    }

    public void setNkMemberAccessCode(String nkMemberAccessCode) {
        getEditor().putString("nkMemberAccessCode", nkMemberAccessCode).commit();
    }

    public void setNotShowDateForBanner(int bannerSn, String date) {
        getEditor().putString("banner_"+bannerSn, date).commit();
    }

    public void setNotShowDateForShowToday(int showTodayGroup, String date) {
        getEditor().putString("showtoday_"+showTodayGroup, date).commit();
    }

    /**
     * A non-numeric string makes Integer.parseInt throw NumberFormatException. A value rejected by
     * isNotNull stores -1, while "3" stores 3.
     */
    public void setNxkATL(String value) {
        if (NXStringUtil.isNotNull(value))
            getEditor().putInt("nxkATL", Integer.parseInt(value)).commit();
        else
            getEditor().putInt("nxkATL", -1).commit();
    }

    public void setOccurredKeyStoreException(boolean didOccurred) {
        getEditor().putBoolean("didOccurredKeyStoreException", didOccurred).commit();
    }

    public void setOfferwall(String flag) {
        getEditor().putString("offerwall", flag).commit();
    }

    public void setOptionUseMemberships(String memberships) {
        getEditor().putString("optionUseMemberships", memberships).commit();
    }

    /**
     * In memory only; initialize resets it to "A".
     */
    public void setOs(String os) {
        this.os = os;
    }

    public void setPhoneNumberFlag(String guid, boolean hasPhoneNumber) {
        getEditor().putBoolean("hasPhoneNumberFlag" + guid, hasPhoneNumber).commit();
    }

    public void setPolicyApiVer(int value) {
        getEditor().putInt("policyApiVer", value).commit();
    }

    public void setPurchaseHistories(final String guid, int value) {
        getEditor().putInt("purchase_histories_"+guid, value).commit();
    }

    public void setPushRegistrationConditionalValues(@NonNull Map<String, String> conditionalValues) {
        // Stored as a JSON string, because SharedPreferences cannot hold a map.
        String jsonValue = NXJsonUtil.toJsonString(conditionalValues);
        getEditor().putString("pushRegistrationConditionalKey", jsonValue).commit();
    }

    public void setRegionChangeAlertShown() {
        getEditor().putBoolean("region_change_alert_shown", true).commit();
    }

    /**
     * A null id is ignored and the previous value is kept, unlike the other string setters.
     */
    public void setServiceClientId(String serviceClientId) {
        if (serviceClientId != null)
            getEditor().putString("serviceClientId", serviceClientId).commit();
    }

    public void setServiceTitle(String serviceTitle) {
        getEditor().putString("serviceTitle", serviceTitle).commit();
    }

    public void setTermsApiVer(int value) {
        getEditor().putInt("termsApiVer", value).commit();
    }

    public void setUUID(String uuid) {
        getEditor().putString("uuid", uuid).commit();
    }

    public void setUUID2(String uuid2) {
        getEditor().putString("uuid2", uuid2).commit();
    }

    public void setUseArenaCSByRegion(boolean useArenaCSByRegion) {
        getEditor().putBoolean("useArenaCSByRegion", useArenaCSByRegion).commit();
    }

    public void setUseBanDialog(boolean useBanDialog) {
        getEditor().putBoolean("useBanDialog", useBanDialog).commit();
    }

    public void setUseGbArena(boolean isUseGbArena) {
        getEditor().putBoolean("useGbArena", isUseGbArena).commit();
    }

    public void setUseGbJppc(boolean isUseGbJppc) {
        getEditor().putBoolean("useGbJppc", isUseGbJppc).commit();
    }

    public void setUseGbKrpc(boolean isUseGbKrpc) {
        getEditor().putBoolean("useGbKrpc", isUseGbKrpc).commit();
    }

    public void setUseGbNpsn(boolean isUseGbNpsn) {
        getEditor().putBoolean("useGbNpsn", isUseGbNpsn).commit();
    }

    public void setUseMemberships(String memberships) {
        getEditor().putString("useMemberships", memberships).commit();
    }

    public void setUseNexonCI(int flag) {
        getEditor().putInt("useNexonCI", flag).commit();
    }

    public void setPushAgree(int pushAgree) {
        getEditor().putInt("pushAgree", pushAgree).commit();
    }

    public void setUseNgsm(int useNgsm) {
        getEditor().putInt("useNgsm", useNgsm).commit();
    }

    public void setUseTPA(boolean isUseTpa) {
        getEditor().putBoolean("useTPA", isUseTpa).commit();
    }

    public void setUserArenaRegion(int region) {
        getEditor().putInt("userArenaRegion", region).commit();
    }

    /**
     * After initialize, the result is the JSON of the file's contents only. The three in-memory
     * fields are included only when preference is still null.
     */
    @Override
    public @NonNull String toString() {
        Map<String, String> toyCommon = new LinkedHashMap<>();

        toyCommon.put("androidID", this.androidID);
        toyCommon.put("deviceModel", this.deviceModel);
        toyCommon.put("os", this.os);

        if (preference != null && preference.getAll() != null) {
            return NXJsonUtil.toJsonString(preference.getAll());
        }

        return NXJsonUtil.toJsonString(toyCommon);
    }

    public boolean useBanDialog() {
        return preference.getBoolean("useBanDialog", false);
    }

    /**
     * Defaults to true when unset, unlike useBanDialog and the other boolean flags, which default
     * to false.
     */
    public boolean useTPA() {
        return preference.getBoolean("useTPA", true);
    }
}
