/*
 * Runs the OTP step of a provider login and reports the outcome to a listener. It looks up the
 * user's security state through the auth manager. If the state is not 1, it passes the
 * authentication info on with the returned security id set as the encrypted member number. If the
 * state is 1, it opens a web dialog on the OTP page and waits for a success or close scheme URL. A
 * single pending-listener field marks an attempt in progress; the dispatch methods take and clear
 * it under a lock, so the dispatch paths report each attempt at most once.
 */
package kr.co.callalin.toy.android.ui.auth.otp;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetUserSecurityInfoResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPGoogleAuthenticatorOtpProvider implements OtpProvider {

    /**
     * The URL-encoded security id is appended to this query key before the page is opened.
     */
    private final String URL_OTP_CONNECT = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.NexonJapan) + "/authopenotp?nexonSN=";

    /**
     * The web dialog matches these scheme URLs and routes them to the success and close handlers.
     */
    private final String URL_SCHEME_SUCCESS = "nxptoy://toylogin.example/authsuccess";
    private final String URL_SCHEME_CLOSE = "nxptoy://toylogin.example/webviewclose";

    /**
     * Set by showWeb and cleared by dismissDialog.
     */
    private NXPWebDialog webDialog;
    /**
     * Non-null while an attempt is pending; new attempts are refused until it is cleared.
     */
    private NXPProviderAuthenticationListener resultListener;
    /**
     * Fetched at the start of each attempt and used by the close handlers for the cancel text.
     */
    private NXToyLocaleManager localeManager;

    /**
     * Guards the take-and-clear handoff of the listener and dialog fields.
     */
    private final Object lock = new Object();

    public NXPGoogleAuthenticatorOtpProvider() {

    }

    /**
     * Taking and clearing the field under the lock means dismiss runs at most once, even when
     * several close paths fire.
     */
    private void dismissDialog() {
        synchronized (lock) {
            NPDialogBase dialog = webDialog;
            webDialog = null;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * The listener is cleared before it is called, so a later close event finds nothing to notify.
     * The error text is passed as both text and detail.
     */
    private void dispatchFailedResult(int errorCode, String errorText) {
        synchronized (lock) {
            NXPProviderAuthenticationListener listener = resultListener;
            resultListener = null;
            if (listener != null) {
                listener.onFailure(new NXPAuthError(errorCode, errorText, errorText));
            }
        }
    }

    private void dispatchSuccessResult(NXPProviderAuthenticationInfo providerAuthenticationInfo) {
        synchronized (lock) {
            NXPProviderAuthenticationListener listener = resultListener;
            resultListener = null;
            if (listener != null) {
                listener.onSuccess(providerAuthenticationInfo);
            }
        }
    }

    private NXPWebSchemeActionListener getCloseWebListener() {
        return new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String schemeData) {
                // The failure is dispatched before dismissing, so any later failure dispatch from
                // the dialog's close listener finds the listener already cleared.
                dispatchFailedResult(90201, localeManager.getString(R.string.npres_logincancel));
                dismissDialog();
            }
        };
    }

    private NXPWebSchemeActionListener getOTPSuccessListener(final NXPProviderAuthenticationInfo nxpProviderAuthenticationInfo) {
        return new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String schemeData) {
                String encodeMemberSN = getValueFromSchemeData("memberSN=", schemeData);
                NXPProviderAuthenticationInfo authenticationInfo = new NXPProviderAuthenticationInfo.UpdateBuilder(nxpProviderAuthenticationInfo)
                        .setEncryptedMemberSN(encodeMemberSN)
                        .build();
                dispatchSuccessResult(authenticationInfo);
                dismissDialog();
            }
        };
    }

    /**
     * Splits the data on "&" and takes what follows the key in the matching pair. The last match
     * wins, and "" is returned if none matches. For example, "a=1&memberSN=XYZ" gives "XYZ". The
     * key is used as a regular expression by split.
     */
    private String getValueFromSchemeData(@NonNull String key, String schemeData) {
        String result = "";
        String[] splitStrings = schemeData.split("&");

        for (String splitString : splitStrings) {
            if (splitString.startsWith(key)) {
                result = splitString.split(key)[1];
            }
        }

        return result;
    }

    /**
     * Any close of the dialog reports cancellation with code 90201. After a success the listener
     * is already null, so nothing further is reported.
     */
    private void showWeb(Activity activity, NXPWebInfo nxpWebInfo) {
        webDialog = NXPWebDialog.newInstance(activity, nxpWebInfo);
        webDialog.setCloseListener(new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult nxToyCloseResult) {
                dispatchFailedResult(90201, localeManager.getString(R.string.npres_logincancel));
            }
        });
        webDialog.showDialog(activity, "NXPWebDialog");
    }

    /**
     * Refuses to start while another attempt is pending, and fails on null info. The NX Japan
     * login type succeeds at once with the info unchanged. Every other type looks up the security
     * state asynchronously.
     */
    @Override
    public void authenticateWithOtp(final Activity activity, @Nullable final NXPProviderAuthenticationInfo providerAuthenticationInfo, @NonNull final NXPProviderAuthenticationListener listener) {
        if (resultListener != null) {
            listener.onFailure(new NXPAuthError(NXToyErrorCode.ALREADY_RUNNING_IN_ANOTHER_PROCESS.getCode(), "", ""));
            return;
        }

        if (providerAuthenticationInfo == null) {
            listener.onFailure(new NXPAuthError(NXToyErrorCode.NEXON_OTP_INTERNAL_ERROR.getCode(), "internal logic error", ""));
            return;
        }

        int loginType = providerAuthenticationInfo.getLoginType();
        if (loginType == NXToyLoginType.LoginTypeNXJapan.getValue()) {
            listener.onSuccess(providerAuthenticationInfo);
            return;
        }

        // The listener is stored before the asynchronous request, so a call made meanwhile is
        // refused as already running.
        resultListener = listener;
        localeManager = NXToyLocaleManager.getInstance();

        // Facebook logins are looked up by their business token rather than the account id.
        String id = loginType == NXToyLoginType.LoginTypeFaceBook.getValue() ? providerAuthenticationInfo.getFbBizToken()
                : providerAuthenticationInfo.getId();

        NXToyAuthManager.getInstance().getUserSecurityInfo(loginType, id, new NPListener() {
            @Override
            public void onResult(NXToyResult nxToyResult) {
                if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // release the pending listener so a later attempt is not rejected as already running
                    synchronized (lock) {
                        resultListener = null;
                    }
                    // The failure is reported directly because the field has just been cleared.
                    listener.onFailure(new NXPAuthError(nxToyResult.errorCode, nxToyResult.errorText, nxToyResult.errorDetail));
                    return;
                }

                // A successful result is expected to be this subclass.
                NXToyGetUserSecurityInfoResult securityInfoResult = (NXToyGetUserSecurityInfoResult) nxToyResult;

                String encodeMemberSN = securityInfoResult.result.securityId;
                int securityState = securityInfoResult.result.securityState;

                // OTP web page is only shown when the security state is 1
                if (securityState != 1) {
                    // No web page is shown; the security id goes back directly as the encrypted
                    // member number.
                    dispatchSuccessResult(new NXPProviderAuthenticationInfo.UpdateBuilder(providerAuthenticationInfo)
                            .setEncryptedMemberSN(encodeMemberSN)
                            .build());
                    return;
                }

                try {
                    // The id is URL-encoded for use in the query string; if encoding throws, it is
                    // appended unencoded.
                    encodeMemberSN = URLEncoder.encode(encodeMemberSN, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String connectUrl = URL_OTP_CONNECT + encodeMemberSN;

                NXPWebInfo webInfo = new NXPWebInfo(connectUrl);
                // Without a title bar, the page leaves through its close scheme or through the
                // dialog's own close, and both report cancellation.
                webInfo.setTitleBar(false);
                webInfo.addSchemeAction(URL_SCHEME_SUCCESS, getOTPSuccessListener(providerAuthenticationInfo));
                webInfo.addSchemeAction(URL_SCHEME_CLOSE, getCloseWebListener());

                showWeb(activity, webInfo);
            }
        });
    }
}
