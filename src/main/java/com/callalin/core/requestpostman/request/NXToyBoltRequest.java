/*
 * Request to the Bolt server whose headers describe the device, app and caller, and whose body is
 * encrypted. The constructor stores the credential and crypto types, sets the Bolt base URL, then
 * builds the headers from preference, config, device and game singletons. Subclasses add a path,
 * method and result class on top. The npsn from the credential serves both as a header and as the
 * key for encrypting the npparams header and the message body. updateNpToken swaps the token and
 * rebuilds the headers in place.
 */
package com.callalin.core.requestpostman.request;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPDevice;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.games.Games;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NXToyBoltRequest extends NXToyRequest {
    private final static String GAID_ENCODING_KEY = "NexonUser";
    private static final String NPSN_HEADER_FIELD_NAME = "npsn";
    private static final String NPPARAMS_HEADER_FIELD_NAME = "npparams";
    private static final String SDK_VERSION_HEADER_FIELD_NAME = "sdkVer";
    private static final String OS_TYPE_HEADER_FIELD_NAME = "os";
    private static final String SERVICE_ID_HEADER_FIELD_NAME = "svcID";
    private static final String NPTOKEN_HEADER_FIELD_NAME = "npToken";
    private static final String MCC_HEADER_FIELD_NAME = "mcc";
    private static final String MNC_HEADER_FIELD_NAME = "mnc";
    private static final String MODEL_HEADER_FIELD_NAME = "model";
    private static final String CARRIER_NAME_HEADER_FIELD_NAME = "carrierName";
    private static final String ANDROID_ADVERTISING_ID_HEADER_FIELD_NAME = "adid";
    private static final String TIME_ZONE_UTC_HEADER_FIELD_NAME = "timeZone";
    private static final String APP_VERSION_CODE_HEADER_FILED_NAME = "appVersionNumber";
    private static final String MARKET_TYPE_HEADER_FIELD_NAME = "mk";
    private static final String APP_ID_HEADER_FIELD_NAME = "appId";
    private static final String X_TOY_SERVICE_ID_HEADER_FIELD_NAME = "x-toy-service-id";
    private static final String DEVICE_COUNTRY_HEADER_FIELD_NAME = "deviceCountry";
    private static final String INITIAL_COUNTRY_HEADER_FIELD_NAME = "initialCountry";
    private static final String ACCEPT_LANGUAGE_HEADER_FIELD_NAME = "acceptLanguage";
    private static final String ACCEPT_COUNTRY_HEADER_FIELD_NAME = "acceptCountry";
    private static final String UUID_HEADER_FIELD_NAME = "uuid";
    private static final String UUID2_HEADER_FIELD_NAME = "uuid2";
    private static final String CHARSET_HEADER_FIELD_NAME = "charset";
    private static final String CHARSET_HEADER_FIELD_VALUE = "utf-8";
    private static final String GAID_HEADER_FIELD_NAME = "gaid";
    private static final String GAME_SERVER_CODE = "x-game-server-code";
    private static final String APP_SET_ID_HEADER_FIELD_NAME = "appset-id";
    private static final String APP_SET_ID_SCOPE_HEADER_FIELD_NAME = "appset-scope";

    /**
     * The only field that is reassigned, by updateNpToken, which keeps the guid so the npsn and
     * crypto key stay the same.
     */
    @NonNull
    private NXPAuthRequestCredential authRequestCredential;
    /**
     * Each crypto type is fixed per request; encryptType is applied to the npparams header and the
     * body, and decryptType is only exposed through its getter.
     */
    private final NXToyCryptoType encryptType;
    private final NXToyCryptoType decryptType;

    public NXToyBoltRequest(@NonNull NXPAuthRequestCredential authRequestCredential, NXToyCryptoType encryptType, NXToyCryptoType decryptType) {
        this.authRequestCredential = authRequestCredential;
        this.encryptType = encryptType;
        this.decryptType = decryptType;

        super.setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Bolt));

        // Runs last because setRequestHeader reads authRequestCredential and encryptType, which
        // must already be assigned.
        this.setRequestHeader();
    }

    /**
     * Rebuilds every header from the current singleton state into a fresh map and merges it into
     * the base map, so keys that match overwrite older values while other keys stay.
     */
    private void setRequestHeader() {

        Map<String, String> requestHeader = new HashMap<>();

        NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
        String serviceId = NXPApplicationConfigManager.getInstance().getServiceId();

        // NPParams
        Map<String, Object> npHeaderParams = new HashMap<>();
        // The SDK version is a fixed literal, not read from configuration.
        npHeaderParams.put(SDK_VERSION_HEADER_FIELD_NAME, "1.5.71");
        npHeaderParams.put(OS_TYPE_HEADER_FIELD_NAME, commonPreferenceController.getOs());
        npHeaderParams.put(SERVICE_ID_HEADER_FIELD_NAME, serviceId);
        npHeaderParams.put(NPTOKEN_HEADER_FIELD_NAME, authRequestCredential.getNpToken());
        npHeaderParams.put(APP_VERSION_CODE_HEADER_FILED_NAME, commonPreferenceController.getAppVersionCode());
        npHeaderParams.put(APP_ID_HEADER_FIELD_NAME, commonPreferenceController.getAppId());
        npHeaderParams.put(TIME_ZONE_UTC_HEADER_FIELD_NAME, NXDateUtil.getCurrentTimeZoneOffset());
        npHeaderParams.put(ANDROID_ADVERTISING_ID_HEADER_FIELD_NAME, commonPreferenceController.getAdvertisingId());
        npHeaderParams.put(MNC_HEADER_FIELD_NAME, commonPreferenceController.getMNC());
        npHeaderParams.put(MCC_HEADER_FIELD_NAME, commonPreferenceController.getMCC());
        npHeaderParams.put(MODEL_HEADER_FIELD_NAME, commonPreferenceController.getDeviceModel());
        npHeaderParams.put(CARRIER_NAME_HEADER_FIELD_NAME, commonPreferenceController.getCarrierName());
        npHeaderParams.put(MARKET_TYPE_HEADER_FIELD_NAME, NXPApplicationConfigManager.getInstance().getStoreType());
        // The npparams JSON carries the raw advertising ID, while the separate gaid header below
        // carries its hash.
        String params = NXJsonUtil.toJsonString(npHeaderParams);
        // If encryption throws, the error is logged and npparams is skipped while the remaining
        // headers are still set; on a rebuild, an older npparams value then stays in the base map.
        try{
            // The JSON bytes are encrypted with the npsn as the key and sent as a hex string.
            requestHeader.put(NPPARAMS_HEADER_FIELD_NAME, NXByteUtil
                    .bytesToHexString(new NXCrypto().encrypt(params.getBytes(), encryptType, authRequestCredential.getNpsn())));
        }
        catch (Exception e) {
            ToyLog.e("Catch exception. message is " + e.getMessage());
            e.printStackTrace();
        }

        // The npsn is sent as a decimal string, "0" when the credential has no guid.
        requestHeader.put(NPSN_HEADER_FIELD_NAME, Long.toString(authRequestCredential.getNpsn()));
        // Service Id
        requestHeader.put(X_TOY_SERVICE_ID_HEADER_FIELD_NAME, serviceId);
        // Device Locale
        requestHeader.put(ACCEPT_LANGUAGE_HEADER_FIELD_NAME, commonPreferenceController.getLocale());
        // Device Country
        requestHeader.put(ACCEPT_COUNTRY_HEADER_FIELD_NAME, commonPreferenceController.getCountry());
        // Initial Country
        requestHeader.put(INITIAL_COUNTRY_HEADER_FIELD_NAME, commonPreferenceController.getInitialCountry());
        // Device Country
        requestHeader.put(DEVICE_COUNTRY_HEADER_FIELD_NAME, Locale.getDefault().getCountry());
        // UUID
        requestHeader.put(UUID_HEADER_FIELD_NAME, commonPreferenceController.getUUID());
        // UUID2
        requestHeader.put(UUID2_HEADER_FIELD_NAME, commonPreferenceController.getUUID2());
        // Charset
        requestHeader.put(CHARSET_HEADER_FIELD_NAME, CHARSET_HEADER_FIELD_VALUE);

        requestHeader.put(GAME_SERVER_CODE, Games.getInstance().getGameServerCode());

        // An empty advertising ID is sent as an empty gaid. Any other value is replaced by its
        // HMAC-SHA256 hex digest keyed with GAID_ENCODING_KEY. If hashing throws, the raw ID is
        // sent instead.
        String advertisingId = commonPreferenceController.getAdvertisingId();
        if (!advertisingId.isEmpty()) {
            try {
                advertisingId = NXCrypto.encodeHmacSha256ToHexString(GAID_ENCODING_KEY, advertisingId);
            } catch (Exception e) {
                ToyLog.e("Catch exception. message is " + e.getMessage());
                e.printStackTrace();
            }
        }
        requestHeader.put(GAID_HEADER_FIELD_NAME, advertisingId);

        // The scope is an int on the device singleton and is sent as its decimal string.
        String appSetIdScope = Integer.toString(NXPDevice.getInstance().getAppSetIdScope());
        String appSetId = NXPDevice.getInstance().getAppSetId();
        // App Set Id Scope
        requestHeader.put(APP_SET_ID_SCOPE_HEADER_FIELD_NAME, appSetIdScope);
        // App Set Id
        requestHeader.put(APP_SET_ID_HEADER_FIELD_NAME, appSetId);

        super.putMessageHeader(requestHeader);
    }

    /**
     * Returns the npsn, which setMessageBody and the npparams encryption both use as the key.
     */
    public long getCryptoKey() {
        return authRequestCredential.getNpsn();
    }

    public NXToyCryptoType getDecryptType() {
        return decryptType;
    }

    public NXToyCryptoType getEncryptType() {
        return encryptType;
    }

    /**
     * Logs the unencrypted arguments at debug level. It then serializes them to JSON, encrypts
     * them with encryptType and the npsn key, and stores the ciphertext as the body.
     */
    protected void setMessageBody(Map<String, Object> bodyArguments) {
        ToyLog.dd( getClass().getSimpleName() + " request plainMessageBody:" + bodyArguments);

        super.setMessageBody(new NXCrypto().encrypt(NXJsonUtil.toJsonString(bodyArguments).getBytes(), encryptType, getCryptoKey()));
    }

    /**
     * Keeps the guid, replaces only the token, and rebuilds all headers so npToken inside npparams
     * is refreshed; the URL, method and body are left as they were.
     */
    public void updateNpToken(@NonNull String token){
        this.authRequestCredential = new NXPAuthRequestCredential(authRequestCredential.getGuid(), token);
        setRequestHeader();
    }
}
