/*
 * Runs an OTP check during sign-in and reports exactly one outcome to the listener stored by
 * authenticateWithOtp. When OTP is off it passes the given info straight back. Otherwise
 * authenticateOtp asks the server for the user's security state and either succeeds at once or
 * opens a web dialog. That dialog's scheme handlers register the device, validate a completion
 * token, open an external URL or report failures, and all of them feed one NPAuthListener, which
 * can start the state query again. The listener, dialog and flag fields are shared by these
 * callbacks, and the dispatch helpers clear the listener under a lock so later callbacks drop out.
 */
package kr.co.callalin.toy.android.ui.auth.otp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPProcessLifecycleCallbackManager;
import com.callalin.core.android.NXPProcessLifecycleObserver;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPKrpcProviderAuthenticationInfo;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.request.NXPRegisterMobileDeviceWithNexonOTP;
import kr.co.callalin.npaccount.auth.request.NXPValidateSecurityInfoWithNexonOtpRequest;
import kr.co.callalin.npaccount.auth.result.NXPValidateNexonOtpSecurityInfoResult;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetUserSecurityInfoResult;
import kr.co.callalin.npaccount.auth.util.NXPIdentifierUtil;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPNexonPlayOtpProvider implements OtpProvider {
    /**
     * Header names sent with the web page request built in showSecurityWeb.
     */
    private static final String KEY_CLIENT_IDENTIFIER = "clientIdentifier";
    private static final String KEY_AUTH_REQUEST_TOKEN = "authRequestToken";
    private static final String KEY_SECURITY_TOKEN = "securityToken";
    private static final String KEY_SIMPLE_AUTH_CALLBACK = "simpleAuthCallBack";

    /**
     * Each of these schemes is registered as an action on the web dialog in showSecurityWeb, and
     * each has its own handler there.
     */
    private static final String SCHEME_NEXON_OTP_AUTHENTICATION_SUCCESS = "nexonotp://success"; // 인증 성공 진입 딥링크
    private static final String SCHEME_NEXON_OTP_AUTHENTICATION_FAILED = "nexonotp://failure"; // 인증 실패 진입 딥링크
    private static final String SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_TOKEN = "registereddevice://generate"; // 단말 등록 token
    private static final String SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_SUCCESS = "registereddevice://complete"; // 단말 등록 성공 딥링크
    private static final String SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_FAILED = "registereddevice://failure"; // 단말 등록 실패 진입 딥링크
    /**
     * Text reused for most failures, including every error built by OtpError.
     */
    private static final String ERROR_TEXT_COMMON = "OTP authentication failed";

    /**
     * Unlike the custom schemes, this is an https address; its handler opens it in an external
     * viewer instead of handling it inside the dialog.
     */
    private static final String SCHEME_SERIAL_CODE_CHANGE = "https://security.example/otp/serialcodechange.aspx"; // 시리얼코드 변경 스킴
    private static final String SCHEME_NEXONPLAY_EXECUTION_SCHEME = "nexonotp://opennexonplay";

    /**
     * Guards the handoff of the caller's listener and the dialog field between the dispatch
     * helpers, dismissSecurityWebDialog and the dialog's close listener.
     */
    private final Object lock = new Object();
    /**
     * Non-null only while a caller waits for a result. Whichever dispatch helper runs first takes
     * it and sets it to null, so later results are dropped; while it is set, a second
     * authenticateWithOtp call is refused.
     */
    private NXPProviderAuthenticationListener authenticateWithOtpListener;
    /**
     * The dialog currently shown. It is set in showSecurityWeb and nulled by
     * dismissSecurityWebDialog or by the close listener, which compares identity against it.
     */
    private NXPWebDialog otpWebDialog;
    /**
     * Lets only the first success scheme in a dialog produce a result. It is reset by
     * clearLogicFlag and again before a re-query that follows a token-less success.
     */
    private boolean isCalledSuccessScheme = false;
    /**
     * Set when the user closes the dialog, so that the next security-state result becomes a cancel
     * unless authentication already completed.
     */
    private boolean pendingUserCancelHandle = false;

    @Override
    public void authenticateWithOtp(final Activity activity, @Nullable final NXPProviderAuthenticationInfo providerAuthenticationInfo, @NonNull NXPProviderAuthenticationListener listener) {
        // A concurrent call fails on its own listener and leaves the stored listener and the
        // running flow untouched.
        if (authenticateWithOtpListener != null) {
            listener.onFailure(new NXPAuthError(NXToyErrorCode.ALREADY_RUNNING_IN_ANOTHER_PROCESS.getCode(), "", ""));
            return;
        }
        authenticateWithOtpListener = listener;
        // Both flags may still hold values from an earlier run, so they start fresh for each new
        // caller.
        clearLogicFlag();

        // OTP 사용여부 확인
        if (!NXPService.getInstance().useNexonOTP()) {
            // OTP를 사용하지 않을 경우, OTP 처리가 필요없으므로 성공처리
            if (providerAuthenticationInfo == null) {
                // With OTP off there is nothing to check. The given info goes back unchanged, and
                // when there is no info (the auto sign-in case) there is nothing to return, so the
                // call fails.
                dispatchFailedResult(NXToyErrorCode.NEXON_OTP_INTERNAL_ERROR.getCode(), ERROR_TEXT_COMMON, "");
            } else {
                dispatchSuccessResult(providerAuthenticationInfo);
            }
            return;
        }
        // The same identifier is reused for every re-query in this run, for the page header, and
        // for the registration and validation requests.
        final String authIdentifier = NXPIdentifierUtil.generateOtpAuthIdentifier();
        authenticateOtp(activity, authIdentifier, providerAuthenticationInfo);
    }

    /**
     * Queries the security state and branches on it. It may call itself again from the web
     * listener, after a user close or after a token-less success, always with the same identifier
     * and info.
     */
    private void authenticateOtp(final Activity activity, final String authIdentifier, @Nullable final NXPProviderAuthenticationInfo providerAuthenticationInfo) {
        // Set just before each query and taken with getAndSet(null) when a success info is built,
        // so each query's login type is used once.
        final AtomicReference<Integer> providerType = new AtomicReference<>();
        NPListener userSecurityInfoListener = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // 계정이 휴면상태
                if (result.errorCode == NXToyErrorCode.INACTIVE_ACCOUNT.getCode()) {
                    // This overload receives the whole result so the failure can carry the
                    // inactive account's details.
                    dispatchFailedResult(result, providerAuthenticationInfo);
                    return;
                }
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    dispatchFailedResult(result.errorCode, result.errorText, "");
                    return;
                }
                NXToyGetUserSecurityInfoResult userSecurityInfoResult = (NXToyGetUserSecurityInfoResult) result;
                int securityState = userSecurityInfoResult.result.securityState;

                // 사용자 취소 후 재조회 시 인증이 완료되지 않았으면 취소로 처리
                if (pendingUserCancelHandle && securityState != 3) {
                    pendingUserCancelHandle = false;
                    String cancelErrorText = NXToyLocaleManager.getInstance(activity.getApplicationContext()).getString(R.string.npres_logincancel);
                    dispatchFailedResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), cancelErrorText, "");
                    return;
                }
                // State 0 returns the raw securityId as the identifier with a null member serial,
                // without decoding it.
                if (securityState == 0) {
                    String securityId = userSecurityInfoResult.result.securityId;
                    dispatchSuccessResult(new NXPKrpcProviderAuthenticationInfo(providerType.getAndSet(null), providerAuthenticationInfo, securityId, null));
                    return;
                }
                // Other states carry Base64 text of the form member serial, bar, token: "123|tok"
                // gives memberSN 123 and authRequestToken "tok". The bar is bracketed because
                // split takes a regex, and a bare | would mean alternation.
                String[] splitValues = NXStringUtil.base64DecodeStr(userSecurityInfoResult.result.securityId).split("[|]");
                final String authRequestToken = splitValues[1];
                final Long memberSN = Long.parseLong(splitValues[0]);
                // State 3 succeeds without the web dialog and uses the decoded token as the client
                // identifier.
                if (securityState == 3) {
                    String clientIdentifier = authRequestToken;
                    dispatchSuccessResult(new NXPKrpcProviderAuthenticationInfo(providerType.getAndSet(null), providerAuthenticationInfo, clientIdentifier, memberSN));
                    return;
                }
                // Every remaining state needs the user to act in the web page, and each outcome of
                // that page arrives in the listener below.
                showSecurityWeb(activity, authRequestToken, authIdentifier, memberSN, new NPAuthListener() {
                    @Override
                    public void onResult(int resultCode, String errorText, Bundle bundle) {
                        // A user close does not end the flow directly. The flag is set and the
                        // state is queried again, so the next result decides between cancel and
                        // success.
                        if (resultCode == NXToyErrorCode.LOGIN_USER_CANCELED.getCode()) {
                            pendingUserCancelHandle = true;
                            authenticateOtp(activity, authIdentifier, providerAuthenticationInfo);
                            return;
                        }
                        if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                            dispatchFailedResult(resultCode, errorText, "");
                            return;
                        }
                        // A success result must carry a Bundle; without one the flow fails as an
                        // internal error.
                        if (bundle == null) {
                            dispatchFailedResult(NXToyErrorCode.NEXON_OTP_INTERNAL_ERROR.getCode(), ERROR_TEXT_COMMON, "");
                            return;
                        }
                        String securityToken = bundle.getString(KEY_SECURITY_TOKEN, "");
                        // A success with an empty token, such as the empty Bundle sent by the
                        // registration-complete scheme, leads to a new query. The flag is cleared
                        // first so a success scheme can fire in the next dialog.
                        if (NXStringUtil.isNullOrEmpty(securityToken)) {
                            isCalledSuccessScheme = false;
                            authenticateOtp(activity, authIdentifier, providerAuthenticationInfo);
                            return;
                        }
                        dispatchSuccessResult(new NXPKrpcProviderAuthenticationInfo(providerType.getAndSet(null), providerAuthenticationInfo, securityToken, memberSN));
                    }
                });
            }
        };
        // 자동 로그인일때 호출
        if (providerAuthenticationInfo == null) {
            // Auto sign-in: the login type and member serial come from the stored OTP session.
            NXToySession otpUserSession = NXToySessionManager.getInstance().getOtpUserSession();
            providerType.set(otpUserSession.getType());
            NXToyAuthManager.getInstance().getUserSecurityInfo(activity, authIdentifier, otpUserSession.getMemberSNForAutoSignIn(), userSecurityInfoListener);
        }
        // 팝업 로그인일때 호출
        else {
            // Popup sign-in: the login type comes from the given info, which is passed to the
            // query as well.
            providerType.set(providerAuthenticationInfo.getLoginType());
            NXToyAuthManager.getInstance().getUserSecurityInfo(activity, providerAuthenticationInfo, authIdentifier, userSecurityInfoListener);
        }
    }

    /**
     * Builds the security page and registers a handler for each scheme, then shows the page in a
     * dialog. Every outcome goes to authListener, and most handlers also close the dialog.
     */
    private void showSecurityWeb(final Activity activity, String authRequestToken, final String authIdentifier, final long memberSN, final NPAuthListener authListener) {

        Map<String, String> headerString = new HashMap<>();
        headerString.put(KEY_AUTH_REQUEST_TOKEN, authRequestToken);
        headerString.put(KEY_CLIENT_IDENTIFIER, authIdentifier);
        headerString.put(KEY_SIMPLE_AUTH_CALLBACK, activity.getPackageName());
        // The host can be overridden through the system property, and the service id fills the
        // gameCode placeholder.
        String webUrl = String.format(System.getProperty("npaccount.nexonotp.host", "https://security.example") + "/auth/otp/toy?reqType=8&gameCode=%s", NXPApplicationConfigManager.getInstance().getServiceId());

        NXPWebInfo webInfo = new NXPWebInfo(webUrl);
        webInfo.setHeaders(headerString);
        webInfo.setTitleBar(false);
        webInfo.setCompletionUrl("https://security.example/registered/device/mobile/regist/complete");

        webInfo.addSchemeAction(SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_TOKEN, new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String schemeUrl, String queryString) {
                // Device-registration token handler. It posts the registration request, and the
                // result of that request is only logged: this handler neither reports to
                // authListener nor closes the dialog.
                Map<String, String> queryMap = NXStringUtil.parseQueryString(queryString);
                String registrationToken = queryMap.get("token");

                if (NXStringUtil.isNullOrEmpty(registrationToken)) {
                    ToyLog.e("[registerDeviceTokenScheme] registrationToken is null or empty");
                    authListener.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(), ERROR_TEXT_COMMON, new Bundle());
                    dismissSecurityWebDialog();
                    return;
                }
                String otpDeviceIdentifier = NXPIdentifierUtil.getOtpDeviceIdentifier(activity);
                // Takes the fourth colon-separated field of the device identifier, for example "d"
                // from "a:b:c:d".
                String nexonSerialCode = otpDeviceIdentifier.split(":")[3];
                NXPRegisterMobileDeviceWithNexonOTP request = new NXPRegisterMobileDeviceWithNexonOTP(memberSN, registrationToken, otpDeviceIdentifier, authIdentifier, nexonSerialCode);
                NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        ToyLog.d(String.format("registerMobileDeviceForNexonOtpWithMemberSN result : %s", result.toString()));
                    }
                });
            }
        });
        webInfo.addSchemeAction(SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_SUCCESS, new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String actionUrl, String queryString) {
                // Repeated firings of this scheme are ignored once a success has been handled in
                // this dialog.
                if (isCalledSuccessScheme) {
                    return;
                }
                isCalledSuccessScheme = true;
                // The empty Bundle reaches the token check in authenticateOtp's listener, which
                // then queries the state again.
                authListener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", new Bundle());
                dismissSecurityWebDialog();
            }
        });
        webInfo.addSchemeAction(SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_FAILED, new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String schemeUrl, String queryString) {
                // The failure code is mapped through OtpError. For example, "code=11" becomes the
                // exceed-available-device error, and an empty code becomes a scheme parsing
                // failure.
                Map<String, String> queryMap = NXStringUtil.parseQueryString(queryString);
                String errorCode = queryMap.get("code");
                if (NXStringUtil.isNullOrEmpty(errorCode)) {
                    ToyLog.e("[registerdDeviceFailureScheme] failure code is null or empty");
                    authListener.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(), ERROR_TEXT_COMMON, new Bundle());
                    dismissSecurityWebDialog();
                } else {
                    try {
                        // Text that is not a number, such as "abc", throws here and is reported as
                        // a scheme parsing failure.
                        int errorCodeNumber = Integer.parseInt(errorCode);
                        OtpError otpError = new OtpError(errorCodeNumber);
                        authListener.onResult(otpError.getErrorCode(), otpError.getErrorText(), new Bundle());

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        ToyLog.e(String.format("[registerdDeviceFailureScheme] error code parsing failed, queryString : %s", errorCode));
                        authListener.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(), ERROR_TEXT_COMMON, new Bundle());
                    }
                    // The dialog closes whether the code parsed or not.
                    dismissSecurityWebDialog();
                }
            }
        });

        webInfo.addSchemeAction(SCHEME_NEXON_OTP_AUTHENTICATION_SUCCESS, new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String schemeUrl, String queryString) {
                if (isCalledSuccessScheme) {
                    return;
                }
                // The flag is set before the token check, so a later success scheme in this dialog
                // is ignored even if this one fails.
                isCalledSuccessScheme = true;
                Map<String, String> queryMap = NXStringUtil.parseQueryString(queryString);
                final String completeAuthToken = queryMap.get("token");
                if (NXStringUtil.isNullOrEmpty(completeAuthToken)) {
                    ToyLog.e("[otpAuthCompletionScheme] complete auth token is null or empty");
                    authListener.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(), ERROR_TEXT_COMMON, new Bundle());
                    dismissSecurityWebDialog();
                    return;
                }
                // The dialog stays open until validateSecurityInfo completes, and it closes the
                // dialog on both of its outcomes.
                validateSecurityInfo(completeAuthToken, authIdentifier, memberSN, authListener);
            }
        });

        webInfo.addSchemeAction(SCHEME_NEXON_OTP_AUTHENTICATION_FAILED, new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String schemeUrl, String queryString) {
                // Same mapping as the registration failure handler: an empty code is a parsing
                // failure, a numeric code goes through OtpError, and the dialog closes.
                Map<String, String> queryMap = NXStringUtil.parseQueryString(queryString);
                String errorCode = queryMap.get("code");
                if (NXStringUtil.isNullOrEmpty(errorCode)) {
                    authListener.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(), ERROR_TEXT_COMMON, new Bundle());
                    dismissSecurityWebDialog();
                } else {
                    try {
                        int errorCodeNumber = Integer.parseInt(errorCode);
                        OtpError otpError = new OtpError(errorCodeNumber);
                        authListener.onResult(otpError.getErrorCode(), otpError.getErrorText(), new Bundle());

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        ToyLog.e(String.format("[otpAuthFailureScheme] registrationToken parsing failed, queryString : %s", errorCode));
                        authListener.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(), ERROR_TEXT_COMMON, new Bundle());
                    }
                    dismissSecurityWebDialog();
                }
            }
        });

        webInfo.addSchemeAction(SCHEME_NEXONPLAY_EXECUTION_SCHEME, new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String schemeUrl, String queryString) {
                Map<String, String> queryMap = NXStringUtil.parseQueryString(queryString);
                // The redirect URL to open comes from the query string. Without it the flow fails
                // and the dialog closes.
                String redirectUrl = queryMap.get("redirect");
                if (NXStringUtil.isNullOrEmpty(redirectUrl)) {
                    authListener.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(), ERROR_TEXT_COMMON, new Bundle());
                    dismissSecurityWebDialog();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // The page is paused before the other activity starts. When no activity can
                    // handle the URL, the page is resumed and told that opening failed, and the
                    // dialog stays open.
                    otpWebDialog.evaluateJavascript("javascript:pause()");
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    otpWebDialog.evaluateJavascript("javascript:resume()");
                    otpWebDialog.evaluateJavascript("javascript:failNexonPlayOpen()");
                }
            }
        });


        webInfo.addSchemeAction(SCHEME_SERIAL_CODE_CHANGE, new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String s, String extension) {
                // The scheme URL itself is opened externally, then the flow ends with the
                // serial-code-changed error and the dialog closes.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                authListener.onResult(NXToyErrorCode.NEXON_OTP_SERIAL_CODE_CHANGED.getCode(), ERROR_TEXT_COMMON, new Bundle());
                dismissSecurityWebDialog();
            }
        });

        final NXPWebDialog webDialog = NXPWebDialog.newInstance(activity, webInfo);
        // Stored before the close listener is set, so the identity check below can tell this
        // dialog apart from a later one.
        otpWebDialog = webDialog;
        // Closing the dialog counts as a user cancel only while a caller still waits; once a
        // result has been dispatched the listener field is null and the close is ignored, as is
        // a close made by dismissSecurityWebDialog.
        otpWebDialog.setCloseListener(new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult closeResult) {
                synchronized (lock) {
                    // Closes from a dialog that is no longer current are ignored.
                    // dismissSecurityWebDialog nulls the field before dismissing, so its own close
                    // never reaches the cancel below.
                    if (otpWebDialog != webDialog) {
                        return;
                    }
                    NXPProcessLifecycleCallbackManager.getInstance().removeProcessLifecycleObserver(processLifecycleObserver);
                    otpWebDialog = null;
                    if (authenticateWithOtpListener != null) {
                        // The cancel goes to authListener, which sets the pending-cancel flag and
                        // queries again rather than failing at once.
                        authListener.onResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), ERROR_TEXT_COMMON, new Bundle());
                    }
                }
            }
        });
        // Added each time a dialog is shown and removed on dismiss or close, so the page only
        // hears lifecycle changes while it is shown.
        NXPProcessLifecycleCallbackManager.getInstance().addProcessLifecycleObserver(processLifecycleObserver);
        otpWebDialog.showDialog(activity, NXPWebDialog.class.getSimpleName());
    }

    /**
     * Forwards process resume and pause to the page as the resume() and pause() script calls.
     */
    private final NXPProcessLifecycleObserver processLifecycleObserver = new NXPProcessLifecycleObserver() {
        @Override
        public void onResume() {
            otpWebDialog.evaluateJavascript("javascript:resume()");
        }

        @Override
        public void onPause() {
            otpWebDialog.evaluateJavascript("javascript:pause()");
        }
    };

    /**
     * Exchanges the completion token for a security token. On success the token goes into a Bundle
     * under KEY_SECURITY_TOKEN; on failure the server's errorDetail becomes the error text. The
     * dialog closes in both cases.
     */
    private void validateSecurityInfo(String completeAuthToken, String authIdentifier, long memberSN, final NPAuthListener authListener) {
        NXPValidateSecurityInfoWithNexonOtpRequest request = new NXPValidateSecurityInfoWithNexonOtpRequest(memberSN, authIdentifier, completeAuthToken);

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    authListener.onResult(result.errorCode, result.errorDetail, new Bundle());
                    dismissSecurityWebDialog();
                } else {
                    NXPValidateNexonOtpSecurityInfoResult validateSecurityInfoResult = (NXPValidateNexonOtpSecurityInfoResult) result;
                    String toySecurityToken = validateSecurityInfoResult.result.toySecurityToken;
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_SECURITY_TOKEN, toySecurityToken);
                    authListener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
                    dismissSecurityWebDialog();
                }
            }
        });
    }

    /**
     * Called once at the start of each authenticateWithOtp call.
     */
    private void clearLogicFlag() {
        pendingUserCancelHandle = false;
        isCalledSuccessScheme = false;
    }

    /**
     * The observer is removed even when no dialog is shown. The field is nulled before dismiss, so
     * the close listener's identity check returns early and no cancel is reported.
     */
    private void dismissSecurityWebDialog() {
        synchronized (lock) {
            NXPProcessLifecycleCallbackManager.getInstance().removeProcessLifecycleObserver(processLifecycleObserver);
            if (otpWebDialog == null) {
                return;
            }
            NXPWebDialog webDialog = otpWebDialog;
            otpWebDialog = null;
            webDialog.dismiss();
        }
    }

    /**
     * Reading and clearing the listener under the lock makes the first dispatch the only one the
     * caller hears, and the same holds for both failure helpers.
     */
    private void dispatchSuccessResult(@NonNull NXPProviderAuthenticationInfo providerAuthenticationInfo) {
        synchronized (lock) {
            NXPProviderAuthenticationListener forwardListener = authenticateWithOtpListener;
            if (forwardListener == null) {
                return;
            }
            authenticateWithOtpListener = null;
            forwardListener.onSuccess(providerAuthenticationInfo);
        }
    }

    /**
     * Only an inactive-account security-info result carries the account fields. Any other result
     * handed to this overload becomes an internal logic error with empty text.
     */
    private void dispatchFailedResult(@NonNull NXToyResult result, @NonNull NXPProviderAuthenticationInfo providerAuthenticationInfo) {
        synchronized (lock) {
            NXPProviderAuthenticationListener forwardListener = authenticateWithOtpListener;
            if (forwardListener == null) {
                return;
            }
            authenticateWithOtpListener = null;
            // 계정이 휴면상태
            if (result.errorCode == NXToyErrorCode.INACTIVE_ACCOUNT.getCode() && result instanceof NXToyGetUserSecurityInfoResult) {
                NXToyGetUserSecurityInfoResult userSecurityInfoResult = (NXToyGetUserSecurityInfoResult) result;
                forwardListener.onFailure(new NXPAuthError(userSecurityInfoResult.errorCode, userSecurityInfoResult.errorText, userSecurityInfoResult.errorDetail, providerAuthenticationInfo, userSecurityInfoResult.result.guid, userSecurityInfoResult.result.memberId, userSecurityInfoResult.result.memberType));
            } else {
                forwardListener.onFailure(new NXPAuthError(NXToyErrorCode.TOY_SDK_INTERNAL_LOGIC_ERROR.getCode(), "", ""));
            }

        }
    }

    private void dispatchFailedResult(int errorCode, @NonNull String errorText, @NonNull String errorDetail) {
        synchronized (lock) {
            NXPProviderAuthenticationListener forwardListener = authenticateWithOtpListener;
            if (forwardListener == null) {
                return;
            }
            authenticateWithOtpListener = null;
            // Used for every failure with a plain code and text, including cancels and mapped OTP
            // errors.
            forwardListener.onFailure(new NXPAuthError(errorCode, errorText, errorDetail));
        }
    }

    /**
     * Turns a numeric failure code from a page scheme into an SDK error code. The text is always
     * ERROR_TEXT_COMMON, whatever the code.
     */
    private static class OtpError {
        public int getErrorCode() {
            return errorCode;
        }

        private int errorCode;

        public String getErrorText() {
            return ERROR_TEXT_COMMON;
        }

        public OtpError(int errorCode) {
            wrappingToyErrorFromOtpError(errorCode);
        }

        /**
         * Each known code maps to one SDK code; any unlisted value, such as 5, falls to the
         * internal-error code in the default branch.
         */
        private void wrappingToyErrorFromOtpError(int errorCode) {
            switch (errorCode) {
                case -999: // 정의 되지 않은 에러
                    this.errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_UNKNOWN.getCode();
                    break;
                case 1: // 토큰 만료
                    this.errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_AUTH_TOKEN_TIMEOUT.getCode();
                    break;
                case 2:
                    this.errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_REGISTRATION_TIMEOUT.getCode();
                    break;
                case 11: // 단말 허용 대수 초과
                    this.errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_EXCEED_AVAILABLE_DEVICE.getCode();
                    break;
                case 21: // 토큰 복호화 실패
                    this.errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_AUTH_TOKEN_DECRYPTION_FAILED.getCode();
                    break;
                case 22: // One Time Page Token 복호화 실패
                    this.errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_PAGE_TOKEN_DECRYPTION_FAILED.getCode();
                    break;
                case 31: // AuthIdentifier 불일치
                    this.errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_AUTH_IDENTIFIER_MISMATCH.getCode();
                    break;
                case 32:
                    this.errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_GAME_CODE_MISMATCH.getCode();
                    break;
                case 41: // 이미 등록된 단말
                    this.errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_ALREADY_REGISTERED_DEVICE.getCode();
                    break;
                case 1000: // 입력값초과
                    this.errorCode = NXToyErrorCode.NEXON_OTP_INPUT_EXCEED.getCode();
                    break;
                case 1100:  //시간초과
                    this.errorCode = NXToyErrorCode.NEXON_OTP_EXCEED_THE_PERIOD.getCode();
                    break;
                case 4000:  //단말 Request Token 복호화 실패
                    this.errorCode = NXToyErrorCode.NEXON_OTP_REQUEST_TOKEN_DECRYPT_FAILED.getCode();
                    break;
                case 4001: // 단말 Completion Token 복호화 실패
                    this.errorCode = NXToyErrorCode.NEXON_OTP_COMPLETION_TOKEN_DECRYPT_FAILED.getCode();
                    break;
                case 9999:
                    this.errorCode = NXToyErrorCode.NEXON_OTP_UNKNOWN.getCode();
                    break;
                case 3000: // 시리얼코드 변경됨
                    this.errorCode = NXToyErrorCode.NEXON_OTP_SERIAL_CODE_CHANGED.getCode();
                    break;
                case 3001: // 시리얼 사용중
                    this.errorCode = NXToyErrorCode.NEXON_OTP_SERIAL_CODE_ALREADY_USING.getCode();
                    break;
                case 3002:
                    this.errorCode = NXToyErrorCode.NEXON_OTP_UNDER_MAINTENANCE.getCode();
                    break;
                case 3003:
                    this.errorCode = NXToyErrorCode.NEXON_OTP_SERIAL_NUMBER_NOT_FOUND.getCode();
                    break;
                default:
                    this.errorCode = NXToyErrorCode.NEXON_OTP_INTERNAL_ERROR.getCode();
                    break;
            }
        }
    }
}
