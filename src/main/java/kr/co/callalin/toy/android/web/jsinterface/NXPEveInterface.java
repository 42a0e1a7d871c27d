/*
 * Bridges a web page shown in an NXPEveDialog to native features: billing, locale and user info
 * lookups, link opening, red-dot removal and per-placement "do not show today" settings. Each
 * @JavascriptInterface method takes the name of a page function as its callback and answers by
 * building a "javascript:" URL that calls that function with a JSON string, run through
 * currentDialog.evaluateJavascript. Results that come back later, such as payments and product
 * lists, are sent from the billing completion lambdas. saveEveUserInfo stores the token and player
 * id in the session, and getUserInfo later reads them back from there.
 */
package kr.co.callalin.toy.android.web.jsinterface;

import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXPToyEveUserInfo;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.games.Games;
import com.callalin.platform.store.billing.PaymentInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kr.co.callalin.mdev.android.web.jsinterface.NXPWebJavascriptInterface;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.billing.NXPBilling;
import kr.co.callalin.npaccount.eve.NXPEveCommandInfo;
import kr.co.callalin.npaccount.eve.NXPEveInfo;
import kr.co.callalin.npaccount.eve.NXPEveLinkInfo;
import kr.co.callalin.npaccount.eve.NXPEvePrefCtl;
import kr.co.callalin.npaccount.eve.result.NXPEveResult;
import kr.co.callalin.toy.android.ui.board.NXPEveDialog;

import org.json.JSONObject;

public class NXPEveInterface implements NXPWebJavascriptInterface {

    /**
     * Name this bridge reports through getName.
     */
    private final String EVE_NAME = "toyEveJS";
    /**
     * JSON keys the page reads from the country, locale and user-info answers.
     */
    private final String EVE_COUNTRY = "country";
    private final String EVE_LOCALE = "locale";
    private final String EVE_TIME_ZONE = "timeZone";
    private final String EVE_NPSN = "npsn";
    private final String EVE_NPTOKEN = "np_token";
    private final String EVE_TOKEN = "eve_token";
    private final String EVE_PLAYER_ID = "playerID";
    private final String EVE_CHARACTER_ID = "characterID";
    private final String EVE_UUID = "uuid";
    private final String EVE_SERVICE_ID = "serviceID";
    private final String EVE_NXLOG_SERVICE_ID = "nxlogServiceID";
    private final String EVE_OS = "os";
    private final String EVE_APP_ID = "appID";
    private final String EVE_MODEL = "model";
    private final String EVE_MCC = "mcc";
    private final String EVE_MNC = "mnc";
    private final String EVE_ADID = "adid";
    private final String EVE_OPTIONAL = "optional";

    /**
     * Game-side keys in the getUserInfo answer, filled from Games, the session and the Eve command
     * info.
     */
    private final String EVE_GAME_SERVER_ID = "gsid";
    private final String EVE_GAME_USER_ID = "guid";
    private final String EVE_GAME_CHARACTER_ID = "gcid";
    private final String EVE_GAME_ID = "gid";
    private final String EVE_GAME_WORLD_ID = "world_id";
    private final String EVE_GAME_CHANNEL_ID = "channel_id";

    /**
     * Error codes sent to the page's callback as {"errorCode":N} when openLink cannot act on a
     * link.
     */
    private final int EVE_CODE_LINK_PARSE_FAILED = 953001;
    private final int EVE_CODE_INVALID_LINK = 953002;
    private final int EVE_CODE_EMPTY_LINK_INFO_URL = 953003;

    /**
     * Set each time doNotShowToday runs, not in the constructor.
     */
    private NXPEvePrefCtl nxpEvePrefCtl;
    private final NXPEveDialog currentDialog;
    /**
     * Replaced by each billingRequestProducts call, so it always holds the ids of the latest
     * request.
     */
    private List<String> eveProductsId;
    private final NXPEveInfo nxpEveInfo;

    private final NXToyLocaleManager localeManager;

    public NXPEveInterface(NXPEveDialog dialog, NXPEveInfo nxpEveInfo) {
        this.currentDialog = dialog;
        this.nxpEveInfo = nxpEveInfo;
        // Uses the application context of the dialog's activity, so the constructor needs a dialog
        // whose activity is already available.
        localeManager = NXToyLocaleManager.getInstance(dialog.getActivity().getApplicationContext());
    }

    /**
     * Wraps target in single quotes as the only argument to callback and escapes any single quote
     * inside it. For example, cb with {"t":"it's"} becomes javascript:cb('{"t":"it\'s"}');.
     */
    private String makeJavaScript(String callback, String target) {
        return "javascript:" + callback + "('" + target.replace("'", "\\'") + "');";
    }

    /**
     * Doubles every backslash so that JSON escapes such as \" survive being parsed again inside
     * the single-quoted JS string. Callers run this before makeJavaScript; in the other order, the
     * backslashes added before quotes would be doubled too.
     */
    private String replaceEscapeCharacter(String target) {
        return target.replace("\\", "\\\\");
    }

    @JavascriptInterface
    public void billingPayment(String productId, String inflowTransactionId, String callback) {
        ToyLog.d("[Eve] billingPayment");

        // Billing meta, service payload and character id come from the NXPEveInfo the dialog was
        // opened with, and the user id comes from the current session.
        JSONObject meta = nxpEveInfo.getBillingMeta();
        JSONObject servicePayload = nxpEveInfo.getBillingServicePayload();
        String userId = NXToySessionManager.getInstance().getSession().getUserId();

        PaymentInfo paymentInfo = new PaymentInfo(productId, userId)
                .setMeta(meta)
                .setServicePayload(servicePayload)
                .setCharacterId(nxpEveInfo.getCharacterID())
                .setInflowPath("eve")
                .setInflowTransactionId(inflowTransactionId);

        // Payments run as a serial task, and the callback is only invoked once the billing result
        // arrives, with the whole NXToyResult as JSON.
        NXPBilling.getInstance().requestPaymentInSerialTask(currentDialog.getActivity(), paymentInfo, (NXToyResult nxpResult) -> {
            String jsonStringResult = replaceEscapeCharacter(NXJsonUtil.toJsonString(nxpResult));
            String javascript = makeJavaScript(callback, jsonStringResult);
            currentDialog.evaluateJavascript(javascript);
        });
    }

    @JavascriptInterface
    public void billingRequestProducts(String[] productsId, String callback) {
        ToyLog.d("[Eve] billingRequestProducts");
        // Arrays.asList gives a fixed-size list backed by the page's array.
        eveProductsId = Arrays.asList(productsId);

        NXPBilling.getInstance().requestProductsInSerialTask(currentDialog.getActivity().getApplicationContext(), eveProductsId, (NXToyResult nxpResult) -> {
            if (currentDialog == null) {
                ToyLog.d("eveDialog is null.");
                return;
            }

            String jsonStringResult = replaceEscapeCharacter(NXJsonUtil.toJsonString(nxpResult));
            String javascript = makeJavaScript(callback, jsonStringResult);
            currentDialog.evaluateJavascript(javascript);
        });
    }

    @JavascriptInterface
    public void callback(String errorCode, String message) {
        ToyLog.d("[Eve] callback : " + errorCode + ", " + message);
        // The page sends the code as text, and Integer.parseInt throws NumberFormatException if it
        // is not a decimal integer.
        int errorCodeInt = Integer.parseInt(errorCode);
        String errorMessage = message;
        // A non-empty message from the page is shown as is. Otherwise a localized fallback is
        // used: the request-failed text for EVE_INVALID_PLACEMENT_ID and the check-network text
        // for every other code.
        if (NXStringUtil.isNullOrEmpty(message)) {
            errorMessage = localeManager.getString(R.string.npres_check_network);
            if (errorCodeInt == NXToyErrorCode.EVE_INVALID_PLACEMENT_ID.getCode()) {
                errorMessage = localeManager.getString(R.string.npres_request_failed);
            }
        }

        NXPEveResult eveResult = new NXPEveResult(errorCodeInt, errorMessage);
        currentDialog.showAlertDialog(null, eveResult, true);
    }


    @JavascriptInterface
    public void dismissWebView(String callback) {
        ToyLog.d("[Eve] dismissWebView");
        // Reports SUCCESS, empty strings and link type NONE to the dialog before closing it, so a
        // closed dialog still ends with a result.
        currentDialog.invokeEveResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXPEveLinkInfo.NXPEveLinkType.NONE.getValue());
        currentDialog.dismiss();
    }

    @JavascriptInterface
    public void doNotShowToday(String placementId, String doNotShowTody) {
        ToyLog.d("[Eve] doNotShowToday : " + placementId + ", " + doNotShowTody);
        nxpEvePrefCtl = NXPEvePrefCtl.getInstance(currentDialog.getActivity().getApplicationContext());
        // Only the exact string "1" turns the setting on; any other value, null included, clears
        // the stored date for that placement.
        if ("1".equals(doNotShowTody)) {
            // The date is taken in UTC as yyyyMMdd, so "today" follows the UTC day, not the
            // device's local day.
            String date = NXDateUtil.getCurrentTimeWithTimeZoneFormat("yyyyMMdd", "UTC");
            nxpEvePrefCtl.setEveTodayDisabledDate(placementId, date);
        } else {
            nxpEvePrefCtl.removeEveTodayDisabledDate(placementId);
        }

    }

    @JavascriptInterface
    public void getCountry(String callback) {
        ToyLog.d("[Eve] getCountry");
        String country = localeManager.getCountry().getCountryCode();

        HashMap<String, String> map = new HashMap<>();
        map.put(EVE_COUNTRY, country);

        String jsonString = NXJsonUtil.toJsonString(map);
        String javascript = makeJavaScript(callback, jsonString);
        currentDialog.evaluateJavascript(javascript);
    }

    @JavascriptInterface
    public void getDisplayCutout(String callback) {
        ToyLog.d("[Eve] getDisplayCutout");

        // Sends whatever the dialog reports for the display cutout, serialized directly with no
        // wrapping key.
        String jsonString = NXJsonUtil.toJsonString(currentDialog.getDisplayCutOut());
        String javascript = makeJavaScript(callback, jsonString);
        currentDialog.evaluateJavascript(javascript);
    }

    @JavascriptInterface
    public void getLocale(String callback) {
        ToyLog.d("[Eve] getLocale");
        // Converts the locale code from underscore to hyphen form, e.g. ko_KR becomes ko-KR.
        String locale = localeManager.getLocale().getLocaleCode().replace("_", "-");

        HashMap<String, String> map = new HashMap<>();
        map.put(EVE_LOCALE, locale);

        String jsonString = NXJsonUtil.toJsonString(map);
        String javascript = makeJavaScript(callback, jsonString);
        currentDialog.evaluateJavascript(javascript);
    }

    @JavascriptInterface
    public void getUserInfo(String callback) {
        ToyLog.d("[Eve] getUserInfo");
        JSONObject optionalInfo = nxpEveInfo.getOptionalInfo();
        String timeZoneOffset = NXDateUtil.getCurrentTimeZoneOffset();
        NXPApplicationConfigManager nxpApplicationConfigManager = NXPApplicationConfigManager.getInstance();
        String serviceID = nxpApplicationConfigManager.getServiceId();
        String analyticsServiceID = nxpApplicationConfigManager.getAnalyticsServiceID();
        NXToySessionManager nxToySessionManager = NXToySessionManager.getInstance();
        String userId = nxToySessionManager.getSession().getUserId();
        String nptoken = nxToySessionManager.getSession().getNptoken();
        // Token and player id come from the Eve user info that saveEveUserInfo stored in the
        // session.
        String eveToken = nxToySessionManager.getEveUserInfo().token;
        String playerId = nxToySessionManager.getEveUserInfo().playerId;

        NXToyCommonPreferenceController prefManager = NXToyCommonPreferenceController.getInstance();
        String uuid2 = prefManager.getUUID2();
        String os = prefManager.getOs();
        String appId = prefManager.getAppId();
        String deviceModel = prefManager.getDeviceModel();
        String mnc = prefManager.getMNC();
        String mcc = prefManager.getMCC();
        String adid = prefManager.getAdvertisingId();

        NXPEveCommandInfo nxpEveCommandInfo = nxpEveInfo.getEveCommandInfo();
        Games games = Games.getInstance();

        // gid is the same service id as serviceID above, and guid is the same session user id as
        // userId.
        String gid = NXPApplicationConfigManager.getInstance().getServiceId();
        // gsid and gcid use the Games values, with the Eve command info's server and character ids
        // passed to NXStringUtil.getOrDefault as the defaults.
        String gsid = NXStringUtil.getOrDefault(games.getNXCMDServerID(), nxpEveCommandInfo.getGameServerID());
        String guid = NXToySessionManager.getInstance().getSession().getUserId();
        String gcid = NXStringUtil.getOrDefault(games.getCharacterID(), nxpEveCommandInfo.getGameCharacterID());
        String world_id = games.getWorldID();
        String channel_id = games.getChannelID();

        // These keys are always put in the map, even when their values are null or empty; the keys
        // below are added only under a condition.
        HashMap<String, String> map = new HashMap<>();
        map.put(EVE_SERVICE_ID, serviceID);
        map.put(EVE_UUID, uuid2);
        map.put(EVE_APP_ID, appId);
        map.put(EVE_TIME_ZONE, timeZoneOffset);
        map.put(EVE_OS, os);
        map.put(EVE_MODEL, deviceModel);
        map.put(EVE_MCC, mcc);
        map.put(EVE_MNC, mnc);

        map.put(EVE_GAME_ID, gid);
        map.put(EVE_GAME_SERVER_ID, gsid);
        map.put(EVE_GAME_USER_ID, guid);
        map.put(EVE_GAME_CHARACTER_ID, gcid);
        map.put(EVE_GAME_WORLD_ID, world_id);
        map.put(EVE_GAME_CHANNEL_ID, channel_id);

        if (NXStringUtil.isNotEmpty(analyticsServiceID)) {
            map.put(EVE_NXLOG_SERVICE_ID, analyticsServiceID);
        }
        if (NXStringUtil.isNotEmpty(adid)) {
            map.put(EVE_ADID, adid);
        }
        // npsn and np_token are sent together when the user id is non-empty or the token is
        // non-null. For example, an empty user id with a null token leaves both keys out.
        if (!NXStringUtil.isNullOrEmpty(userId) || NXStringUtil.isNotNull(nptoken)) {
            map.put(EVE_NPSN, userId);
            map.put(EVE_NPTOKEN, nptoken);
        }
        if (NXStringUtil.isNotNull(eveToken)) {
            map.put(EVE_TOKEN, eveToken);
        }
        if (NXStringUtil.isNotNull(playerId)) {
            map.put(EVE_PLAYER_ID, playerId);
        }
        if (optionalInfo != null) {
            // The optional info goes in as its JSON text, so it reaches the page as a string
            // value, not as a nested object.
            map.put(EVE_OPTIONAL, optionalInfo.toString());
        }
        String jsonString = NXJsonUtil.toJsonString(map);
        String javascript = makeJavaScript(callback, jsonString);

        currentDialog.evaluateJavascript(javascript);
    }

    @JavascriptInterface
    public void openLink(String openLink, String callback) {
        ToyLog.d("[Eve] openLink : " + openLink);
        NXPEveLinkInfo eveBannerLink = null;
        String javascript;

        try {
            // A parse failure answers the page with EVE_CODE_LINK_PARSE_FAILED and returns before
            // any link handling.
            eveBannerLink = NXJsonUtil.fromObject(openLink, NXPEveLinkInfo.class);
            ToyLog.d("[Eve] eveBannerLink : " + eveBannerLink.toString());
        } catch (Exception ignore) {
            ToyLog.d("Failed to parse eveLinkJsonString. Exception : " + ignore.toString());
            ignore.printStackTrace();

            // The formatted JSON has no backslashes, so the escape call leaves it unchanged.
            String resultJson = String.format("{\"errorCode\":%d}", EVE_CODE_LINK_PARSE_FAILED);
            String jsonStringResult = replaceEscapeCharacter(resultJson);
            javascript = makeJavaScript(callback, jsonStringResult);
            currentDialog.evaluateJavascript(javascript);
            return;
        }

        // get LinkType
        NXPEveLinkInfo.NXPEveLinkType type = NXPEveLinkInfo.NXPEveLinkType.valueOf(eveBannerLink.linkType);
        // valueOf sits outside the try block, so a linkType that does not name an NXPEveLinkType
        // constant throws here instead of answering the page. Names that are valid but not listed
        // below fall through to default and get EVE_CODE_INVALID_LINK.
        switch (type) {
            case META:
            case META_PURCHASED:
            case FORUM:
            case COMMUNITY:
            case URL_BROWSER:
                // These types go to the dialog without a check here.
                currentDialog.openLink(type, eveBannerLink);
                break;
            case URL_WEBVIEW:
            case URL_SCHEME:
            case URL_SCHEME_PURCHASED:
                // URL_WEBVIEW needs the url field, and both scheme types need urlScheme. An empty
                // value for the field that applies gets EVE_CODE_EMPTY_LINK_INFO_URL and does not
                // open anything.
                String targetUrl = eveBannerLink.urlScheme;
                if (type.equals(NXPEveLinkInfo.NXPEveLinkType.URL_WEBVIEW)) {
                    targetUrl = eveBannerLink.url;
                }

                if (NXStringUtil.isNullOrEmpty(targetUrl)) {
                    String resultJson = String.format("{\"errorCode\":%d}", EVE_CODE_EMPTY_LINK_INFO_URL);
                    String jsonStringResult = replaceEscapeCharacter(resultJson);
                    javascript = makeJavaScript(callback, jsonStringResult);
                    currentDialog.evaluateJavascript(javascript);
                    return;
                }

                currentDialog.openLink(type, eveBannerLink);
                break;
            default:
                String resultJson = String.format("{\"errorCode\":%d}", EVE_CODE_INVALID_LINK);
                String jsonStringResult = replaceEscapeCharacter(resultJson);
                javascript = makeJavaScript(callback, jsonStringResult);
                currentDialog.evaluateJavascript(javascript);
                break;
        }
    }

    @JavascriptInterface
    public void removeRedDot(String placementId) {
        ToyLog.d("[Eve] removeRedDot: " + placementId);

        // The red dot is keyed by session user id, the character id from NXPEveInfo and the
        // placement id from the page.
        String npsn = NXToySessionManager.getInstance().getSession().getUserId();
        String characterId = nxpEveInfo.getCharacterID();

        currentDialog.removeEveRedDot(npsn, characterId, placementId);
    }

    @JavascriptInterface
    public void saveEveUserInfo(String params) {
        ToyLog.dd("[Eve] saveEveUserInfo:" + params);
        // params is parsed to JSON and then mapped onto NXPToyEveUserInfo, replacing the Eve user
        // info held in the session that getUserInfo reads.
        NXPToyEveUserInfo eveUserInfo = NXJsonUtil.fromObject(NXJsonUtil.fromJsonString(params), NXPToyEveUserInfo.class);

        NXToySessionManager nxToySessionManager = NXToySessionManager.getInstance();
        nxToySessionManager.setEveUserInfo(eveUserInfo);
    }

    @NonNull
    @Override
    public String getName() {
        return EVE_NAME;
    }
}
