/*
 * Fetches URL call settings for placement IDs from the server, keeps them in a map, and opens a
 * stored placement's URL on demand. getPLCCInfo validates the session and IDs, drops those IDs
 * from the map, posts the request and caches any non-empty success. showPLCC reads only that map,
 * so a placement must have been fetched successfully first. It then picks a web view, an external
 * browser or a custom tab from the setting's type. Failures are reported through the given
 * listener rather than thrown.
 */
package kr.co.callalin.npaccount.urlcallsettings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.cache.NXPRequestPostmanCache;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXPGetUrlCallSettingsRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetUrlCallSettingsResult;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.listener.NXPGetUrlCallSettingsListener;
import kr.co.callalin.toy.android.ui.board.NXPCustomTabs;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPUrlCallSettingsManager {
    /**
     * Maps placementId to its latest setting. It stays null until the first successful fetch that
     * returns data, and showPLCC reports that state as empty data.
     */
    private HashMap<String, NXPUrlCallSettings> cachedUrlCallSettings;

    /**
     * Returns the holder's instance, created the first time LazyHolder is loaded.
     */
    public static NXPUrlCallSettingsManager getInstance() {
        return NXPUrlCallSettingsManager.LazyHolder.instance;
    }

    private void cacheUrlCallSettings(List<NXPUrlCallSettings> urlCallSettings) {
        if (cachedUrlCallSettings == null) {
            cachedUrlCallSettings = new HashMap<>();
        }

        // A later entry with the same placementId replaces an earlier one, whether it comes from
        // this list or from a previous fetch.
        for (NXPUrlCallSettings settings : urlCallSettings) {
            cachedUrlCallSettings.put(settings.placementId, settings);
        }
    }

    /**
     * Does nothing when nothing has been cached yet; IDs that are not in the map are simply not
     * found by remove.
     */
    private void clearUrlCallSettingsWithPlacementIDs(List<String> placementIDs) {
        if (cachedUrlCallSettings == null) {
            return;
        }

        for (String placementID : placementIDs) {
            cachedUrlCallSettings.remove(placementID);
        }
    }

    /**
     * Lets showPLCC report to an optional listener; a null listener gets nothing.
     */
    private void dispatchResult(@Nullable NPListener nullableListener, @NonNull NXToyResult result) {
        if (null != nullableListener) {
            nullableListener.onResult(result);
        }
    }

    /**
     * Validates, then fetches asynchronously. The listener hears either from a validation failure,
     * synchronously, or later from the request callback.
     */
    public void getPLCCInfo(@NonNull Activity activity, @NonNull List<String> placementIDs,
                            @NonNull NXPGetUrlCallSettingsListener listener) {
        NXToyLocaleManager mLocaleManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());

        // An invalid session login type fails with TOYSERVER_AUTH_NOT_VALID before anything else
        // is checked.
        if (!NXToyLoginType.isValidLoginType(NXToySessionManager.getInstance().getSession().getType())) {
            listener.onResult(new NXPGetUrlCallSettingsResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(),
                    mLocaleManager.getString(R.string.npres_get_userinfo_fail)));
            return;
        }

        if (placementIDs.isEmpty()) {
            listener.onResult(new NXPGetUrlCallSettingsResult(NXToyErrorCode.URL_CALL_SETTINGS_INVALID_PARAMETER.getCode(),
                    mLocaleManager.getString(R.string.npres_url_call_settings_invalid_parameter)));
            return;
        }

        // One null or blank ID rejects the whole list, e.g. ["a", " "] fails before the cache is
        // touched.
        for (String placementID : placementIDs) {
            if (NXStringUtil.isNullOrBlank(placementID)) {
                listener.onResult(new NXPGetUrlCallSettingsResult(NXToyErrorCode.URL_CALL_SETTINGS_INVALID_PARAMETER.getCode(),
                        mLocaleManager.getString(R.string.npres_url_call_settings_invalid_parameter)));
                return;
            }
        }

        // place id 캐시에서 데이터 삭제
        clearUrlCallSettingsWithPlacementIDs(placementIDs);

        // The requested IDs were just removed from the map, so if this request fails they stay
        // absent and showPLCC reports empty data for them. The list's string form, e.g. "[a, b]"
        // for IDs a and b in a standard list, goes along with the request, and the lambda forwards
        // the actual send to NXToyRequestPostman.
        NXPRequestPostmanCache.postRequest(new NXPGetUrlCallSettingsRequest(placementIDs),
                placementIDs.toString(),
                (request, listener1) -> NXToyRequestPostman.getInstance().postRequest(request, listener1::onComplete),
                result -> {
                    NXPGetUrlCallSettingsResult getUrlCallSettingsResultResult = (NXPGetUrlCallSettingsResult) result;

                    // Server errors go to the caller unchanged, and the cache is not updated.
                    if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        listener.onResult(getUrlCallSettingsResultResult);
                        return;
                    }

                    // A success with no settings becomes URL_CALL_SETTINGS_EMPTY_DATA, and nothing
                    // is cached.
                    if (getUrlCallSettingsResultResult.result.urlCallSettings.size() == 0) {
                        listener.onResult(new NXPGetUrlCallSettingsResult(NXToyErrorCode.URL_CALL_SETTINGS_EMPTY_DATA.getCode(),
                                mLocaleManager.getString(R.string.npres_url_call_settings_empty_data)));
                        return;
                    }

                    // 캐시에 저장
                    cacheUrlCallSettings(getUrlCallSettingsResultResult.result.urlCallSettings);

                    // Runs only after caching, so showPLCC can use these placements as soon as the
                    // listener runs.
                    listener.onResult(getUrlCallSettingsResultResult);
                });
    }

    /**
     * Hands the URL and listener to NXPCustomTabs; the bypass-auth type in showPLCC also ends
     * here.
     */
    public void showCustomTab(@NonNull Activity activity, @NonNull String url, @Nullable NPListener listener) {
        NXPCustomTabs.getInstance().showCustomTab(activity, url, listener);
    }

    /**
     * Opens the cached setting for one placement. The checks run in order: session, blank ID,
     * empty cache, missing entry, empty URL, then link type.
     */
    public void showPLCC(@NonNull Activity activity, @NonNull String placementID,
                         @Nullable NPListener listener) {
        NXToyLocaleManager mLocaleManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());

        if (!NXToyLoginType.isValidLoginType(NXToySessionManager.getInstance().getSession().getType())) {
            dispatchResult(listener, new NXToyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(),
                    mLocaleManager.getString(R.string.npres_get_userinfo_fail)));

            return;
        }

        if (NXStringUtil.isNullOrBlank(placementID)) {
            dispatchResult(listener, new NXToyResult(NXToyErrorCode.URL_CALL_SETTINGS_INVALID_PARAMETER.getCode(),
                    mLocaleManager.getString(R.string.npres_url_call_settings_invalid_parameter)));
            return;
        }

        if (cachedUrlCallSettings == null) {
            dispatchResult(listener, new NXToyResult(NXToyErrorCode.URL_CALL_SETTINGS_EMPTY_DATA.getCode(),
                    mLocaleManager.getString(R.string.npres_url_call_settings_empty_data)));
            return;
        }

        // Only an exact placementId key matches. An ID that was never fetched, or whose last fetch
        // failed, ends up here.
        NXPUrlCallSettings settings = cachedUrlCallSettings.get(placementID);
        if (settings == null) {
            dispatchResult(listener, new NXToyResult(NXToyErrorCode.URL_CALL_SETTINGS_EMPTY_DATA.getCode(),
                    mLocaleManager.getString(R.string.npres_url_call_settings_empty_data)));
            return;
        }

        // url 파라미터 유효성 검사
        if (NXStringUtil.isNullOrEmpty(settings.url)) {
            // An entry with a null or empty URL is reported as an invalid parameter, not as
            // missing data.
            dispatchResult(listener, new NXToyResult(NXToyErrorCode.URL_CALL_SETTINGS_INVALID_PARAMETER.getCode(),
                    mLocaleManager.getString(R.string.npres_url_call_settings_invalid_parameter)));
            return;
        }

        // Unrecognized type integers map to UNKNOWN, e.g. 7 leads to
        // URL_CALL_SETTINGS_INVALID_LINK_TYPE below.
        NXPUrlCallSettingsType type = NXPUrlCallSettingsType.valueOf(settings.type);

        switch (type) {
            // The listener gets a default NXToyResult only once the in-app web view reports
            // closing.
            case TYPE_WEB_VIEW:
                NXPWebInfo info = new NXPWebInfo(settings.url);

                NXBoardManager.getInstance().showWeb(activity, info, closeResult -> {
                    dispatchResult(listener, new NXToyResult());
                });
                break;
            case TYPE_BROWSER:
                // Opens the URL in an outside app as a new task.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // GET_RESOLVED_FILTER is kept, and MATCH_ALL is added from API 23 so that platform
                // filtering does not hide matching apps from the query.
                int flags = PackageManager.GET_RESOLVED_FILTER;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Android 6.0 버전 이상 설정
                    flags |= PackageManager.MATCH_ALL;
                }

                List<ResolveInfo> listAppcati = activity.getPackageManager().queryIntentActivities(intent, flags);
                // When no app can view the URL, the user sees a dialog and the listener gets
                // URL_CALL_SETTINGS_BROWSER_NOT_FOUND.
                if (listAppcati.isEmpty()) {
                    String errorMessage = mLocaleManager.getString(R.string.npres_url_call_settings_browser_not_found);
                    new NXPAlertDialog.Builder(activity)
                            .setMessage(errorMessage)
                            .setPositiveButton(mLocaleManager.getString(R.string.confirm),
                                    null)
                            .create()
                            .show();

                    dispatchResult(listener,
                            new NXToyResult(NXToyErrorCode.URL_CALL_SETTINGS_BROWSER_NOT_FOUND.getCode(), errorMessage));

                    return;
                } else {
                    // A launch exception is only logged; the listener below still receives a
                    // default NXToyResult.
                    try {
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        ToyLog.d("NXPUrlCallSettingsManager class, startActivity exception:" + e.getMessage());
                    }
                }

                if (null != listener) {
                    listener.onResult(new NXToyResult());
                }
                break;
            // The custom tab takes the listener, so no result is dispatched here.
            case TYPE_BYPASS_AUTH_WEB_VIEW:
                showCustomTab(activity, settings.url, listener);
                break;
            // Reached for any type integer other than 0, 1 or 2.
            case UNKNOWN:
                dispatchResult(listener,
                        new NXToyResult(NXToyErrorCode.URL_CALL_SETTINGS_INVALID_LINK_TYPE.getCode(),
                                mLocaleManager.getString(R.string.npres_url_call_settings_invalid_link_type)));
                break;
            default:
                break;
        }
    }

    /**
     * Holder idiom: the JVM creates the instance once, on first access to this class, without
     * explicit locking.
     */
    private static class LazyHolder {
        private static final NXPUrlCallSettingsManager instance = new NXPUrlCallSettingsManager();
    }
}
