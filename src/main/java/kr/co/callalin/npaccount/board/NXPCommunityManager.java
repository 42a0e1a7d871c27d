/*
 * Fetches community data from the server and shows it in a community dialog. It also handles
 * region changes, maintenance notices and Boara new-post queries. showCommunity checks the
 * session, builds a board, thread or default request, and filters the error through
 * handleRequestError. It parses any maintenance details, may ask about a region change, caches the
 * community id per country, filters banners, and opens the dialog on the UI thread. The dialog's
 * region-change callback leads to regionChange, which re-requests with the chosen id and refreshes
 * the same dialog. getCommunityAlarmInfo resolves a community id from the per-country cache or the
 * server, then asks Boara for new-record counts and remaps its error codes.
 */
package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.cache.NXPRequestPostmanCache;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.request.NXToyCommunityRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXNetworkUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.board.request.NXToyBoaraGetNewRecordNumRequest;
import kr.co.callalin.npaccount.board.request.NXToyExistBatchNoticeRequest;
import kr.co.callalin.npaccount.board.request.NXToyGetCommunityInfoRequest;
import kr.co.callalin.npaccount.board.request.NXToyGetCommunityRequest;
import kr.co.callalin.npaccount.board.result.NXExistBatchNoticeResult;
import kr.co.callalin.npaccount.board.result.NXPCommunityAlarmInfoResult;
import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityHome;
import kr.co.callalin.npaccount.listener.NPBannerClickListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NXPCommunityAlarmInfoListener;
import kr.co.callalin.npaccount.listener.NXPGetCommunityIdListener;
import kr.co.callalin.toy.android.ui.board.NXPCommunityDialog;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPCommunityManager {

    /**
     * startDate, endDate and content are keys read from the server's errorDetail JSON, while date
     * and content are the keys of the map getMaintenanceInfo returns.
     */
    public static final String KEY_MAINTENANCE_INFO_DATE = "date";
    public static final String KEY_MAINTENANCE_INFO_CONTENT = "content";
    public static final String KEY_MAINTENANCE_INFO_STARTDATE = "startDate";
    public static final String KEY_MAINTENANCE_INFO_ENDDATE = "endDate";

    /**
     * Memory cache for communityId to prevent duplicate requests for the same country
     */
    private final Map<String, Long> cachedCommunityIdMap = new HashMap<>();

    /**
     * The dialog currently shown. It is set on the UI thread in showCommunity, cleared by its
     * close listener, and checked by regionChange, which does nothing once it is null.
     */
    private NXPCommunityDialog communityDialog;
    /**
     * Holds the listener from the latest showCommunity call, overwritten on each call, so that
     * regionChange can report failures that arrive after showCommunity has returned.
     */
    private NPListener failedListener;

    // region Singleton
    private static class Singleton {
        /**
         * Holder-class singleton: the instance is created when the Singleton class is first
         * loaded, which happens on the first getInstance call.
         */
        public static final NXPCommunityManager instance = new NXPCommunityManager();
    }
    public static NXPCommunityManager getInstance() {
        return Singleton.instance;
    }
    // endregion

    private NXToyCommunityRequest createCommunityRequest(final Map<String, String> metaData,
                                                         final String countryCode,
                                                         long lastAccessCommunityId) {
        // Stays null when metaData is non-empty but has neither a non-empty boardId nor a
        // non-empty threadId; callers must check for null.
        NXToyCommunityRequest communityRequest = null;
        String serviceClientId = NXToyCommonPreferenceController.getInstance().getServiceClientId();

        if(metaData != null && !metaData.isEmpty()) {
            // boardId takes precedence. When both are present, a "board" request is built and
            // threadId is ignored.
            if(NXStringUtil.isNotEmpty(metaData.get("boardId"))) {
                String containerId = metaData.get("boardId");
                communityRequest = new NXToyGetCommunityInfoRequest("board", containerId, countryCode, lastAccessCommunityId);

            } else if (NXStringUtil.isNotEmpty(metaData.get("threadId"))) {
                String containerId = metaData.get("threadId");
                communityRequest = new NXToyGetCommunityInfoRequest("thread", containerId, countryCode, lastAccessCommunityId);
            }

        } else {
            // An empty or null metaData falls back to the service-wide community request keyed by
            // the stored service client id.
            communityRequest = new NXToyGetCommunityRequest(serviceClientId, countryCode, lastAccessCommunityId);
        }

        return communityRequest;
    }

    /**
     * Returns true only when the error has been fully handled here (the coming-soon popup), and
     * the caller must then stop. Otherwise it returns false, after shifting some codes in place.
     * For example, errorCode 14 becomes 14 + COMMUNITY_NOT_AVAILABLE so the caller sees it in that
     * range.
     */
    private Boolean handleRequestError(final Activity activity,
                                       final NXToyGetCommunityResult result,
                                       final NPListener failedListener) {
        switch (result.errorCode) {
            case 1:
            case 4:
            case 14:
            case 99: {
                result.errorCode += NXToyErrorCode.COMMUNITY_NOT_AVAILABLE.getCode();
                return false;
            }
            case 33920: {
                // The failure is reported only after the user confirms or cancels the popup, not
                // when the response arrives.
                showComingSoonPopup(activity,
                        view -> sendFailedResultToListener(result, failedListener));
                return true;
            }
            case 7:
            case 8: {
                // Cases 7 and 8 get the same shift, then fall through to the default branch and
                // return false.
                result.errorCode += NXToyErrorCode.COMMUNITY_NOT_AVAILABLE.getCode();
            }
            default: return false;
        }
    }

    private void sendFailedResultToListener(NXToyGetCommunityResult result,
                                                   NPListener failedListener) {
        if (failedListener == null) {
            return;
        }

        // Copies the code, text and detail into a plain NXToyResult tagged as ShowCommunity, so
        // listeners receive one result type whatever request failed.
        NXToyResult errorResult = new NXToyResult();
        errorResult.errorCode = result.errorCode;
        errorResult.errorText = result.errorText;
        errorResult.errorDetail = result.errorDetail;
        errorResult.requestTag = NXToyRequestTag.ShowCommunity.getValue();

        failedListener.onResult(errorResult);
    }

    private void sendRegionChangeFailedResultToListener(NPListener failedListener) {
        if (failedListener == null) {
            return;
        }

        NXToyResult errorResult = new NXToyResult();
        // Carries only the region-change-fail code and tag, with no error text or detail.
        errorResult.errorCode = NXToyErrorCode.COMMUNITY_REGION_CHANGE_FAIL.getCode();
        errorResult.requestTag = NXToyRequestTag.ShowCommunity.getValue();

        failedListener.onResult(errorResult);
    }

    private void getCommunityId(final String countryCode,
                                final NXPGetCommunityIdListener completeListener) {
        // A cached value of 0 is treated the same as no entry, so the server is asked again.
        long communityId = 0;

        if (cachedCommunityIdMap.containsKey(countryCode)){
            communityId = cachedCommunityIdMap.get(countryCode);
        }

        // A stored last-access id overrides the cached id. For example, cached 1234 with
        // last-access 0 yields 1234, but cached 1234 with last-access 56 yields 56.
        if(0 < communityId) {
            if(0 != getLastAccessCommunityId()) {
                communityId = getLastAccessCommunityId();
            }
            completeListener.onSuccess(communityId);
            return;
        }

        // The lookup request always passes last-access 0 and no metaData, so it resolves the
        // country's default community.
        NXToyCommunityRequest communityRequest = createCommunityRequest(null, countryCode, 0);
        NXToyRequestPostman.getInstance().postRequest(communityRequest, result -> {
            NXToyGetCommunityResult communityResult = (NXToyGetCommunityResult) result;

            // Only positive codes count as failures here. Zero or a negative code is taken as
            // success, and the returned id is cached.
            if(0 < communityResult.errorCode) {
                completeListener.onFailure(communityResult.errorCode, communityResult.errorText, communityResult.errorDetail);
                return;
            }

            cachedCommunityIdMap.put(countryCode, communityResult.communityId);
            completeListener.onSuccess(communityResult.communityId);
        });
    }

    /**
     * Cancelling the popup calls the confirm listener with a null view, so both ways of leaving
     * end in the same callback, and listeners must accept a null view.
     */
    public static void showComingSoonPopup(final Activity activity, final View.OnClickListener confirmListener) {
        NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity);
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
        builder.setMessage(localeManager.getString(R.string.npres_community_error_coming_soon))
                .setPositiveButton(localeManager.getString(R.string.confirm), confirmListener)
                .setOnCancelListener(dialog -> {
                    if (confirmListener != null) {
                        confirmListener.onClick(null);
                    }
                })
                .show();
    }

    public static void showUnavailablePopup(final Activity activity, final View.OnClickListener confirmListener) {
        NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity);
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
        builder.setMessage(localeManager.getString(R.string.npres_community_error_in_baseplate))
                .setPositiveButton(localeManager.getString(R.string.confirm), confirmListener)
                .setOnCancelListener(dialog -> {
                    if (confirmListener != null) {
                        confirmListener.onClick(null);
                    }
                })
                .show();
    }

    public static void showRegionChangeAlertPopup(final Activity activity,
                                                  final String communityName,
                                                  final View.OnClickListener remainListener,
                                                  final View.OnClickListener changeListener) {
        // The shown flag is recorded as soon as the popup is built, before the user chooses, so
        // showCommunity will not raise this alert again until the flag is removed.
        NXToyCommonPreferenceController.getInstance().setRegionChangeAlertShown();
        NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity);
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(
                activity.getApplicationContext());

        String remain = localeManager.getString(R.string.npres_community_region_change_remain);
        String notRemain = localeManager.getString(R.string.npres_community_region_change_not_remain);

        // The localized message is a format string whose placeholder takes communityName.
        // Cancelling is treated like choosing not to remain.
        builder.setMessage(String.format(localeManager.getString(
                R.string.npres_community_region_change_not_support_popup_message), communityName))
                .setPositiveButton(remain, remainListener)
                .setNegativeButton(notRemain, changeListener)
                .setOnCancelListener(dialog -> {
                    if (changeListener != null) {
                        changeListener.onClick(null);
                    }
                })
                .show();
    }

    /**
     * 커뮤니티 공지사항에서 이미지나 링크 등의 내용이 포함된 문자열을 디코딩한다.
     *
     * @param content 점검내용
     * @return 디코딩된 점검내용
     */
    public static String unescapeMaintenanceContentString(@NonNull final String content){
        return String.valueOf(NXCharUtil.unescape(content.toCharArray()));
    }

    /**
     * 커뮤니티 서버에 정의된 형식대로 날짜를 변환하여 생성한다.
     *
     * @param startDate 날짜의 시작시간
     * @param endDate 날짜의 종료시간
     * @return [KST] 시작시간 - 종료시간 [PST] 시작시간 - 종료시간 [EST] 시작시간 - 종료시간
     */
    public static String generateMaintenanceDateString(@NonNull final String startDate, @NonNull final String endDate){
        // Returns three newline-separated lines. startDate and endDate are printed unchanged as
        // KST, then passed to NXDateUtil.changeHour with -17 hours for PST and -14 hours for EST,
        // in the yyyy.MM.dd HH:mm pattern. A 10:00 start therefore appears as 17:00 and 20:00 on
        // the previous day.
        return String.format("%s\n%s\n%s",
                String.format("[KST] %s - %s", startDate, endDate),
                String.format("[PST] %s - %s",
                        NXDateUtil.changeHour(startDate, "yyyy.MM.dd HH:mm", -17),
                        NXDateUtil.changeHour(endDate, "yyyy.MM.dd HH:mm", -17)),
                String.format("[EST] %s - %s",
                        NXDateUtil.changeHour(startDate, "yyyy.MM.dd HH:mm", -14),
                        NXDateUtil.changeHour(endDate, "yyyy.MM.dd HH:mm", -14)));
    }

    private HashMap<String, String> getMaintenanceInfo(final String errorDetail){
        try {
            HashMap<String, String> maintenanceInfo = new HashMap<>();

            JsonObject maintenanceErrorDetail = NXJsonUtil.fromJsonString(errorDetail);
            // All three keys must be present, otherwise null is returned. This covers plain error
            // details that are not maintenance JSON.
            if (maintenanceErrorDetail != null
                    && maintenanceErrorDetail.has(KEY_MAINTENANCE_INFO_STARTDATE)
                    && maintenanceErrorDetail.has(KEY_MAINTENANCE_INFO_ENDDATE)
                    && maintenanceErrorDetail.has(KEY_MAINTENANCE_INFO_CONTENT)) {

                String startDate = maintenanceErrorDetail.get(KEY_MAINTENANCE_INFO_STARTDATE).getAsString();
                String endDate = maintenanceErrorDetail.get(KEY_MAINTENANCE_INFO_ENDDATE).getAsString();
                String content = maintenanceErrorDetail.get(KEY_MAINTENANCE_INFO_CONTENT).getAsString();

                String date = generateMaintenanceDateString(startDate, endDate);
                String decodedContent = unescapeMaintenanceContentString(content);

                maintenanceInfo.put(KEY_MAINTENANCE_INFO_DATE, date);
                maintenanceInfo.put(KEY_MAINTENANCE_INFO_CONTENT, decodedContent);

                return maintenanceInfo;
            }
        } catch (Exception e){
            // Any parsing failure, such as malformed JSON or a non-string value, is logged and
            // also yields null rather than an exception.
            e.printStackTrace();
        }

        return null;
    }

    public void showCommunity(final Activity activity,
                              final NPBannerClickListener bannerClickListener,
                              final NPCloseListener closeListener,
                              final NPListener failedListener) {
        showCommunity(activity, null, bannerClickListener, closeListener, failedListener);
    }

    public void showCommunity(final Activity activity,
                              final Map<String, String> metaData,
                              final NPBannerClickListener bannerClickListener,
                              final NPCloseListener closeListener,
                              final NPListener failedListener){
        // Stored before the session check so later region-change failures go to this caller's
        // listener.
        this.failedListener = failedListener;

        Context applicationContext = activity.getApplicationContext();
        NXToySession session = NXToySessionManager.getInstance().getSession();

        // Without a valid logged-in session, the listener gets an auth-not-valid result with a
        // localized message and no request is sent.
        if (session == null || !NXToyLoginType.isValidLoginType(session.getType())) {
            if (failedListener != null) {
                NXToyLocaleManager localeManager
                        = NXToyLocaleManager.getInstance(activity.getApplicationContext());
                NXToyResult errorResult = new NXToyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(),
                        localeManager.getString(R.string.npres_get_userinfo_fail),
                        "", NXToyRequestTag.ShowCommunity.getValue());
                failedListener.onResult(errorResult);
            }
            return;
        }

        final String countryCode = NXToyLocaleManager.getInstance(applicationContext).getCountry().getCountryCode();
        // A positive value means a community was chosen earlier; it is sent with the request and
        // later decides whether the region-change alert can appear.
        long lastAccessCommunityId = getLastAccessCommunityId();

        NXToyCommunityRequest communityRequest = createCommunityRequest(metaData, countryCode, lastAccessCommunityId);
        if(null == communityRequest) {
            // An unbuildable request only logs. The failed listener is not called in this case.
            ToyLog.d("invalid request");
            return;
        }

        NXToyRequestPostman.getInstance().postRequest(communityRequest, baseResult -> {

            NXToyGetCommunityResult result = (NXToyGetCommunityResult) baseResult;

            // When handled, the coming-soon popup reports later. Otherwise the result's errorCode
            // may already be shifted into the community-not-available range.
            if(handleRequestError(activity, result, this.failedListener)) return;

            boolean isMaintenance = false;
            if(result.errorCode == NXToyErrorCode.COMMUNITY_MAINTENANCE.getCode()) {
                isMaintenance = true;
            }
            // Parsed for every response; it stays null unless errorDetail holds the maintenance
            // keys.
            final HashMap<String, String> maintenanceInfo = getMaintenanceInfo(result.errorDetail);

            // A maintenance error is not a failure here; it goes on to open the dialog with
            // maintenanceInfo. Any other non-success code goes to the listener.
            if(!isMaintenance && result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                sendFailedResultToListener(result, this.failedListener);
                return;
            }
            // Checked after the network round trip, because the activity may have finished while
            // the request was pending.
            if(NXActivityUtil.isNotRunningActivity(activity)) {
                ToyLog.d("Failed showCommunity. Activity is not running.");
                return;
            }

            // The alert requires three things: a previously chosen community, an empty
            // regionChangeList from the server, and the alert not yet shown. Both buttons re-enter
            // showCommunity. Remain keeps the stored id and the shown flag, so the next pass skips
            // the alert. Change first removes the stored id and the flag.
            if (lastAccessCommunityId > 0) {
                if (result.regionChangeList.isEmpty()
                        && !NXToyCommonPreferenceController.getInstance().isRegionChangeAlertShown()) {
                    showRegionChangeAlertPopup(activity, result.userTitle,
                            // Remain listener
                            view -> showCommunity(
                                activity, metaData, bannerClickListener, closeListener, failedListener),
                            // Change listener
                            view -> {
                                NXToyCommonPreferenceController.getInstance().removeLastAccessCommunityId();
                                NXToyCommonPreferenceController.getInstance().removeRegionChangeAlertShown();
                                showCommunity(
                                    activity, metaData, bannerClickListener, closeListener, failedListener);
                            });
                    return;
                }
            }

            // Feeds getCommunityId so later alarm queries for this country can skip the lookup
            // request.
            cachedCommunityIdMap.put(countryCode, result.communityId);

            // Mutates the result's banner lists in place before the dialog receives the result.
            filteringBanner(result.communityHome);

            // Fragment and dialog work must run on the UI thread; runOnUiThread posts the work, or
            // runs it at once if already there.
            activity.runOnUiThread(() -> {
                FragmentManager fragmentManager = activity.getFragmentManager();

                String TAG = NXPCommunityDialog.TAG;

                // The fragment tag prevents a second dialog when showCommunity is called again,
                // including from the region-alert buttons, while one is open.
                if(fragmentManager.findFragmentByTag(TAG) != null) {
                    ToyLog.d("Failed showCommunity. Community has already been shown.");
                    return;
                }

                communityDialog = NXPCommunityDialog.newInstance(result, metaData, maintenanceInfo);
                communityDialog.setBannerClickListener(bannerClickListener);

                // Dismisses only if still visible, then clears the field so regionChange ignores
                // later callbacks, and finally forwards the close result.
                communityDialog.setCloseListener(result1 -> {
                    if (communityDialog.isVisible()) {
                        communityDialog.dismiss();
                    }
                    communityDialog = null;

                    if (closeListener != null) {
                        closeListener.onClose(result1);
                    }
                });

                communityDialog.setRegionChangeListener((changedActivity, communityId) -> regionChange(changedActivity, communityId));

                communityDialog.showDialog(activity, TAG);
            });

        });
    }

    private long getLastAccessCommunityId() {
        return NXToyCommonPreferenceController.getInstance().getLastAccessCommunityId();
    }

    private void regionChange(final Activity activity, final long selectedCommunityId) {
        if(communityDialog == null) {
            return;
        }

        // A finishing activity ends the flow: the dialog is closed and the caller gets a
        // region-change failure.
        if(activity == null || activity.isFinishing()) {
            communityDialog.dismiss();
            sendRegionChangeFailedResultToListener(failedListener);
            return;
        }

        // The selected id is sent as the last-access id so the server answers for that community
        // rather than the country default.
        NXToyCommunityRequest communityRequest = createCommunityRequest(
                null,
                NXToyLocaleManager.getInstance(activity.getApplicationContext()).getCountry().getCountryCode(),
                selectedCommunityId
        );
        // The progress indicator is dismissed on both the handled-error path and the normal path
        // below.
        communityDialog.showProgressDialog();

        NXToyRequestPostman.getInstance().postRequest(communityRequest, result -> {

            NXToyGetCommunityResult communityResult = (NXToyGetCommunityResult) result;

            // Here the caller also gets a region-change failure. When the coming-soon popup is
            // later confirmed, the same listener also receives that failure.
            if (handleRequestError(activity, communityResult, failedListener)) {
                communityDialog.dismissProgressDialog();
                communityDialog.dismiss();

                sendRegionChangeFailedResultToListener(failedListener);

                return;
            }

            // Reached for every result not consumed by handleRequestError, including other error
            // codes. The choice is persisted and the alert flag is cleared so a later mismatch can
            // prompt again.
            NXToyCommonPreferenceController.getInstance().setLastAccessCommunityId(selectedCommunityId);
            communityDialog.dismissProgressDialog();
            NXToyCommonPreferenceController.getInstance().removeRegionChangeAlertShown();

            HashMap<String, String> maintenanceInfo = getMaintenanceInfo(communityResult.errorDetail);

            // Updates the existing dialog in place with the new result and maintenance info,
            // instead of opening a new one.
            activity.runOnUiThread(() -> {
                communityDialog.setCommunityInfo(communityResult);
                communityDialog.setMaintenanceInfo(maintenanceInfo);
                communityDialog.restartDialog();
            });
        });
    }

    /**
     * 보아라 새글 존재 여부를 조회한다.(배치)
     * @param senderId 보아라 senderId
     * @param completeListener 요청결과 콜백 리스너
     */
    public void fetchBatchNotice(String senderId, NPListener completeListener) {
        // Passes a key made of this class's simple name and senderId, for example
        // NXPCommunityManager/abc. The lambda performs the actual network call and hands its
        // result to the cache's listener.
        NXPRequestPostmanCache.postRequest(
                new NXToyExistBatchNoticeRequest(senderId),
                getClass().getSimpleName() + "/" + senderId,
                (request, listener) -> NXToyRequestPostman.getInstance().postRequest(request, baseResult -> listener.onComplete(baseResult)),
                (result) -> {
                    if (completeListener == null) {
                        return;
                    }
                    // A null result is replaced by an empty NXExistBatchNoticeResult, so the
                    // caller never receives null.
                    completeListener.onResult(result == null ? new NXExistBatchNoticeResult() : result);
                }
        );
    }

    /**
     * 보아라 새글 알림 정보를 가져온다. NXToyRequestPostman 사용하여 내부에서 리퀘스트를 처리한다.
     * @param completeListener 결과를 받을 콜백.
     */
    public void getCommunityAlarmInfo(@NonNull final NXPCommunityAlarmInfoListener completeListener) {
        // A missing or invalid session is reported as an auth error, using the same localized text
        // for both message and detail.
        final NXToyLocaleManager toyLocaleManager = NXToyLocaleManager.getInstance();
        // Like showCommunity, a missing session is reported as an auth error.
        final NXToySession session = NXToySessionManager.getInstance().getSession();
        if (session == null || !NXToyLoginType.isValidLoginType(session.getType())) {
            NXPCommunityAlarmInfoResult response
                    = new NXPCommunityAlarmInfoResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(),
                    toyLocaleManager.getString(R.string.npres_get_userinfo_fail),
                    toyLocaleManager.getString(R.string.npres_get_userinfo_fail));
            completeListener.onResult(response);
            return;
        }

        final String countryCode = toyLocaleManager.getCountry().getCountryCode();
        getCommunityId(countryCode, new NXPGetCommunityIdListener() {

            @Override
            public void onFailure(int errorCode, String errorData, String errorDetail) {
                NXPCommunityAlarmInfoResult result
                        = new NXPCommunityAlarmInfoResult(errorCode, errorData, errorDetail);

                // getCommunityId only fails with positive codes, so this shifts server codes 1 to
                // 99 into the community-not-available range. For example, 4 becomes 4 +
                // COMMUNITY_NOT_AVAILABLE, while codes of 100 or more pass unchanged.
                if(result.errorCode < 100) {
                    result.errorCode += NXToyErrorCode.COMMUNITY_NOT_AVAILABLE.getCode();
                }

                completeListener.onResult(result);
            }

            @Override
            public void onSuccess(long communityId) {
                final NXPApplicationConfigManager applicationConfigManager
                        = NXPApplicationConfigManager.getInstance();
                String boaraSenderIdPrefix = applicationConfigManager.getBoaraSenderIdPrefix();
                // The Boara sender id is the configured prefix followed by the community id. A
                // prefix "p" and id 42 give "p42".
                String senderId = boaraSenderIdPrefix + communityId;
                NXToyRequestPostman.getInstance().postRequest(
                        new NXToyBoaraGetNewRecordNumRequest(senderId), result -> {

                    final NXPCommunityAlarmInfoResult pResult
                            = (NXPCommunityAlarmInfoResult) result;

                    if (NXToyErrorCode.SUCCESS.getCode() == pResult.errorCode) {
                        // On success a fresh result is built carrying only the payload, so any
                        // message text from the response is dropped.
                        final NXPCommunityAlarmInfoResult alarmInfoResult
                                = new NXPCommunityAlarmInfoResult(NXToyErrorCode.SUCCESS.getCode(), "", "");
                        alarmInfoResult.result = pResult.result;

                        completeListener.onResult(alarmInfoResult);
                        return;
                    }

                    // Network failures keep their original code so callers can tell connectivity
                    // problems apart from Boara errors.
                    if (NXNetworkUtil.isNetworkError(result.errorCode)){
                        completeListener.onResult(pResult);
                        return;
                    }

                    // Boara's own codes are mapped to SDK codes. Anything unrecognized is logged
                    // with its raw value and becomes BOARA_UNKNOWN.
                    switch (pResult.errorCode) {
                        case -4:
                            pResult.errorCode = NXToyErrorCode.BOARA_INVALID_PARAMETER.getCode();
                            break;
                        case -3:
                            pResult.errorCode = NXToyErrorCode.BOARA_INVALID_AUTHORIZATION.getCode();
                            break;
                        case -1:
                            pResult.errorCode = NXToyErrorCode.BOARA_FAILED.getCode();
                            break;
                        case 60001:
                            pResult.errorCode = NXToyErrorCode.BOARA_NOT_FOUND_RECORD.getCode();
                            break;
                        case 60002:
                            pResult.errorCode = NXToyErrorCode.BOARA_NOT_FOUND_SENDER.getCode();
                            break;
                        default:
                            ToyLog.d("NXToyBoaraGetNewRecordNumRequest original errorCode is '" +
                                    pResult.errorCode + "'");
                            pResult.errorCode = NXToyErrorCode.BOARA_UNKNOWN.getCode();
                            break;
                    }

                    completeListener.onResult(pResult);
                });
            }
        });
    }

    /**
     * 보아라 newRecordNum 을 요청한다.
     * @param communityId 대상 커뮤니티 아이디
     * @param listener 요청에 대한 콜백
     */
    public void requestNewRecordNum(long communityId, NPListener listener) {
        // Unlike getCommunityAlarmInfo, this does no session check and maps no error codes.
        final NXPApplicationConfigManager applicationConfigManager = NXPApplicationConfigManager.getInstance();
        String boaraSenderIdPrefix = applicationConfigManager.getBoaraSenderIdPrefix();
        String senderId = boaraSenderIdPrefix + communityId;
        NXToyRequestPostman.getInstance().postRequest(
            new NXToyBoaraGetNewRecordNumRequest(senderId), result -> {
                ToyLog.d("NXToyBoaraGetNewRecordNumRequest result");
                // A null response, or one without a result payload, ends silently: the listener is
                // not called at all.
                if (result == null) {
                    return;
                }
                NXPCommunityAlarmInfoResult pResult
                        = (NXPCommunityAlarmInfoResult) result;
                if (pResult.result == null) {
                    return;
                }
                if (listener != null) {
                    listener.onResult(pResult);
                }
            }
        );
    }
    
    /**
     * For place1 and place2, only banners whose osType is AOS or ALL, ignoring case, are kept; a
     * null osType is dropped. If none remain and the home type is not TYPE4, placeholders are
     * added: one for place1 and four for place2. A null banner list becomes an empty list.
     */
    private void filteringBanner(NXToyCommunityHome communityHome) {
        if(communityHome == null)
            return;

        List<NXToyCommunityBanner> banners = new ArrayList<>();
        if(communityHome.place1 != null) {
            if (communityHome.place1.banners != null) {
                for (NXToyCommunityBanner banner : communityHome.place1.banners) {
                    if ("AOS".equalsIgnoreCase(banner.osType) || "ALL".equalsIgnoreCase(banner.osType)) {
                        banners.add(banner);
                    }
                }

                // For example, place1 holding only an iOS banner in a non-TYPE4 home ends with a
                // single empty banner.
                if(banners.size() == 0 && !NXToyCommunityHome.NXToyCommunityHomeType.TYPE4.toString().equals(communityHome.communityHomeType)) {
                    NXToyCommunityBanner errorBanner = new NXToyCommunityBanner();

                    banners.add(errorBanner);
                }
            }

            communityHome.place1.banners = banners;
        }

        // A new list is needed so place1 and place2 do not share the same list object.
        banners = new ArrayList<>();
        if(communityHome.place2 != null) {
            if (communityHome.place2.banners != null) {
                for (NXToyCommunityBanner banner : communityHome.place2.banners) {
                    if ("AOS".equalsIgnoreCase(banner.osType) || "ALL".equalsIgnoreCase(banner.osType)) {
                        banners.add(banner);
                    }
                }

                if(banners.size() == 0 && !NXToyCommunityHome.NXToyCommunityHomeType.TYPE4.toString().equals(communityHome.communityHomeType)) {
                    // place2 is padded with four empty banners. For example, a non-TYPE4 home
                    // whose place2 has only iOS banners ends with four placeholders.
                    for(int i=0; i<4; i++) {
                        banners.add(new NXToyCommunityBanner());
                    }
                }
            }

            communityHome.place2.banners = banners;
        }
    }
}
