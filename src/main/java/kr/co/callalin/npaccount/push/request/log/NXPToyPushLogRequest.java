/*
 * Builds a POST request that sends one push log record as JSON to the analytics region host at the
 * client.all endpoint. Each constructor runs the same three steps in order. First it sets the
 * method, URL and JSON header and gets an empty body map. Next it adds identity fields, taken
 * either from stored device and locale data plus an account number or from a notification message.
 * Finally it adds the service id, timestamp, type, the caller's log object and OS type, and
 * serializes the map into the body. The body is serialized once at the end, so nothing added to
 * the map afterwards is sent.
 */
package kr.co.callalin.npaccount.push.request.log;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

public class NXPToyPushLogRequest extends NXToyRequest{

    // -- 전역 변수 << NEXON Analytics
    private static final String KEY_POST_NXLOG_REQUEST_API_URL_FORMAT = "%s://%s/%s";
    private static final String KEY_POST_NXLOG_REQUEST_API_SCHEME = "https";
    private static final String KEY_POST_NXLOG_REQUEST_END_POINT = "client.all";

    private static final String KEY_NXLOG_PUSH_LOG_MID = "mid";
    private static final String KEY_NXLOG_PUSH_LOG_SERVICE_ID = "serviceid";
    private static final String KEY_NXLOG_PUSH_LOG_CREATE_DATE = "createdate";
    private static final String KEY_NXLOG_PUSH_LOG_TYPE = "type";
    private static final String KEY_NXLOG_TOY_PUSH_LOG_TYPE = "TOY_PushLog";
    private static final String KEY_NXLOG_PUSH_LOG_OS_TYPE = "ostype";
    private static final String KEY_NXLOG_PUSH_LOG_NPSN = "npsn";
    private static final String KEY_NXLOG_PUSH_LOG_COUNTRY_NAME = "countryname";
    private static final String VALUE_NXLOG_PUSH_LOG_OS_TYPE = "2";

    private static final String CONTENT_TYPE_HEADER_FIELD_NAME = "Content-Type";
    private static final String CONTENT_TYPE_HEADER_FIELD_VALUE = "application/json";
    // -- 전역 변수 >> NEXON Analytics


    public NXPToyPushLogRequest(@NonNull Map<String, Object> logObject, long npsn) {
        HashMap<String, Object> bodyArguments = this.createBodyArguments();
        putArgumentsByNPSN(bodyArguments, npsn);
        setRemainedArguments(logObject, bodyArguments);
    }

    public NXPToyPushLogRequest(@NonNull Map<String, Object> logObject, NXPNotificationMessage messageVO) {
        HashMap<String, Object> bodyArguments = this.createBodyArguments();
        putArgumentsByMessage(bodyArguments, messageVO);
        setRemainedArguments(logObject, bodyArguments);
    }

    private HashMap<String, Object> createBodyArguments(){
        super.setMethod(NXToyRequestMethod.POST);
        super.setHttpURLWithoutPath(String.format(KEY_POST_NXLOG_REQUEST_API_URL_FORMAT, this.getRegionSchemeString(), this.getRegionHostString(), KEY_POST_NXLOG_REQUEST_END_POINT));

        Map<String, String> headers = new ArrayMap();
        headers.put(CONTENT_TYPE_HEADER_FIELD_NAME, CONTENT_TYPE_HEADER_FIELD_VALUE);
        super.putMessageHeader(headers);

        // A fresh map each call; the constructor fills it and setRemainedArguments serializes it.
        return new HashMap<>();
    }

    // -- NEXON Analytics
    private String getAnalyticsServiceIDString() {
        return NXPApplicationConfigManager.getInstance().getAnalyticsServiceID();
    }

    /** The region host's own scheme where the setting names one; https for a host alone. */
    private String getRegionSchemeString() {
        String region = NXPApplicationConfigManager.getInstance().getAnalyticsRegionHost();
        return region.contains("://") ? region.split("://")[0] : KEY_POST_NXLOG_REQUEST_API_SCHEME;
    }

    /**
     * Drops the scheme prefix when present; a setting without "://" is returned whole as the host.
     */
    private String getRegionHostString() {
        String region = NXPApplicationConfigManager.getInstance().getAnalyticsRegionHost();
        if (region.contains("://")) {
            String[] stringArray = region.split("://");
            region = stringArray[1];
        }
        return region;
    }

    /**
     * Each field is copied only when non-empty, and a null message adds nothing. countryCode must
     * be a decimal number, because Integer.parseInt throws NumberFormatException otherwise; it is
     * then turned into a country code through NXLocale.
     */
    private void putArgumentsByMessage(@NonNull Map<String, Object> argumentsMapNeedToPut, NXPNotificationMessage messageVO) {
        if(messageVO == null) return;
        if(NXStringUtil.isNotEmpty(messageVO.udid)){
            argumentsMapNeedToPut.put(KEY_NXLOG_PUSH_LOG_MID, messageVO.udid);
        }
        if(NXStringUtil.isNotEmpty(messageVO.npsn)){
            argumentsMapNeedToPut.put(KEY_NXLOG_PUSH_LOG_NPSN, messageVO.npsn);
        }
        if(NXStringUtil.isNotEmpty(messageVO.countryCode)){
            argumentsMapNeedToPut.put(KEY_NXLOG_PUSH_LOG_COUNTRY_NAME, NXLocale.getCountryFromCodeNumber(Integer.parseInt(messageVO.countryCode)).getCountryCode());
        }
    }

    private void putArgumentsByNPSN(@NonNull Map<String, Object> argumentsMapNeedToPut, long npsn) {
        // A zero or negative npsn is left out; a positive one is sent as a string, e.g. 42 becomes
        // "42".
        if (npsn > 0) {
            argumentsMapNeedToPut.put(KEY_NXLOG_PUSH_LOG_NPSN, String.valueOf(npsn));
        }
        argumentsMapNeedToPut.put(KEY_NXLOG_PUSH_LOG_MID, NXToyCommonPreferenceController.getInstance().getUUID2());
        // The country comes from the locale manager when it has an instance, otherwise from the
        // device's default locale.
        if(NXToyLocaleManager.getInstance() != null){
            argumentsMapNeedToPut.put(KEY_NXLOG_PUSH_LOG_COUNTRY_NAME, NXToyLocaleManager.getInstance().getCountry().getCountryCode());
        }else{
            argumentsMapNeedToPut.put(KEY_NXLOG_PUSH_LOG_COUNTRY_NAME, NXLocale.getCountryCode(Locale.getDefault().getCountry()).getCountryCode());
        }
    }

    private void setRemainedArguments(@NonNull Map<String, Object> logObject, @NonNull Map<String, Object> bodyArguments){
        // The service id is included only when the config value is non-empty.
        if (NXStringUtil.isNotEmpty(getAnalyticsServiceIDString())) bodyArguments.put(KEY_NXLOG_PUSH_LOG_SERVICE_ID, getAnalyticsServiceIDString());
        // The timestamp is formatted with a pattern ending in a literal 'Z'.
        bodyArguments.put(KEY_NXLOG_PUSH_LOG_CREATE_DATE, NXDateUtil.changeHour(null, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", 0));
        bodyArguments.put(KEY_NXLOG_PUSH_LOG_TYPE, KEY_NXLOG_TOY_PUSH_LOG_TYPE);
        // The caller's log object is nested under the same name that the type field carries as its
        // value.
        bodyArguments.put(KEY_NXLOG_TOY_PUSH_LOG_TYPE, logObject);
        bodyArguments.put(KEY_NXLOG_PUSH_LOG_OS_TYPE, VALUE_NXLOG_PUSH_LOG_OS_TYPE);
        // Serialized only after all fields are in place; getBytes() uses the platform default
        // charset.
        super.setMessageBody(NXJsonUtil.toJsonString(bodyArguments).getBytes());
        super.setResultClass(NXToyResult.class);
    }
    // -- NEXON Analytics >>
}
