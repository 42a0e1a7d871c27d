/*
 * Singleton that fetches banner lists from the server, shows a full-screen banner dialog or a
 * closing (ending) banner dialog, and turns each click into a landing action chosen by the
 * banner's land type. The landing action opens an external URL, the community screen, a web view
 * or survey, or passes landing info back to the listener. showBanner and showEndingBanner store
 * the listener, and showBanner also stores the group code, in singleton fields. The click and
 * dismiss handlers read those fields later, so a show call must come before the clicks it serves.
 * Image and button clicks first post a click-count request whose result is ignored. A banner is
 * dropped when its stored not-show date equals today's yyyyMMdd string. The static finalizer puts
 * the shared fields back to their defaults.
 */
package kr.co.callalin.npaccount.promotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.NXPFinalizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.board.NXPCommunityManager;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.promotion.request.NXToyGetBannerListRequest;
import kr.co.callalin.npaccount.promotion.request.NXToyIncrBannerClickCountRequest;
import kr.co.callalin.npaccount.promotion.result.NXToyBannerListResult;
import kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog;
import kr.co.callalin.toy.android.ui.banner.NXPClosingBannerDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXBannerManager {

    /**
     * Group code 0 is sent with every ending-banner click count, and it is also the value the
     * finalizer restores bannerGroupCode to.
     */
    public static final int BANNER_GROUPCODE_ENDING_BANNER = 0;

    /**
     * Closing-banner click types: IMG and BTN are also sent to the server as the click type, while
     * END and DISMISS are only forwarded to endingBannerListener.
     */
    public static final int REQ_ENDINGBANNER_CLICK_IMG = 0;
    public static final int REQ_ENDINGBANNER_CLICK_BTN = 1;
    public static final int REQ_ENDINGBANNER_CLICK_END = 2;
    public static final int REQ_ENDINGBANNER_DISMISS = 3;



    /**
     * Full-banner click types; they have the same values, 0 and 1, as the ending IMG and BTN
     * types, which is why handleClosingBannerClick can test against REQ_BANNER_CLICK_IMG.
     */
    public static final int REQ_BANNER_CLICK_IMG = 0;
    public static final int REQ_BANNER_CLICK_BTN = 1;


    /**
     * Holder idiom: INSTANCE is created when getInstance first touches LazyHolder, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class LazyHolder {
        private static final NXBannerManager INSTANCE = new NXBannerManager();
    }

    /**
     * Set by every showBanner call and read by clickBanner and dismissBannerDialog, so only the
     * most recently shown banner's listener gets callbacks.
     */
    private NPBannerListener bannerListener;

    /**
     * Set by showEndingBanner and read by the closing-banner click paths; it may be null after the
     * finalizer runs, which is why each use is null-checked.
     */
    private  NPEndingBannerListener endingBannerListener;

    /**
     * Group code of the last showBanner call; clickBanner uses it for click counts, so a click is
     * credited to the most recently requested group.
     */
    private int bannerGroupCode;

    /**
     * Clears both listeners and resets the group code on the shared instance without creating a
     * new one.
     */
    private static NXPFinalizer finalizer = () -> {
        NXBannerManager manager = LazyHolder.INSTANCE;
        manager.bannerGroupCode = BANNER_GROUPCODE_ENDING_BANNER;
        manager.bannerListener = null;
        manager.endingBannerListener = null;
    };

    public static NXBannerManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    private NXBannerManager() {
    }

    /**
     * Server 에서 배너 정보를 획득
     * @param groupCode 요청할 배너의 그룹코드
     * @param listener Background Thread 의 결과를 받을 Success/Failed Callback Listener
     */
    public void getBanners(int groupCode, final NPListener listener){
        // Unlike showBanner, this passes the raw result through without checking its error code or
        // filtering, and it also works when the listener is null.
        NXToyGetBannerListRequest req = new NXToyGetBannerListRequest(groupCode);
        NXToyRequestPostman.getInstance().postRequest(req, (NXToyResult result) -> {
            if(listener != null){
                listener.onResult(result);
            }
        });
    }

    /**
     * 일반 배너 클릭 처리
     */
    public void clickBanner(final Activity activity, final NPFullBannerDialog bannerDialog, NXToyBanner bannerInfo, int clickType) {
        NXToyBanner banner = bannerInfo;

        // The count request is posted before any landing action runs, so a click is counted even
        // when the landing later fails or the activity is no longer running.
        incrBannerClickCount(bannerGroupCode, banner.sn, clickType);
        // The int land type from the banner is mapped to the enum; any value reaching the default
        // branch does nothing.
        NXToyBanner.NXToyBannerLandType landType = NXToyBanner.NXToyBannerLandType.valueOf(banner.landType);
        switch (landType) {
            case NONE:
                break;
            case OPEN_URL:
                try {
                    // parseUriFromUrlString returns null for an empty URL; any exception while
                    // building or starting the intent is only logged, and the banner dialog stays
                    // open.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, parseUriFromUrlString(banner.landURL));
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(sendIntent);
                } catch (Exception e) {
                    ToyLog.d("FullBanner uri moving failed. exception:" + e.toString());
                }
                break;
            case META:
                // META closes the dialog first and then hands the banner's landInfo to the
                // listener to act on.
                bannerDialog.closeBanner();
                if(bannerListener != null) bannerListener.onBannerClick(activity, banner.landInfo);
                break;
            case COMMUNITY:
                // If the activity is no longer running, nothing opens and the dialog is left as it
                // is.
                if (NXActivityUtil.isNotRunningActivity(activity)) return;

                // The threadId parameter is added only when the banner has community data;
                // otherwise the community screen gets an empty map.
                Map<String, String> onceJson = new HashMap<>();
                if (banner.community != null) {
                    onceJson.put("threadId", String.valueOf(banner.community.threadId));
                }
                NXPCommunityManager.getInstance().showCommunity(
                        activity,
                        onceJson,
                        resultLandInfo -> {
                            // Runs on community success: it closes the banner and then reports the
                            // click and the dismissal, in that order.
                            bannerDialog.closeBanner();
                            if(bannerListener != null) {
                                bannerListener.onBannerClick(activity, resultLandInfo);
                                bannerListener.onDismissBanner();
                            }

                        },
                        result -> {
                        },
                        result -> {
                            if (NXActivityUtil.isNotRunningActivity(activity)) return;

                            // 국가코드 에러일 경우
                            if (result.errorCode == NXToyErrorCode.COMMUNITY_RESTRICT_COUNTRY.getCode()) {
                                return;
                            }
                            // Invalid Parameter
                            else if(result.errorCode == NXToyErrorCode.COMMUNITY_INVALID_PARAMETER.getCode()){
                                NXPCommunityManager.showComingSoonPopup(activity, null);
                            }
                            // 기타 에러일경우
                            else {
                                NXPCommunityManager.showUnavailablePopup(activity, null);
                            }
                        }
                );
                break;
            case WEB_VIEW:
            case NOTICE:
                // WEB_VIEW and NOTICE open the same web page without a title bar and in event-web
                // mode; the banner dialog is not closed here.
                NXPWebInfo webInfo = new NXPWebInfo(banner.landURL);
                webInfo.setTitleBar(false);
                webInfo.setEventWeb(true);
                NXBoardManager.getInstance().showWeb(activity, webInfo, null);
                break;
            case SURVEY:
                // A survey also has no title bar, but unlike WEB_VIEW it is not set to event-web
                // mode.
                NXPWebInfo surveyInfo = new NXPWebInfo(banner.landURL);
                surveyInfo.setTitleBar(false);
                NXBoardManager.getInstance().showSurvey(activity,  surveyInfo, null);
                break;
            default:
                break;
        }
    }

    // Ending Banner 배너 클릭 처리
    public void clickClosingBanner(final Activity activity, NXPClosingBannerDialog dialog, NXToyBanner bannerInfo, int clickType) {
        NXToyBanner banner = bannerInfo;

        // Only image and button clicks are counted and lead to a landing; the end and dismiss
        // types are just forwarded to the listener.
        switch (clickType) {
            case REQ_ENDINGBANNER_CLICK_IMG:
            case REQ_ENDINGBANNER_CLICK_BTN:
                // The fixed ending group code is used here instead of bannerGroupCode, so ending
                // clicks never depend on the last showBanner call.
                incrBannerClickCount(BANNER_GROUPCODE_ENDING_BANNER, banner.sn, clickType);

                handleClosingBannerClick(activity, dialog, bannerInfo, clickType);
                break;

            case REQ_ENDINGBANNER_CLICK_END:
                if(endingBannerListener != null) endingBannerListener.onExit(activity);
                break;
            case REQ_ENDINGBANNER_DISMISS:
                if(endingBannerListener != null) endingBannerListener.onDismissBanner();
                break;
            default:
                break;
        }
    }

    public void showEndingBanner(final Activity activity, NPEndingBannerListener listener){
        // The listener is stored before the dialog appears so that the dialog's clicks, routed
        // through clickClosingBanner, reach it.
        this.endingBannerListener = listener;

        // Ending banner data is read from preferences rather than requested, and the stored string
        // is handed to the dialog as it is.
        String endingBanner = NXToyCommonPreferenceController.getInstance().getEndingBanner();
        NXPClosingBannerDialog clsingFragment = NXPClosingBannerDialog.newInstance(activity, endingBanner);
        clsingFragment.showDialog(activity, "NXPClosingBannerDialog");
    }

    /**
     * 배너 화면 표시
     * @param activity 배너를 표시할 Activity
     * @param groupCode 요청할 배너의 그룹코드
     * @param bannerListener Background Thread 의 결과를 받을 Success/Failed Callback Listener
     */
    public void showBanner(final Activity activity, final int groupCode, final NPBannerListener bannerListener) {
        // Both fields are overwritten before the request is sent, so they change even when the
        // request later fails.
        this.bannerListener = bannerListener;
        this.bannerGroupCode = groupCode;

        NXToyGetBannerListRequest req = new NXToyGetBannerListRequest(groupCode);
        NXToyRequestPostman.getInstance().postRequest(req, (NXToyResult result) -> {
            // A failed server result is forwarded unchanged to onFailed.
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                bannerListener.onFailed(result);
                return;
            }

            NXToyBannerListResult bannerListResult = (NXToyBannerListResult)result;
            // 받아온 리스트 복사
            ArrayList<NXToyBanner> bannerList = new ArrayList<>(bannerListResult.result.bannerList);
            // 받아온 리스트에 없다면
            if (bannerList.size() == 0) {
                // 에러 리턴
                NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
                // An empty server list is reported as NOT_REGISTERED_BANNER with a localized
                // message, and the GetBannerList tag tells the listener which request failed.
                NXToyBannerListResult bannerResult = new NXToyBannerListResult(NXToyErrorCode.NOT_REGISTERED_BANNER.getCode(), localeManager.getString(R.string.npres_banner_not_registered));
                bannerResult.requestTag = NXToyRequestTag.GetBannerList.getValue();
                bannerListener.onFailed(bannerResult);
                return;
            }

            ArrayList<NXToyBanner> filteredBannerList = new ArrayList<NXToyBanner>();

            // 필터링
            String currentDate = NXDateUtil.getCurrentTimeFormat("yyyyMMdd");
            for (NXToyBanner banner : bannerList) {
                String notShowDate = NXToyCommonPreferenceController.getInstance().getNotShowDateForBanner(banner.sn);
                if (!notShowDate.equalsIgnoreCase(currentDate)) {
                    filteredBannerList.add(banner);
                }
            }


            // 에러처리
            if (filteredBannerList.size() == 0) {
                NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
                // When every banner is filtered out, the error code is HAVENT_SHOW_BANNER, which
                // tells this case apart from an empty list even though the message text is the
                // same.
                NXToyBannerListResult bannerResult = new NXToyBannerListResult(NXToyErrorCode.HAVENT_SHOW_BANNER.getCode(), localeManager.getString(R.string.npres_banner_not_registered));
                bannerResult.requestTag = NXToyRequestTag.GetBannerList.getValue();
                bannerListener.onFailed(bannerResult);
                return;
            }
            bannerListResult.result.bannerList = filteredBannerList;

            // Creating and showing the dialog is posted to the activity's UI thread through
            // runOnUiThread.
            activity.runOnUiThread(() -> {
                NPFullBannerDialog fragment = NPFullBannerDialog.newInstance(activity);
                fragment.setBannerInfoList(bannerListResult.result.bannerList);
                // The dialog keeps the group code alongside the filtered banners.
                fragment.setGroupCode(groupCode);
                fragment.showDialog(activity, "NPFullBannerDialog");
            });
        });
    }


    /**
     * Dialog 를 Dismiss 하고 배너 Listener 에게 Dismiss Call 한다.
     */
    public void dismissBannerDialog(Dialog dialog){
        // The dialog is dismissed before the listener is told, so onDismissBanner runs after the
        // dismiss call.
        dialog.dismiss();
        if(bannerListener != null) bannerListener.onDismissBanner();

    }

    /**
     * 전달받은 배너 정보의 SN 에 대해 보이지 않을 날짜를 설정한다.
     */
    public  void setNotShowDateForBanner(int bannerSN, String yearDayMonth) {
        // The stored value is later compared with today's yyyyMMdd string in showBanner, so a
        // value in that format equal to today hides the banner for the rest of that day.
        NXToyCommonPreferenceController.getInstance().setNotShowDateForBanner(bannerSN, yearDayMonth);
    }

    /**
     * Picks the image or the button set of landing fields; any click type other than the image
     * type takes the button set.
     */
    private  void handleClosingBannerClick(final Activity activity, final NXPClosingBannerDialog dialog, NXToyBanner clsingBannerInfo, int clickType) {
        String urlString = null;
        String landInfo = null;
        NXToyBanner.NXToyBannerCommunity community = null;
        int landTypeInt;
        String failLogMessage;

        // REQ_BANNER_CLICK_IMG has the same value, 0, as REQ_ENDINGBANNER_CLICK_IMG, the value
        // clickClosingBanner passes in.
        if(clickType == REQ_BANNER_CLICK_IMG) {
            landTypeInt = clsingBannerInfo.imgLandType;
            urlString = clsingBannerInfo.imgLandURL;
            landInfo = clsingBannerInfo.imgLandInfo;
            community = clsingBannerInfo.imgCommunity;
            failLogMessage = "endingBanner image uri moving failed. exception:";
        } else { // REQ_BANNER_CLICK_BTN
            landTypeInt = clsingBannerInfo.landType;
            urlString = clsingBannerInfo.landURL;
            landInfo = clsingBannerInfo.landInfo;
            community = clsingBannerInfo.community;
            failLogMessage = "endingBanner button uri moving failed. exception:";
        }

        NXToyBanner.NXToyBannerLandType landType = NXToyBanner.NXToyBannerLandType.valueOf(landTypeInt);
        switch (landType) {
            // NONE does nothing, and the closing dialog stays open.
            case NONE:
                return;
            case OPEN_URL:
                // An empty or null URL is skipped; a failed launch prints the stack trace and logs
                // the message chosen above, and the dialog stays open.
                if(NXStringUtil.isNotNull(urlString)) {
                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW, parseUriFromUrlString(urlString));
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(sendIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToyLog.d(failLogMessage + e.toString());
                    }
                }
                break;
            case COMMUNITY:
                handleEndingBannerToCommunity(activity, dialog, community);
                return;

            // Every other land type, META and web types included, dismisses the dialog and hands
            // landInfo to the ending listener. clickBanner, by contrast, opens web and survey
            // pages itself.
            default:
                dialog.dismiss();
                if(endingBannerListener != null) endingBannerListener.onBannerClick(activity, landInfo);
                return;
        }
    }

    // 커뮤니티 호출 처리
    private  void handleEndingBannerToCommunity(final Activity activity, final NXPClosingBannerDialog dialog,
                                               NXToyBanner.NXToyBannerCommunity community) {
        // Follows the same community path as clickBanner, but the success callback dismisses the
        // closing dialog and notifies endingBannerListener.
        if (NXActivityUtil.isNotRunningActivity(activity)) return;

        Map<String, String> onceJson  = new HashMap<>();
        if (community != null) {
            onceJson.put("threadId", String.valueOf(community.threadId));
        }

        NXPCommunityManager.getInstance().showCommunity(
                activity,
                onceJson,
                resultLandInfo -> {
                    dialog.dismiss();
                    if(endingBannerListener != null){
                        endingBannerListener.onBannerClick(activity, resultLandInfo);
                        endingBannerListener.onDismissBanner();
                    }

                },
                result -> {
                },
                result -> {
                    // The errors are mapped as in clickBanner: a restricted country shows nothing,
                    // an invalid parameter shows the coming-soon popup, and anything else shows
                    // the unavailable popup.
                    if (NXActivityUtil.isNotRunningActivity(activity)) return;

                    // 국가코드 에러일 경우
                    if (result.errorCode == NXToyErrorCode.COMMUNITY_RESTRICT_COUNTRY.getCode()) {
                        return;
                    }
                    // Invalid Parameter
                    else if(result.errorCode == NXToyErrorCode.COMMUNITY_INVALID_PARAMETER.getCode()){
                         NXPCommunityManager.showComingSoonPopup(activity, null);
                    }
                    // 기타 에러일경우
                    else {
                        NXPCommunityManager.showUnavailablePopup(activity, null);
                    }
                }
        );
    }

    private  void incrBannerClickCount(int groupCode, int bannerSN, int clickType) {
        NXToyIncrBannerClickCountRequest req = new NXToyIncrBannerClickCountRequest(groupCode, bannerSN, clickType);
        // A null callback makes this fire-and-forget, so a failed count is never reported.
        NXToyRequestPostman.getInstance().postRequest(req, null);
    }

    // 문자열로부터 URI를 생성함
    public Uri parseUriFromUrlString(String urlString) {
        // Null or empty input returns null after logging; any other string is trimmed before
        // parsing, so " abc " is parsed as "abc".
        Uri ret = null;
        if(NXStringUtil.isNullOrEmpty(urlString)){
            ToyLog.d("In parseUriFromUrlString, url is empty string:[" + urlString + "]");
        } else {
            ret = Uri.parse(urlString.trim());
        }
        return ret;
    }
}
