/*
 * Singleton entry point for EVE placements: it checks which placements may be shown, registers for
 * red-dot results and push, and opens a placement's web page in a dialog. Server requests go
 * through NXToyRequestPostman and answer through the caller's listener. The listener passed to
 * registerEveRedDot is kept and attached to every dialog that showEve opens later, so it must be
 * registered first for a dialog to receive it.
 */
package kr.co.callalin.npaccount.eve;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXPGetVisibleEvePlacementsRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetVisibleEvePlacementsResult;
import kr.co.callalin.npaccount.eve.request.NXPGetEveRedDotRequest;
import kr.co.callalin.npaccount.eve.result.NXPEveRedDotResult;
import kr.co.callalin.npaccount.eve.result.NXPEveResult;
import kr.co.callalin.npaccount.listener.NXPEveListener;
import kr.co.callalin.npaccount.listener.NXPEveRedDotListener;
import kr.co.callalin.npaccount.listener.NXPGetVisibleEvePlacementsListener;
import kr.co.callalin.npaccount.push.NXPPush;
import kr.co.callalin.toy.android.ui.board.NXPEveDialog;

/**
 * EVE
 */
@SuppressWarnings("unused")
public class NXPEveManager {

    private static class LazyHolder {
        private static final NXPEveManager INSTANCE = new NXPEveManager();
    }

    public static NXPEveManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Set by registerEveRedDot and replaced by each later accepted call; null until then.
     */
    private NXPEveRedDotListener eveRedDotListener;

    /**
     * Uses the stored EVE domain, or a built-in default when none is stored or it is blank; for
     * domain D and placement "abc" the result is D/eve/ui/placements/abc/index.html.
     */
    private String requestUrl(String placementID) {

        String nexonEveDomain = NXToyCommonPreferenceController.getInstance().getEveDomain();

        if (NXStringUtil.isNullOrBlank(nexonEveDomain)) {
            nexonEveDomain = "https://placements.service.example";
        }

        return nexonEveDomain + "/eve/ui/placements/" + placementID + "/index.html";
    }

    private NXPEveManager() {
    }

    /**
     * EVE 컨텐츠의 노출 가능 여부 확인
     *
     * @param placementIDs      Eve 컨텐츠 배치 ID
     * @param getEveListener Eve에 대한 callback listener
     */
    public void getVisibleEvePlacements(@NonNull List<String> placementIDs, @NonNull NXPGetVisibleEvePlacementsListener getEveListener) {

        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        // Fails without any network call when the current session's login type is not valid.
        if (!NXToyLoginType.isValidLoginType(NXToySessionManager.getInstance().getSession().getType())) {
            NXPGetVisibleEvePlacementsResult result = new NXPGetVisibleEvePlacementsResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), localeManager.getString(R.string.npres_get_userinfo_fail));
            getEveListener.onResult(result);
            return;
        }

        // An empty id list is rejected locally with an invalid-placement error.
        if (placementIDs.isEmpty()) {
            NXPGetVisibleEvePlacementsResult result = new NXPGetVisibleEvePlacementsResult(NXToyErrorCode.EVE_INVALID_PLACEMENT_ID.getCode(), localeManager.getString(R.string.npres_request_failed));
            getEveListener.onResult(result);
            return;
        }

        NXPGetVisibleEvePlacementsRequest request = new NXPGetVisibleEvePlacementsRequest(placementIDs);
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            // On failure a new result carrying only the error code, text and detail goes to the
            // listener; only on success is the response cast to the typed result.
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                NXPGetVisibleEvePlacementsResult unknownResult = new NXPGetVisibleEvePlacementsResult(result.errorCode, result.errorText, result.errorDetail);
                getEveListener.onResult(unknownResult);
            } else {
                NXPGetVisibleEvePlacementsResult successResult = (NXPGetVisibleEvePlacementsResult) result;
                getEveListener.onResult(successResult);
            }
        });
    }

    /**
     * Push와 redDot 표출을 위한 등록
     *
     * @param placementList Eve 컨텐츠 배치 ID
     */
    public void registerEveRedDot(@NonNull String characterID, @NonNull List<String> placementList, NXPEveRedDotListener listener) {
        // Nothing is registered and no callback is made when the list is empty or there is no
        // listener.
        if (placementList.isEmpty() || listener == null) {
            return;
        }

        // Stored before the request is sent, so dialogs opened afterwards get this listener even
        // before the server answers.
        eveRedDotListener = listener;

        NXPPush.registerEvePush(listener);

        NXPGetEveRedDotRequest request = new NXPGetEveRedDotRequest(characterID, placementList);
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            // Every response reaches the listener; no error code is checked here.
            NXPEveRedDotResult eveRedDotResult = (NXPEveRedDotResult) result;
            listener.onResult(eveRedDotResult);
        });
    }

    /**
     * EVE 컨텐츠를 출력
     *
     * @param activity     Activity
     * @param eveInfo      EveInfo
     * @param eveListener  Eve에 대한 callback listener
     */
    public void showEve(@NonNull Activity activity, @NonNull NXPEveInfo eveInfo, NXPEveListener eveListener) {
        Context context = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);

        // The null check runs despite @NonNull, because the annotation is not enforced at run
        // time; a missing id ends with an invalid-info result.
        if (eveInfo == null || NXStringUtil.isNullOrEmpty(eveInfo.getPlacementID()) || NXStringUtil.isNullOrEmpty(eveInfo.getCharacterID())) {
            if (eveListener != null) {
                NXPEveResult result = new NXPEveResult(NXToyErrorCode.EVE_INVALID_EVE_INFO.getCode(), localeManager.getString(R.string.npres_request_failed));
                eveListener.onResult(result);
            }

            return;
        }

        // Compares today's date in UTC as yyyyMMdd with the stored disable date, so "do not show
        // today" ends at UTC midnight, not local midnight.
        if (NXDateUtil.getCurrentTimeWithTimeZoneFormat("yyyyMMdd", "UTC")
                .equalsIgnoreCase(NXPEvePrefCtl.getInstance(context).getEveTodayDisabledDate(eveInfo.getPlacementID()))) {
            if (eveListener != null) {
                NXPEveResult result = new NXPEveResult(NXToyErrorCode.EVE_DO_NOT_SHOW_TODAY.getCode(), "");
                eveListener.onResult(result);
            }

            return;
        }

        String url = requestUrl(eveInfo.getPlacementID());
        NXPWebInfo webInfo = new NXPWebInfo(url);

        // The dialog receives the listener, the red-dot listener when one is registered, and the
        // full EveInfo before it is shown under the tag NXPEveDialog.
        NXPEveDialog dialog = NXPEveDialog.newInstance(activity, webInfo);
        dialog.setEveListener(eveListener);
        if (eveRedDotListener != null) dialog.setEveRedDotListener(eveRedDotListener);
        dialog.setEveInfo(eveInfo);
        dialog.showDialog(activity, "NXPEveDialog");
    }
}
