/*
 * Keeps one shared object that looks up whether the current device is registered as trusted for
 * the logged-in account, caches that answer for the session token it was fetched with, and opens a
 * web page where the user registers or removes the device. requestStatus and showSettings both
 * turn away a missing session or a guest login, then call fetchStatus, which posts a validation
 * request and stores the mapped status. showSettings reuses a cached status when there is one,
 * picks the registration or settings page from it, and shows that page in a web dialog behind an
 * InSign SSO URL. The page reports back through custom scheme URLs that update the cache, and
 * closing the dialog or an error alert hands one result to the listener stored when the flow
 * began. A session observer drops the cache on logout or token change, and the finalizer clears
 * all state and re-arms init for the next application start.
 */
package kr.co.callalin.npaccount.security.device;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationLifeCycleManager;
import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.locale.NXPStringResourceReader;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.session.NXPToySessionObserver;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXApplicationUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.NXPFinalizer;

import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPAuthenticationEnvironment;
import kr.co.callalin.npaccount.insign.NXPInSign;
import kr.co.callalin.npaccount.listener.NXPTrustedDeviceSettingsListener;
import kr.co.callalin.npaccount.listener.NXPTrustedDeviceStatusListener;
import kr.co.callalin.npaccount.security.device.internal.NXPValidateTrustedDeviceResult;
import kr.co.callalin.npaccount.security.device.internal.TrustedDeviceError;
import kr.co.callalin.npaccount.security.device.internal.TrustedDeviceStatus;
import kr.co.callalin.npaccount.security.device.internal.TrustedDeviceStatusType;
import kr.co.callalin.npaccount.security.device.request.NXPValidateTrustedDeviceRequest;
import kr.co.callalin.npaccount.security.device.result.NXPTrustedDeviceSettingsResult;
import kr.co.callalin.npaccount.security.device.result.NXPTrustedDeviceStatusResult;
import kr.co.callalin.npaccount.security.device.result.model.NXPTrustedDeviceStatus;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.util.NXPCookieUtil;

public class NXPTrustedDevice {
    /**
     * Resets the singleton rather than replacing it: the cache, pending listener and string reader
     * are cleared and any open settings dialog is dismissed after its field is nulled. Because
     * stringResourceReader is left null, init must run again before error messages are built.
     */
    private final static NXPFinalizer finalizer = () -> {
        NXPTrustedDevice instance = getInstance();
        instance.deviceStatus = null;
        instance.settingListener = null;
        instance.stringResourceReader = null;
        NPDialogBase settingsDialog = instance.settingsDialog;
        instance.settingsDialog = null;
        if (settingsDialog != null) {
            settingsDialog.dismiss();
        }

        // Registers the self-removing callback from getApplicationLifecycleCallback, so init runs
        // again once the application is next created.
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(instance.getApplicationLifecycleCallback());
    };

    /**
     * URLs the settings page navigates to when it wants to signal an event; each one is wired to a
     * handler in showTrustedDeviceSettingsDialog.
     */
    private static final String DEVICE_DELETION_SCHEME = "safetydevice://delete";
    private static final String DEVICE_REGISTRATION_SCHEME = "safetydevice://registration";
    private static final String DIALOG_CLOSE_SCHEME = "safetydevice://close";

    /**
     * The holder class is loaded only on the first getInstance call, so the constructor, and with
     * it init, runs once, at that moment.
     */
    private static class LazyHolder {
        private final static NXPTrustedDevice INSTANCE = new NXPTrustedDevice();
    }

    /**
     * Last status fetched, paired with the session token it was fetched for; null means the status
     * has to be asked from the server again.
     */
    @Nullable
    private TrustedDeviceStatus deviceStatus;

    /**
     * Non-null while a showSettings flow is waiting for its result; showSettings refuses to start
     * a new flow while it is set, and dispatchSettingsResult clears it.
     */
    @Nullable
    private NXPTrustedDeviceSettingsListener settingListener;

    /**
     * The web dialog currently shown, read by the close scheme handler and nulled in
     * onCloseSettingsDialog and by the finalizer.
     */
    private NXPWebDialog settingsDialog;

    /**
     * Set in init and passed to TrustedDeviceError.getMessage to build localized error text.
     */
    private NXPStringResourceReader stringResourceReader;

    /**
     * Created once on demand so that the same object that is added can also be removed.
     */
    private NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks applicationLifecycleCallback;

    private final NXPToySessionObserver sessionObserver = new NXPToySessionObserver() {
        // A session whose token equals the cached one keeps the cache, so an update that leaves
        // the token unchanged costs no new request.
        private void clearCacheIfNeeded(@Nullable NXToySession s) {
            if (deviceStatus == null) {
                return;
            }

            if (s == null) {
                // 로그아웃됨
                deviceStatus = null;
                return;
            }

            if (!s.getNptoken().equals(deviceStatus.npToken)) {
                // 유저가 바뀌었거나 다시 로그인됨. 다시 디바이스 상태 요청 필요.
                deviceStatus = null;
                return;
            }
        }

        @Override
        public void onChange(@Nullable NXToySession next) {
            clearCacheIfNeeded(next);
        }

        @Override
        public void onUpdate(@NonNull NXToySession updated) {
            clearCacheIfNeeded(updated);
        }
    };

    /**
     * Result of fetchStatus; in the shown fetch handler each branch calls exactly one of these
     * methods and then returns.
     */
    private interface TrustedDeviceStatusCallback {
        void onFailure(int errorCode, @NonNull String errorText, @NonNull String errorDetail);
        void onSuccess(@NonNull TrustedDeviceStatus status);
    }

    /**
     * 보안폰 여부와 관련된 설정을 위한 UI 를 띄우기 전에 보안폰 상태를 조회한다.<br/>
     * 조회된 상태는 한번 조회되면 로그인 유저가 같은 동안 캐싱되어있다.<br/>
     * 유저 상태가 바뀌면 다시 요청해야 한다.
     * @param listener 결과 콜백.
     */
    public void requestStatus(@NonNull NXPTrustedDeviceStatusListener listener) {
        // Without a valid session no request is sent; the listener gets NEED_TO_LOGIN with status
        // UNKNOWN.
        NXToySession session = NXToySessionManager.getInstance().getValidSession();
        if (session == null) {
            TrustedDeviceError err = TrustedDeviceError.NEED_TO_LOGIN;
            NXPTrustedDeviceStatusResult result = new NXPTrustedDeviceStatusResult(err.code, err.getMessage(stringResourceReader));
            result.result.status = NXPTrustedDeviceStatus.UNKNOWN;
            listener.onResult(result);
            return;
        }

        int type = session.getType();

        // Guest logins are not supported, so they are answered with GUEST_UNSUPPORTED before any
        // network call.
        if (type == NXToyLoginType.LoginTypeGuest.getValue()) {
            TrustedDeviceError err = TrustedDeviceError.GUEST_UNSUPPORTED;
            NXPTrustedDeviceStatusResult result = new NXPTrustedDeviceStatusResult(err.code, err.getMessage(stringResourceReader));
            result.result.status = NXPTrustedDeviceStatus.UNKNOWN;
            listener.onResult(result);
            return;
        }

        // Asks the server on every call instead of reading deviceStatus; the fetch still refreshes
        // the cache that showSettings later reads.
        fetchStatus(session.getUserId(), session.getNptoken(), new TrustedDeviceStatusCallback() {
            @Override
            public void onFailure(int errorCode, @NonNull String errorText, @NonNull String errorDetail) {
                NXPTrustedDeviceStatusResult result = new NXPTrustedDeviceStatusResult(errorCode, errorText, errorDetail);
                result.result.status = NXPTrustedDeviceStatus.UNKNOWN;
                listener.onResult(result);
            }

            @Override
            public void onSuccess(@NonNull TrustedDeviceStatus status) {
                NXPTrustedDeviceStatusResult result = new NXPTrustedDeviceStatusResult();
                // Maps the internal status to the public enum by its numeric value.
                result.result.status = NXPTrustedDeviceStatus.valueOf(status.type.value);
                ToyLog.dd("return Status original:"+status.type.value+" result:"+result.result.status);
                listener.onResult(result);
            }
        });
    }

    /**
     * 보안폰 상태를 바탕으로 보안폰 관련 설정을 위한 UI 를 띄우고, 결과를 콜백받는다.<br/>
     * @param activity UI 를 띄울 액티비티
     * @param listener 결과 콜백.
     */
    @MainThread
    public void showSettings(@NonNull final Activity activity, @Nullable NXPTrustedDeviceSettingsListener listener) {
        // A second call while a flow is pending returns at once, and its listener never hears
        // back.
        if (settingListener != null) {
            return;
        }

        // Stored before the session checks so that error alerts can deliver their result through
        // dispatchSettingsResult.
        settingListener = listener;

        NXToySession session = NXToySessionManager.getInstance().getValidSession();
        if (session == null) {
            handleSettingsClientError(activity, TrustedDeviceError.NEED_TO_LOGIN);
            return;
        }

        int type = session.getType();

        if (type == NXToyLoginType.LoginTypeGuest.getValue()) {
            handleSettingsClientError(activity, TrustedDeviceError.GUEST_UNSUPPORTED);
            return;
        }

        // Read into a local once, because the session observer may null the field at any time.
        TrustedDeviceStatus status = deviceStatus;
        if (status != null) {
            // 캐쉬된 정보를 이용.
            TrustedDeviceStatusType statusType = status.type;

            // A device that can no longer be registered gets an error alert instead of the page;
            // its result carries status CAN_NOT_REGISTER_ANYMORE.
            if (status.type == TrustedDeviceStatusType.CAN_NOT_REGISTER_ANYMORE) {
                handleSettingsClientError(activity, TrustedDeviceError.CAN_NOT_REGISTER_ANYMORE);
                return;
            }

            boolean isRegistered = statusType == TrustedDeviceStatusType.REGISTERED;
            showTrustedDeviceSettingsDialog(activity, isRegistered, status.npToken);
            return;
        }

        // 상태를 한번 조회하고 보여준다.
        fetchStatus(session.getUserId(), session.getNptoken(), new TrustedDeviceStatusCallback() {
            @Override
            public void onFailure(int errorCode, @NonNull String errorText, @NonNull String errorDetail) {
                handleSettingsServerError(activity, errorCode, errorText, errorDetail);
            }

            @Override
            public void onSuccess(@NonNull TrustedDeviceStatus resultStatus) {
                TrustedDeviceStatusType statusType = resultStatus.type;

                if (statusType == TrustedDeviceStatusType.CAN_NOT_REGISTER_ANYMORE) {
                    handleSettingsClientError(activity, TrustedDeviceError.CAN_NOT_REGISTER_ANYMORE);
                    return;
                }

                // Every status other than REGISTERED, such as NOT_REGISTERED_DEVICE, opens the
                // registration page.
                boolean isRegistered = statusType == TrustedDeviceStatusType.REGISTERED;
                showTrustedDeviceSettingsDialog(activity, isRegistered, resultStatus.npToken);
            }
        });
    }

    public static NXPTrustedDevice getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Runs from the constructor and again from the lifecycle callback after finalization; it loads
     * the localized string reader and starts watching session changes.
     */
    private void init() {
        stringResourceReader = NXToyLocaleManager.getInstance(NXPApplicationManager.getInstance().getApplicationContext());

        NXToySessionManager.getInstance().addToySessionObserver(sessionObserver);
    }

    /**
     * Sends the trusted-device validation request for the given user and token and turns the reply
     * into a callback; on success it also replaces the cache.
     */
    private void fetchStatus(String userId, @NonNull String npToken, @NonNull TrustedDeviceStatusCallback statusCallback) {
        NXPAuthRequestCredential credential = new NXPAuthRequestCredential(userId, npToken);
        NXToyRequestPostman.getInstance().postRequest(new NXPValidateTrustedDeviceRequest(credential), (result) -> {
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                statusCallback.onFailure(result.errorCode, result.errorText, result.errorDetail);
                return;
            }

            // The cast relies on a successful reply to this request being a
            // NXPValidateTrustedDeviceResult.
            int status = ((NXPValidateTrustedDeviceResult) result).result.status;
            TrustedDeviceStatusType type = TrustedDeviceStatusType.valueOf(status);
            // A status number the client does not know is reported as INTERNAL_ERROR with an empty
            // detail, and the cache is left as it was.
            if (type == null) {
                ToyLog.e("Undefined deviceStatus:" + status);
                TrustedDeviceError err = TrustedDeviceError.INTERNAL_ERROR;
                statusCallback.onFailure(err.code, err.getMessage(stringResourceReader), "");
                return;
            }

            // Caches with the token the request was made with, so the session observer can tell
            // when this answer no longer belongs to the session.
            deviceStatus = new TrustedDeviceStatus(type, npToken);
            statusCallback.onSuccess(deviceStatus);
        });
    }

    /**
     * Replaces the cached status after the web page reports a change, keeping the token of the old
     * cache entry.
     */
    private void updateDeviceStatusType(TrustedDeviceStatusType type) {
        String npToken;
        if (this.deviceStatus != null) {
            npToken = this.deviceStatus.npToken;
        } else {
            ToyLog.i("trustedDeviceStatus is null. restore from default value");
            // With no cache, for example after the observer cleared it while the page was open,
            // the token comes from the current session.
            NXToySession session = NXToySessionManager.getInstance().getSession();
            npToken = session.getNptoken();
        }

        deviceStatus = new TrustedDeviceStatus(type, npToken);
    }

    /**
     * Builds the page URL that the SSO step redirects to: the settings page when the device is
     * registered, otherwise the registration page.
     */
    @NonNull
    private String getTrustedDeviceUrlString(@NonNull Context context, boolean isRegistered) {
        NXToyCommonPreferenceController support = NXToyCommonPreferenceController.getInstance();
        String serviceId = NXPApplicationConfigManager.getInstance().getServiceId();
        String serverURL = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.TrustedDevice);
        String mid = support.getUUID();

        Uri.Builder uriBuilder;
        // The settings page gets only a SHA-256 hex digest of the device UUID as mid, while the
        // registration page below gets the raw UUID plus app name, model and OS.
        if (isRegistered) {
            uriBuilder = addPathForSettings(Uri.parse(serverURL).buildUpon());
            uriBuilder.appendQueryParameter("serviceid", serviceId)
                    .appendQueryParameter("mid", NXStringUtil.getOrEmpty(NXCrypto.sha256HexString(mid)))
                    .appendQueryParameter("locale", NXToyLocaleManager.getInstance(context).getLocale().getLocaleCode());
        } else {
            uriBuilder = addPathForRegistration(Uri.parse(serverURL).buildUpon());
            uriBuilder.appendQueryParameter("serviceid", serviceId)
                    .appendQueryParameter("gamename", NXApplicationUtil.getApplicationName(context))
                    .appendQueryParameter("mid", mid)
                    .appendQueryParameter("model", support.getDeviceModel())
                    .appendQueryParameter("os", "Android")
                    .appendQueryParameter("locale", NXToyLocaleManager.getInstance(context).getLocale().getLocaleCode());
        }

        return uriBuilder.build().toString();
    }

    /**
     * Appends the path for the settings page. For ARENA this gives /global/arena/mobile/devices,
     * for JPPC /global/jppc/mobile/devices, and any other environment just /mobile/devices.
     */
    private Uri.Builder addPathForSettings(Uri.Builder builder) {
        NXPAuthenticationEnvironment authenticationEnvironment = NXPService.getInstance().getAuthenticationEnvironment();
        switch (authenticationEnvironment) {
            case ARENA:
                builder.appendPath("global").appendPath("arena");
                break;
            case JPPC:
                builder.appendPath("global").appendPath("jppc");
                break;
        }

        builder.appendPath("mobile").appendPath("devices");

        return builder;
    }

    /**
     * Same environment prefix as addPathForSettings, followed by /mobile/devices/registration.
     */
    private Uri.Builder addPathForRegistration(Uri.Builder builder) {
        NXPAuthenticationEnvironment authenticationEnvironment = NXPService.getInstance().getAuthenticationEnvironment();
        switch (authenticationEnvironment) {
            case ARENA:
                builder.appendPath("global").appendPath("arena");
                break;
            case JPPC:
                builder.appendPath("global").appendPath("jppc");
                break;
        }

        builder.appendPath("mobile").appendPath("devices").appendPath("registration");

        return builder;
    }

    /**
     * Reports the end of the web dialog with code 0 and the status held in the cache when the
     * dialog closed, so registrations or deletions made on the page are reflected.
     */
    private void onCloseSettingsDialog() {
        NXPTrustedDeviceSettingsResult result = new NXPTrustedDeviceSettingsResult(0, "", "");

        NXPTrustedDeviceStatus status = null;
        // The cache can be null here if the session changed or ended while the page was open; the
        // result then says UNKNOWN.
        if (deviceStatus == null) {
            ToyLog.e("deviceStatus unknown. cached status is null.");
            status = NXPTrustedDeviceStatus.UNKNOWN;
        } else {
            status = NXPTrustedDeviceStatus.valueOf(deviceStatus.type.value);
        }
        result.result.status = status;

        // Cleared before dispatch, so the close scheme's dismiss() can no longer reach a dialog
        // that has already closed, and a dialog the listener opens again keeps its field.
        settingsDialog = null;

        dispatchSettingsResult(result);
    }

    /**
     * Shows the localized error text and, once the user confirms or cancels the alert, delivers it
     * as both error text and detail.
     */
    private void handleSettingsClientError(@NonNull Activity activity, @NonNull TrustedDeviceError error) {
        int errorCode = error.code;
        final String errorMessage = error.getMessage(stringResourceReader);
        showAlertDialog(activity, errorMessage, () -> {
            final NXPTrustedDeviceSettingsResult result = new NXPTrustedDeviceSettingsResult(
                    errorCode,
                    errorMessage,
                    errorMessage
            );
            NXPTrustedDeviceStatus status = (error == TrustedDeviceError.CAN_NOT_REGISTER_ANYMORE) ? NXPTrustedDeviceStatus.CAN_NOT_REGISTER_ANYMORE : NXPTrustedDeviceStatus.UNKNOWN;
            result.result.status = status;
            dispatchSettingsResult(result);
        });
    }

    /**
     * The alert shows the message with the code on a new line, such as "Server error\n(5001)",
     * while the result carries the message and detail without the code.
     */
    private void handleSettingsServerError(@NonNull Activity activity, int errorCode, @NonNull final String errorMessage, @NonNull String errorDetail) {
        String serverErrorMessage = errorMessage + "\n(" + errorCode + ")";
        showAlertDialog(activity, serverErrorMessage, () -> {
            final NXPTrustedDeviceSettingsResult result = new NXPTrustedDeviceSettingsResult(
                    errorCode,
                    errorMessage,
                    errorDetail
            );
            result.result.status = NXPTrustedDeviceStatus.UNKNOWN;
            dispatchSettingsResult(result);
        });
    }

    /**
     * Clears the stored listener before calling it, so each flow is answered once and the listener
     * may start a new showSettings from inside onResult.
     */
    private void dispatchSettingsResult(@NonNull NXPTrustedDeviceSettingsResult r) {
        NXPTrustedDeviceSettingsListener listener = settingListener;
        settingListener = null;

        if (listener != null) {
            listener.onResult(r);
        }
    }

    /**
     * Both the confirm button and cancelling the dialog run onDismiss, which is how every error
     * path reaches dispatchSettingsResult.
     */
    private void showAlertDialog(@NonNull Activity activity, @NonNull final String message, @NonNull Runnable onDismiss) {
        String okTitle = NXToyLocaleManager.getInstance(activity.getApplicationContext()).getString(R.string.confirm);
        new NXPAlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(okTitle, view -> onDismiss.run())
                .setOnCancelListener(dialog -> onDismiss.run())
                .show();
    }

    /**
     * Opens the settings or registration page in a web dialog without a title bar or back button,
     * logged in through InSign SSO with the session token.
     */
    private void showTrustedDeviceSettingsDialog(@NonNull Activity activity, boolean isRegistered, @NonNull String npToken) {
        String inSignToken = npToken;
        String redirectUrl = getTrustedDeviceUrlString(activity, isRegistered);
        String url = NXPInSign.createInSignSSOUrlString(inSignToken, redirectUrl);

        ToyLog.dd("inSignSSOUrl:" + url);

        NXPWebInfo info = new NXPWebInfo(url);
        info.setTitleBar(false);
        // A completed registration marks the cache REGISTERED, so the result on close and a later
        // showSettings both see it.
        info.addSchemeAction(DEVICE_REGISTRATION_SCHEME, (scheme, qs) -> {
            ToyLog.dd("completed to device registration.");

            // 캐쉬 상태를 업데이트 한다.
            updateDeviceStatusType(TrustedDeviceStatusType.REGISTERED);
        });
        info.addSchemeAction(DEVICE_DELETION_SCHEME, (scheme, qs) -> {
            ToyLog.dd("completed to device deletion. queryString:"+qs);

            // 삭제되었다면 내 것이 삭제된건지 아닌지 확인한다.
            Map parsedQueryString = NXStringUtil.parseQueryString(qs);
            // The page passes the UUID of the deleted device as the key query parameter.
            String key = (String) parsedQueryString.get("key");

            // Without a key it is unknown which device was deleted, so the cache stays as it is.
            if (NXStringUtil.isNullOrEmpty(key)) {
                ToyLog.e("invalid queryString. uuid:" + key);
                return;
            }

            // 내 디바이스가 삭제된 경우 캐쉬 상태를 업데이트 한다.
            if (!key.equals(NXToyCommonPreferenceController.getInstance().getUUID())) {
                return;
            }
            // Only when the key equals this device's UUID does the cache drop to
            // NOT_REGISTERED_DEVICE; deleting another device of the account leaves it untouched.
            updateDeviceStatusType(TrustedDeviceStatusType.NOT_REGISTERED_DEVICE);
        });
        // The page asks to close itself; the dialog's close listener then sends the result.
        info.addSchemeAction(DIALOG_CLOSE_SCHEME, (scheme, qs) -> {
            ToyLog.dd("close webView");

            if (this.settingsDialog != null) {
                this.settingsDialog.dismiss();
            }
        });

        settingsDialog = NXPWebDialog.newInstance(activity, info);
        settingsDialog.hideBackButton();
        // Closing the dialog is the point where the settings flow ends and the stored listener is
        // answered.
        settingsDialog.setCloseListener((r) -> onCloseSettingsDialog());

        // Session cookies are removed first so the page starts from the SSO token only, and the
        // dialog is shown from the removal callback, after that has finished.
        NXPCookieUtil.removeSessionCookies(() -> {
            settingsDialog.showDialog(activity, "NXPWebDialog");
        });
    }

    /**
     * Returns the same callback every time it is asked for, creating it on first use.
     */
    private NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks getApplicationLifecycleCallback() {
        if (this.applicationLifecycleCallback == null) {
            // Runs init once when the application is created and then unregisters itself, so later
            // application events do not run it again.
            this.applicationLifecycleCallback = application -> {
                ToyLog.dd("NXPTrustedDevice.onCreateApplication()");
                init();
                NXPApplicationLifeCycleManager.getInstance().removeApplicationLifeCycleCallbacks(
                        this.applicationLifecycleCallback
                );
            };
        }

        return this.applicationLifecycleCallback;
    }

    /**
     * Private so that the only instance is the one created by LazyHolder.
     */
    private NXPTrustedDevice() {
        init();
    }
}
