/*
 * Sends push token registration, receive-log, ack and click requests through NXToyRequestPostman,
 * and routes red-dot notices to a listener. After a successful registration it stores the
 * pushToken, a SHA-512 hash of the npToken, the locale, the country and a timestamp in common
 * preferences; after a failed one it removes them. hasCache reports true only when all stored
 * values match the current call and less than a day has passed. locale and country are fixed when
 * the instance is built, so a later locale change is seen only by a new instance.
 */
package kr.co.callalin.npaccount.push;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.eve.result.NXPEveRedDotResult;
import kr.co.callalin.npaccount.eve.result.model.NXPEveRedDotPlacement;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;
import kr.co.callalin.npaccount.listener.NXPEveRedDotListener;
import kr.co.callalin.npaccount.push.interfaces.NXPPushService;
import kr.co.callalin.npaccount.push.request.log.NXPToyPushLogRequest;
import kr.co.callalin.npaccount.push.request.v2.NXToyAckRequest;
import kr.co.callalin.npaccount.push.request.v2.NXToyClickRequest;
import kr.co.callalin.npaccount.push.request.v2.NXToyTokenRequest;
import kr.co.callalin.toy.listener.NPListener;

public class NXPPushServiceImplV2 implements NXPPushService {
    private static final String MESSAGE_ID = "google.message_id";
    private static final String PUSH_ID = "pushId";
    /**
     * noticeType value that marks a red-dot notice in handleEvePushReceiveEvent.
     */
    private static final int NOTICE_TYPE_REDDOT = 2;
    private final String locale;
    private final String country;

    /**
     * Falls back to the JVM default Locale when NXToyLocaleManager.getInstance() returns null;
     * otherwise takes the locale and country codes from the manager.
     */
    public NXPPushServiceImplV2() {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
        if (localeManager == null) {
            locale = NXLocale.getLocaleCode(Locale.getDefault().toString()).getLocaleCode();
            country = NXLocale.getCountryCode(Locale.getDefault().getCountry()).getCountryCode();
        } else {
            locale = localeManager.getLocale().getLocaleCode();
            country = localeManager.getCountry().getCountryCode();
        }
    }

    /**
     * Returns "" when the bundle is null or holds no string under the key, so callers never get
     * null.
     */
    @NonNull
    private String parseMessageId(Bundle bundle) {
        if (bundle == null) {
            return "";
        }
        return bundle.getString(MESSAGE_ID, "");
    }

    @NonNull
    private String parsePushId(Bundle bundle) {
        if (bundle == null) {
            return "";
        }
        return bundle.getString(PUSH_ID, "");
    }

    /**
     * Stores what hasCache later compares. The npToken is kept only as a SHA-512 hash, and null is
     * hashed as the empty string, so both methods hash the same input for a missing token.
     */
    private void savePushRegistrationConditionalValues(@NonNull String pushToken, @Nullable String npToken) {
        Map<String, String> conditionalValues = new HashMap<>();

        String encryptedNpToken = "";

        if (npToken == null) {
            npToken = "";
        }

        encryptedNpToken = NXCrypto.sha512(NXByteUtil.charArrayToBytes(npToken.toCharArray()));

        conditionalValues.put("pushToken", pushToken);
        conditionalValues.put("locale", locale);
        conditionalValues.put("country", country);
        // Wall-clock milliseconds at save time; hasCache measures its one-day window from this
        // value.
        conditionalValues.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        conditionalValues.put("npToken", encryptedNpToken);

        NXToyCommonPreferenceController.getInstance().setPushRegistrationConditionalValues(conditionalValues);
    }

    /**
     * Adds only non-empty fields to the log parameters, while pushlogtype, contenttype and
     * localpushflag are always sent. contenttype is the numeric style type written as a string.
     */
    private void sendPushReceiveLog(NXPNotificationMessage pushData){
        Map<String, Object> params = new HashMap<>();
        params.put("pushlogtype", "0");
        params.put("contenttype", Integer.toString(pushData.styleInfo.styleType.getType()));
        if (NXStringUtil.isNotEmpty(pushData.svcId)) {
            params.put("toyserviceid", pushData.svcId);
        }
        if (NXStringUtil.isNotEmpty(pushData.pushId)) {
            params.put("pushid", pushData.pushId);
        }
        if (NXStringUtil.isNotEmpty(pushData.metaString)) {
            params.put("meta", pushData.metaString);
        }
        if (NXStringUtil.isNotEmpty(pushData.body)) {
            params.put("body", pushData.body);
        }
        if (NXStringUtil.isNotEmpty(pushData.subject)) {
            params.put("subject", pushData.subject);
        }
        if (NXStringUtil.isNotEmpty(pushData.bigContentText)) {
            params.put("bigcontenttext", pushData.bigContentText);
        }
        if (NXStringUtil.isNotEmpty(pushData.bigContentTitle)) {
            params.put("bigcontenttitle", pushData.bigContentTitle);
        }
        if (NXStringUtil.isNotEmpty(pushData.url)) {
            params.put("contenturl", pushData.url);
        }

        if (NXStringUtil.isNotEmpty(pushData.sound)) {
            params.put("push_sound", pushData.sound);
        }

        if (NXStringUtil.isNotEmpty(pushData.iconUrl)) {
            params.put("iconurl", pushData.iconUrl);
        }

        if (NXStringUtil.isNotEmpty(pushData.console)) {
            params.put("console", pushData.console);
        }

        if (pushData.bigPictureImageInfo != null && NXStringUtil.isNotEmpty(pushData.bigPictureImageInfo.imgUrl)) {
            params.put("thumbnail", pushData.bigPictureImageInfo.imgUrl);
        }

        // abgroup is sent as an Integer rather than a string, and only when isDecimal accepts it;
        // for example "3" is sent as 3.
        if (NXStringUtil.isDecimal(pushData.abGroup)) {
            params.put("abgroup", Integer.parseInt(pushData.abGroup));
        }

        if (NXStringUtil.isNotEmpty(pushData.pushSourceType)) {
            params.put("pushsourcetype", pushData.pushSourceType);
        }

        params.put("localpushflag", "0");

        NXPToyPushLogRequest toyPushLogRequest = new NXPToyPushLogRequest(params, pushData);
        // The result is only logged and is never reported back to a caller.
        NXToyRequestPostman.getInstance().postRequest(toyPushLogRequest,
                result -> ToyLog.d("handle toyPushLog request was successful. response:" + result));
    }

    /**
     * Returns false for any noticeType other than 2 and true for red-dot notices. With a null
     * listener it still returns true, without parsing metaString.
     */
    @Override
    public boolean handleEvePushReceiveEvent(NXPNotificationMessage pushData, NXPEveRedDotListener listener) {
        if (pushData.noticeType != NOTICE_TYPE_REDDOT) {
            return false;
        } else if (listener == null) {
            return true;
        }

        // Precondition: metaString must be a JSON object holding userInfo (with npsn and
        // characterId), placementId and reddot. placementId and reddot are dereferenced directly,
        // with no null check.
        JsonObject metaObject = NXJsonUtil.fromJsonString(pushData.metaString);
        JsonObject userInfoObject = metaObject.getAsJsonObject("userInfo");

        NXPEveRedDotResult eveResult = new NXPEveRedDotResult();
        eveResult.result.npsn = NXJsonUtil.getStringFromJsonObject(userInfoObject, "npsn");
        eveResult.result.characterId = NXJsonUtil.getStringFromJsonObject(userInfoObject, "characterId");

        NXPEveRedDotPlacement eveRedDotPlacement = new NXPEveRedDotPlacement();
        eveRedDotPlacement.placementId = metaObject.get("placementId").getAsString();
        eveRedDotPlacement.reddot = metaObject.get("reddot").getAsBoolean();

        // The result carries exactly one placement, built from this single push.
        List<NXPEveRedDotPlacement> redDotPlacements = new ArrayList<>();
        redDotPlacements.add(eveRedDotPlacement);

        eveResult.result.placements = redDotPlacements;
        listener.onResult(eveResult);
        return true;
    }

    /**
     * A click request is sent only when the bundle carries a pushId; messageId may be empty.
     * Success and failure are both only logged.
     */
    @Override
    public void handlePushClickEvent(@NonNull Context context, @NonNull Bundle pushBundle) {
        String pushId = parsePushId(pushBundle);
        String messageId = parseMessageId(pushBundle);

        if (NXStringUtil.isNotEmpty(pushId)) {
            NXToyClickRequest toyClickRequest = new NXToyClickRequest(pushId, messageId);
            NXToyRequestPostman.getInstance().postRequest(toyClickRequest, result -> {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.d("handlePushClickEvent error:" + result.errorCode + " , message:" + result.errorText);
                    return;
                }

                ToyLog.d("handlePushClickEvent request was successful. response:" + result);
            });
        }
    }

    @Override
    public void handlePushReceiveEvent(@NonNull Context context, @NonNull NXPNotificationMessage pushData) {
        // The receive log is sent for every push, while the ack request needs a non-empty pushId.
        sendPushReceiveLog(pushData);
        if (NXStringUtil.isNotEmpty(pushData.pushId)) {
            NXToyAckRequest toyAckRequest = new NXToyAckRequest(pushData);
            NXToyRequestPostman.getInstance().postRequest(toyAckRequest, result -> {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.d("handlePushReceiveEventEvent error:" + result.errorCode + " , message:" + result.errorText);
                    return;
                }

                ToyLog.d("handlePushReceiveEvent request was successful. response:" + result);
            });
        }
    }

    /**
     * Returns false when nothing is cached, when any stored value differs, or when the cache is a
     * day or more old.
     */
    @Override
    public boolean hasCache(@NonNull Context context, @NonNull String pushToken, @Nullable String npToken) {
        boolean hasCache = false;
        Map<String, String> conditionalValues = NXToyCommonPreferenceController.getInstance().getPushRegistrationConditionalValues();
        if (conditionalValues.isEmpty()) {
            return hasCache;
        }

        // A missing or non-numeric timeStamp throws inside the try block; the exception is logged
        // and the method returns false.
        try {
            String cacheNpToken = conditionalValues.get("npToken");

            if (npToken == null) {
                npToken = "";
            }

            String encryptedNpToken = NXCrypto.sha512(NXByteUtil.charArrayToBytes(npToken.toCharArray()));
            long timeStamp = Long.parseLong(Objects.requireNonNull(conditionalValues.get("timeStamp")));
            long dayForMillis = 24*60*60*1000;

            // Integer division gives whole days. For example, 23h59m gives 0, which still counts
            // as cached, and 24h gives 1, which does not. abs treats a stored time in the future
            // the same way.
            long gap = Math.abs(System.currentTimeMillis() - timeStamp) / dayForMillis;

            // Compares against this instance's locale and country, so a locale change since
            // registration makes the cache miss.
            if (pushToken.equals(conditionalValues.get("pushToken"))
                    && encryptedNpToken.equals(cacheNpToken)
                    && locale.equals(conditionalValues.get("locale"))
                    && country.equals(conditionalValues.get("country"))
                    && gap < 1) {
                hasCache = true;
            }
        } catch (Exception exception) {
            ToyLog.e("hasCache exception occurred:" + exception);
        }

        return hasCache;
    }

    /**
     * Posts the token request with the configured service id. On success it saves the values
     * hasCache checks; on any failure it removes them, so the next hasCache returns false. The
     * listener, if given, receives the result in both cases, after the cache has been updated.
     */
    @Override
    public void registerPush(@NonNull Context context, @NonNull String pushToken, @Nullable String npToken, @Nullable NPListener listener) {
        String serviceId = NXPApplicationConfigManager.getInstance().getServiceId();
        NXToyTokenRequest tokenRequest = new NXToyTokenRequest(serviceId, pushToken, npToken, this.country, this.locale);

        NXToyRequestPostman.getInstance().postRequest(tokenRequest, result -> {
            if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                savePushRegistrationConditionalValues(pushToken, npToken);
            } else {
                ToyLog.d("RegisterPush request was failed. errorCode:" + result.errorCode + " , errorMessage:" + result.errorText);
                NXToyCommonPreferenceController.getInstance().removePushRegistrationConditionalValues();
            }

            if (listener != null) {
                listener.onResult(result);
            }
        });
    }
}
