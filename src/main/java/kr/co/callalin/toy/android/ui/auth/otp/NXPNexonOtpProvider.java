/*
 * Runs a one-shot OTP check for a login: it asks the auth manager for the user's security state,
 * finishes at once when that state allows it, and otherwise shows a full-screen web dialog whose
 * scheme callbacks report device registration, OTP success or OTP failure. The caller's listener
 * is kept in a field and taken under the shared lock by whichever dispatch method runs first, so
 * at most one result reaches it and a new run can start only after that. User closes and finished
 * registrations loop back into a fresh security-info query, steered by two flags that are reset at
 * the start of each run. The dialog field is cleared under the same lock by both the close
 * listener and the dismiss helper, which lets the close callback tell a scheme-driven dismissal
 * from a user close.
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

/**
 * OTP 인증을 지원하는 Provider.
 */
public class NXPNexonOtpProvider implements OtpProvider {
    /**
     * Message used for most failures raised in this class, including every OtpError, so callers
     * must tell failures apart by error code rather than by text.
     */
    private static final String ERROR_TEXT_COMMON = "OTP authentication failed";

    // OTP Web 과 연동을 위해 지원하는 Scheme 목록.
    private static final String SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_TOKEN = "registereddevice://generate";
    /**
     * Both success-type schemes share the isCalledSuccessScheme guard, so only the first of them
     * on a page is acted on.
     */
    private static final String SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_SUCCESS = "registereddevice://complete";
    private static final String SCHEME_NEXON_OTP_AUTHENTICATION_SUCCESS = "nexonotp://success";
    private static final String SCHEME_NEXON_OTP_AUTHENTICATION_FAILED = "nexonotp://failure";
    private static final String SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_FAILED = "registereddevice://failure";
    private static final String SCHEME_NEXONPLAY_EXECUTION_SCHEME = "nexonotp://opennexonplay";
    /**
     * Unlike the custom schemes above this is a web address; the dialog matches it as a scheme
     * action and its handler opens it outside the app.
     */
    private static final String SCHEME_SERIAL_CODE_CHANGE = "https://security.auth-service.example/otp/serialcodechange.aspx";

    // OTP Provider Web request header key
    // simpleAuthCallBack : 앱 패키지값을 전달함.
    private static final String KEY_AUTH_REQUEST_TOKEN = "authRequestToken";
    private static final String KEY_CLIENT_IDENTIFIER = "clientIdentifier";
    /**
     * Besides being a header-style key, this is also the Bundle key through which
     * validateSecurityInfo hands the final token to the web result handler.
     */
    private static final String KEY_SECURITY_TOKEN = "securityToken";
    private static final String KEY_SIMPLE_AUTH_CALLBACK = "simpleAuthCallBack";

    /**
     * Non-null exactly while a run is in progress; authenticateWithOtp rejects new calls while it
     * is set, the dispatch methods null it before notifying, and the close listener reports a
     * cancel only while it is still set.
     */
    private NXPProviderAuthenticationListener authenticateWithOtpListener;

    /**
     * Dialog of the current run, or null; set in showSecurityWeb and cleared under lock by the
     * close listener or dismissSecurityWebDialog, and compared by identity in the close listener.
     */
    private NXPWebDialog otpWebDialog;

    /**
     * Guards the listener and dialog fields across the dispatch, dismiss and close paths, which
     * are entered from separate web and request callbacks.
     */
    private final Object lock = new Object();

    /**
     * success 스킴이 이미 처리되었는지 여부. 중복 호출 시 무시함.
     */
    private boolean isCalledSuccessScheme = false;

    /**
     * 유저가 웹을 닫은 뒤 보안 정보를 다시 조회하는 중인지 여부. 미등록 상태라면 취소로 처리함.
     */
    private boolean pendingUserCancelHandle = false;

    /**
     * 프로세스 상태 변화에 따라 웹의 pause/resume 스크립트를 호출함.
     */
    private final NXPProcessLifecycleObserver processLifecycleObserver = new NXPProcessLifecycleObserver() {
        @Override
        public void onResume() {
            // The observer is registered just before the dialog is shown and removed when it is
            // dismissed or closed, so these calls target the current run's page.
            otpWebDialog.evaluateJavascript("javascript:resume()");
        }

        @Override
        public void onPause() {
            otpWebDialog.evaluateJavascript("javascript:pause()");
        }
    };

    @Override
    public void authenticateWithOtp(Activity activity, @Nullable final NXPProviderAuthenticationInfo providerAuthenticationInfo, @NonNull final NXPProviderAuthenticationListener authenticateWithOtpListener) {
        // A second call while one is running fails only on the new listener; the running flow and
        // its stored listener are left untouched.
        if (this.authenticateWithOtpListener != null) {
            authenticateWithOtpListener.onFailure(new NXPAuthError(NXToyErrorCode.ALREADY_RUNNING_IN_ANOTHER_PROCESS.getCode(), "", ""));
            return;
        }

        this.authenticateWithOtpListener = authenticateWithOtpListener;

        // Flags are reset after the busy check, so a rejected call cannot disturb a run already in
        // progress.
        clearLogicFlag();

        // With OTP turned off for the service the given login info is passed straight back as the
        // result with no web step; without info there is nothing to return, so the run fails with
        // the internal OTP error code.
        if (!NXPService.getInstance().useNexonOTP()) {
            if (providerAuthenticationInfo == null) {
                dispatchFailedResult(NXToyErrorCode.NEXON_OTP_INTERNAL_ERROR.getCode(), ERROR_TEXT_COMMON);
                return;
            }

            dispatchSuccessResult(providerAuthenticationInfo);
            return;
        }

        // One auth identifier is generated per run and reused by every re-query, header and
        // request of that run, including retries after a cancel or registration.
        authenticateOtp(activity, NXPIdentifierUtil.generateOtpAuthIdentifier(), providerAuthenticationInfo);
    }

    /**
     * OTP 인증과정을 실행합니다. OTP 인증은 크게 2가지의 단계 (Authentication(OTP 입력/검증) and Device registration(OTP QR 코드))를 거치며,
     * 필요에 따라 OTP 입력이 여러번 될 수 있습니다
     *
     * @param activity                   Intent 실행 및 웹 표시를 위한 Activity
     * @param authIdentifier             OTP 서버 통신에 필요한 요청값
     * @param providerAuthenticationInfo 로그인 정보. null 이면 현재 OTP 유저 세션을 사용함.
     */
    private void authenticateOtp(Activity activity, String authIdentifier, @Nullable final NXPProviderAuthenticationInfo providerAuthenticationInfo) {
        // Holds the login type captured just before the query; each success path takes it with
        // getAndSet(null), and every re-run creates a fresh reference with a new value.
        AtomicReference<Integer> providerType = new AtomicReference<>();

        NPListener changeSecurityListener = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // Any query error ends the run with the server's own code and text.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    dispatchFailedResult(result.errorCode, result.errorText);
                    return;
                }

                NXToyGetUserSecurityInfoResult getUserSecurityInfoResult = (NXToyGetUserSecurityInfoResult) result;

                int securityStateType = getUserSecurityInfoResult.result.securityState;
                // Trace of a user close: the close listener reports LOGIN_USER_CANCELED, the
                // handler below raises this flag and queries again; if the new state is 3 the else
                // branch succeeds, any other state ends the run as a cancel with the localized
                // message.
                if (pendingUserCancelHandle && securityStateType != 3) {
                    // 유저가 웹을 닫았고 기기 등록이 완료되지 않은 상태 -> 취소처리.
                    pendingUserCancelHandle = false;

                    String loginCancelMessage = NXToyLocaleManager.getInstance(activity.getApplicationContext()).getString(R.string.npres_logincancel);
                    dispatchFailedResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), loginCancelMessage);
                } else {
                    // State 0 uses securityId as the token as it stands, with no memberSN and no
                    // decoding.
                    if (securityStateType == 0) {
                        String securityToken = getUserSecurityInfoResult.result.securityId;
                        dispatchSuccessResult(new NXPKrpcProviderAuthenticationInfo(providerType.getAndSet(null), providerAuthenticationInfo, securityToken, null));
                        return;
                    }

                    // Other states carry securityId as base64 text split on '|'; for example a
                    // decoded "42|abc" gives memberSN 42 and request token "abc". The code needs
                    // at least two parts and a numeric first part.
                    String[] decryptedSecurityToken = NXStringUtil.base64DecodeStr(getUserSecurityInfoResult.result.securityId).split("[|]");
                    String requestToken = decryptedSecurityToken[1];
                    Long memberSN = Long.parseLong(decryptedSecurityToken[0]);

                    // State 3 skips the web and succeeds with the decoded request token and
                    // memberSN.
                    if (securityStateType == 3) {
                        //유저가 authIdentifier의 device로 register 되어있음. 성공처리
                        dispatchSuccessResult(new NXPKrpcProviderAuthenticationInfo(providerType.getAndSet(null), providerAuthenticationInfo, requestToken, memberSN));
                        return;
                    }

                    // show web
                    showSecurityWeb(activity, requestToken, authIdentifier, memberSN, new NPAuthListener() {
                        @Override
                        public void onResult(int errorCode, String errorMessage, Bundle bundle) {
                            // A LOGIN_USER_CANCELED code is not final here: the flag is raised and
                            // the security state is queried again with the same identifier.
                            if (errorCode == NXToyErrorCode.LOGIN_USER_CANCELED.getCode()) {
                                pendingUserCancelHandle = true;
                                authenticateOtp(activity, authIdentifier, providerAuthenticationInfo);
                            } else {
                                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                    dispatchFailedResult(errorCode, errorMessage);
                                    return;
                                }

                                if (bundle == null) {
                                    dispatchFailedResult(NXToyErrorCode.NEXON_OTP_INTERNAL_ERROR.getCode(), ERROR_TEXT_COMMON);
                                    return;
                                }

                                String securityToken = bundle.getString(KEY_SECURITY_TOKEN, "");
                                // An empty token is what the registration-complete scheme sends,
                                // since it passes an empty Bundle, so the run re-queries the
                                // security state; the success guard is reset so the next page can
                                // report success again.
                                if (NXStringUtil.isNullOrEmpty(securityToken)) {
                                    // 토큰이 없으면 2차인증 재시도 진행.
                                    isCalledSuccessScheme = false;
                                    authenticateOtp(activity, authIdentifier, providerAuthenticationInfo);
                                    return;
                                }

                                // Final success after OTP validation carries the token returned by
                                // validateSecurityInfo and the memberSN decoded above.
                                dispatchSuccessResult(new NXPKrpcProviderAuthenticationInfo(providerType.getAndSet(null), providerAuthenticationInfo, securityToken, memberSN));
                            }
                        }
                    });
                }
            }
        };

        // Without login info the query uses the stored OTP user session's type and auto-sign-in
        // memberSN; with info it uses that info's login type and passes the info itself.
        if (providerAuthenticationInfo == null) {
            // 현재 OTP 유저 세션의 memberSN 으로 보안 정보를 조회함.
            NXToySession otpUserSession = NXToySessionManager.getInstance().getOtpUserSession();
            providerType.set(otpUserSession.getType());

            NXToyAuthManager.getInstance().getUserSecurityInfo(activity, authIdentifier, otpUserSession.getMemberSNForAutoSignIn(), changeSecurityListener);
        } else {
            providerType.set(providerAuthenticationInfo.getLoginType());

            NXToyAuthManager.getInstance().getUserSecurityInfo(activity, providerAuthenticationInfo, authIdentifier, changeSecurityListener);
        }
    }

    /**
     * 웹을 통해 device 등록, OTP 값을 입력받는 화면을 Display 함
     *
     * @param activity                   Intent 실행 및 웹 표시를 위한 Activity
     * @param requestToken               보안 인증에 필요한 토큰값
     * @param authIdentifier             OTP 서버 통신에 필요한 요청값
     * @param memberSN                   유저의 memberSN, OTP 서버 통신에 필요한 값
     * @param authenticationResultHander 보안 인증 요청 결과를 전달할 콜백
     */
    private void showSecurityWeb(final Activity activity, String requestToken, final String authIdentifier, final long memberSN, final NPAuthListener authenticationResultHander) {
        Map<String, String> header = new HashMap<>();
        // The page receives the request token, the run's auth identifier and, under
        // simpleAuthCallBack, this activity's package name.
        header.put(KEY_AUTH_REQUEST_TOKEN, requestToken);
        header.put(KEY_CLIENT_IDENTIFIER, authIdentifier);
        header.put(KEY_SIMPLE_AUTH_CALLBACK, activity.getPackageName());

        // The service id from the app config fills the gameCode query parameter.
        String simpleAuthUrl = String.format("https://security.auth-service.example/auth/otp/toy?reqType=8&gameCode=%s", NXPApplicationConfigManager.getInstance().getServiceId());

        NXPWebInfo nxpWebInfo = new NXPWebInfo(simpleAuthUrl);
        nxpWebInfo.setHeaders(header);
        nxpWebInfo.setFullScreen(true);
        nxpWebInfo.setCompletionUrl("https://security.auth-service.example/registered/device/mobile/regist/complete");

        // 기기등록 요청
        nxpWebInfo.addSchemeAction(SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_TOKEN, new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String queryString) {
                // A missing token reports a parsing failure and closes the dialog through
                // dismissSecurityWebDialog, which keeps the close listener from adding a cancel.
                Map<String, String> queries = NXStringUtil.parseQueryString(queryString);

                String registrationToken = queries.get("token");
                if (NXStringUtil.isNullOrEmpty(registrationToken)) {
                    ToyLog.e("[registerDeviceTokenScheme] registrationToken is null or empty");
                    authenticationResultHander.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(), ERROR_TEXT_COMMON, new Bundle());
                    dismissSecurityWebDialog();
                    return;
                }

                String mobileDeviceIdentifier = NXPIdentifierUtil.getOtpDeviceIdentifier(activity);
                // The device identifier is split on ':' and its fourth part is sent as a separate
                // value, so the identifier must have at least four ':'-separated parts.
                NXPRegisterMobileDeviceWithNexonOTP request = new NXPRegisterMobileDeviceWithNexonOTP(memberSN, registrationToken, mobileDeviceIdentifier, authIdentifier, mobileDeviceIdentifier.split(":")[3]);
                // The registration result is only logged; the handler is not called, so the run
                // goes on only through a later complete or failure scheme, or a user close.
                NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        ToyLog.d(String.format("registerMobileDeviceForNexonOtpWithMemberSN result : %s", result.toString()));
                    }
                });
            }
        });

        nxpWebInfo.addSchemeAction(SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_SUCCESS, new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String schemeData) {
                // A repeated success-type scheme from the same page returns here without reporting
                // or dismissing again.
                if (isCalledSuccessScheme) {
                    return;
                }

                isCalledSuccessScheme = true;

                // Reports success with an empty Bundle; the handler finds no token in it and
                // re-queries, letting the new security state decide the result.
                authenticationResultHander.onResult(NXToyErrorCode.SUCCESS.getCode(), "", new Bundle());
                dismissSecurityWebDialog();
            }
        });

        nxpWebInfo.addSchemeAction(SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_FAILED, new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String queryString) {
                Map<String, String> queryMap = NXStringUtil.parseQueryString(queryString);

                String failureCode = queryMap.get("code");
                // A missing code reports a parsing failure, while a numeric code goes through
                // OtpError; for example code 11 becomes the exceeded-device code and "abc" lands
                // in the NumberFormatException branch.
                if (NXStringUtil.isNullOrEmpty(failureCode)) {
                    ToyLog.e("[registerdDeviceFailureScheme] failure code is null or empty");

                    authenticationResultHander.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(), ERROR_TEXT_COMMON, new Bundle());
                    dismissSecurityWebDialog();
                    return;
                }

                try {
                    int otpErrorCode = Integer.parseInt(failureCode);

                    OtpError otpError = new OtpError(otpErrorCode);
                    authenticationResultHander.onResult(otpError.getErrorCode(), otpError.getErrorText(), new Bundle());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ToyLog.e(String.format("[registerdDeviceFailureScheme] error code parsing failed, queryString : %s", failureCode));
                    authenticationResultHander.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(), ERROR_TEXT_COMMON, new Bundle());
                }

                // Dismissing after the report means the close listener finds the field already
                // cleared and adds no cancel.
                dismissSecurityWebDialog();
            }
        });

        nxpWebInfo.addSchemeAction(SCHEME_NEXON_OTP_AUTHENTICATION_SUCCESS, new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String queryString) {
                if (isCalledSuccessScheme) {
                    return;
                }

                // The guard is set before the token is checked, so even after a missing-token
                // failure any further success scheme is ignored.
                isCalledSuccessScheme = true;

                Map<String, String> queryMap = NXStringUtil.parseQueryString(queryString);
                String completionToken = queryMap.get("token");
                if (NXStringUtil.isNullOrEmpty(completionToken)) {
                    ToyLog.e("[otpAuthCompletionScheme] complete auth token is null or empty");

                    authenticationResultHander.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(), ERROR_TEXT_COMMON, new Bundle());
                    dismissSecurityWebDialog();
                    return;
                }

                // The dialog stays open while the completion token is validated;
                // validateSecurityInfo dismisses it once the request finishes.
                validateSecurityInfo(completionToken, authIdentifier, memberSN, authenticationResultHander);
            }
        });

        nxpWebInfo.addSchemeAction(SCHEME_NEXON_OTP_AUTHENTICATION_FAILED, new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String queryString) {
                Map<String, String> queryMap = NXStringUtil.parseQueryString(queryString);
                String failureCode = queryMap.get("code");
                // Same parsing and mapping as the registration failure scheme; every branch ends
                // by dismissing the dialog.
                if (NXStringUtil.isNullOrEmpty(failureCode)) {
                    authenticationResultHander.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(), ERROR_TEXT_COMMON, new Bundle());
                    dismissSecurityWebDialog();
                    return;
                }

                try {
                    int otpErrorCode = Integer.parseInt(failureCode);

                    OtpError otpError = new OtpError(otpErrorCode);
                    authenticationResultHander.onResult(otpError.getErrorCode(), otpError.getErrorText(), new Bundle());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ToyLog.e(String.format("[otpAuthFailureScheme] registrationToken parsing failed, queryString : %s", failureCode));
                    authenticationResultHander.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(), ERROR_TEXT_COMMON, new Bundle());
                }

                dismissSecurityWebDialog();
            }
        });

        nxpWebInfo.addSchemeAction(SCHEME_NEXONPLAY_EXECUTION_SCHEME, new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String queryString) {
                Map<String, String> queryMap = NXStringUtil.parseQueryString(queryString);
                final String redirectUrl = queryMap.get("redirect");
                // Without a redirect target the run fails with a parsing error and the dialog is
                // closed.
                if (NXStringUtil.isNullOrEmpty(redirectUrl)) {
                    authenticationResultHander.onResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(), ERROR_TEXT_COMMON, new Bundle());
                    dismissSecurityWebDialog();
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    // The page is paused before another app is opened; if no activity can handle
                    // the URL it is resumed and told through a failure script. In both cases the
                    // dialog stays open and no result is reported.
                    otpWebDialog.evaluateJavascript("javascript:pause()");
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    otpWebDialog.evaluateJavascript("javascript:resume()");
                    otpWebDialog.evaluateJavascript("javascript:failNexonPlayOpen()");
                }
            }
        });

        // 시리얼 코드 변경 스킴
        nxpWebInfo.addSchemeAction(SCHEME_SERIAL_CODE_CHANGE, new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String url, String schemeData) {
                // The matched URL itself is opened outside the app, then the run ends with the
                // serial-code-changed error and the dialog is closed.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                activity.startActivity(intent);

                authenticationResultHander.onResult(NXToyErrorCode.NEXON_OTP_SERIAL_CODE_CHANGED.getCode(), ERROR_TEXT_COMMON, new Bundle());
                dismissSecurityWebDialog();
            }
        });

        final NXPWebDialog webDialog = NXPWebDialog.newInstance(activity, nxpWebInfo);
        // The local copy lets the close listener recognise its own dialog: a re-query that shows a
        // new dialog replaces the field, so a close from an older one is ignored.
        otpWebDialog = webDialog;
        // This runs on every close, including dismissals made by the schemes. Once the listener
        // has already been cleared, or the dialog was dismissed by dismissSecurityWebDialog, it
        // reports nothing. Otherwise it reports a user cancel, which starts the re-query path.
        otpWebDialog.setCloseListener(new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult nxToyCloseResult) {
                synchronized (lock) {
                    if (otpWebDialog != webDialog) {
                        return;
                    }
                    // The observer uses the dialog field, so it is removed before that field is
                    // cleared.
                    NXPProcessLifecycleCallbackManager.getInstance().removeProcessLifecycleObserver(processLifecycleObserver);
                    otpWebDialog = null;
                    // After a result has been dispatched the listener is null, so closing a
                    // finished flow reports nothing.
                    if (authenticateWithOtpListener != null) {
                        authenticationResultHander.onResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), ERROR_TEXT_COMMON, new Bundle());
                    }
                }
            }
        });

        otpWebDialog.setSchemeActions(nxpWebInfo.getSchemeActions());

        // Added just before showing; removed again by the close listener or
        // dismissSecurityWebDialog.
        NXPProcessLifecycleCallbackManager.getInstance().addProcessLifecycleObserver(processLifecycleObserver);
        otpWebDialog.showDialog(activity, "NXPWebDialog");
    }

    /**
     * 라이프사이클 옵저버를 해제하고 보안 인증 웹 다이얼로그를 닫음.
     */
    private void dismissSecurityWebDialog() {
        synchronized (lock) {
            // The observer is removed even when no dialog is set, so a second call only repeats
            // the removal.
            NXPProcessLifecycleCallbackManager.getInstance().removeProcessLifecycleObserver(processLifecycleObserver);

            if (otpWebDialog == null) {
                return;
            }

            // The field is cleared before dismiss so the close listener sees a different dialog
            // and returns without reporting a cancel.
            NXPWebDialog webDialog = otpWebDialog;
            otpWebDialog = null;

            webDialog.dismiss();
        }
    }

    /**
     * 보안 인증의 마지막 단계. 인증이 완료된 MemberSN, Completion Token 값을 전달하여,
     * 최종 Security Token 값을 받을 수 있음.
     *
     * @param completeToken         인증 완료를 위한 completion token
     * @param authIdentifier        OTP 서버 통신에 필요한 요청값
     * @param memberSN              유저의 memberSN, OTP 서버 통신에 필요한 값
     * @param authenticationHandler 보안 인증 결과를 전달할 콜백
     */
    private void validateSecurityInfo(String completeToken, String authIdentifier, long memberSN, NPAuthListener authenticationHandler) {
        // Exchanges the page's completion token, together with memberSN and the run's identifier,
        // for the final security token.
        NXPValidateSecurityInfoWithNexonOtpRequest request = new NXPValidateSecurityInfoWithNexonOtpRequest(memberSN, authIdentifier, completeToken);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // A failed request passes errorDetail, not errorText, as the message, then
                    // closes the dialog.
                    authenticationHandler.onResult(nxToyResult.errorCode, nxToyResult.errorDetail, new Bundle());
                    dismissSecurityWebDialog();
                    return;
                }

                NXPValidateNexonOtpSecurityInfoResult resultEntity = (NXPValidateNexonOtpSecurityInfoResult) nxToyResult;
                String securityToken = resultEntity.result.toySecurityToken;

                // The token returns under KEY_SECURITY_TOKEN; if it came back empty the handler
                // would treat it like a registration completion and re-query.
                Bundle bundle = new Bundle();
                bundle.putString(KEY_SECURITY_TOKEN, securityToken);
                authenticationHandler.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);

                dismissSecurityWebDialog();
            }
        });
    }

    /**
     * Delivers at most one result per run: the listener is taken and cleared under lock before it
     * is called, so later success or failure calls return early and a new authenticateWithOtp call
     * is accepted.
     */
    private void dispatchSuccessResult(@NonNull NXPProviderAuthenticationInfo resultAuthenticationInfo) {
        synchronized (lock) {
            if (authenticateWithOtpListener == null) {
                return;
            }

            NXPProviderAuthenticationListener listener = authenticateWithOtpListener;
            authenticateWithOtpListener = null;

            listener.onSuccess(resultAuthenticationInfo);
        }
    }

    /**
     * Same one-shot rule as dispatchSuccessResult; the message fills both text fields of the
     * NXPAuthError.
     */
    private void dispatchFailedResult(int errorCode, String otpErrorMessage) {
        synchronized (lock) {
            if (authenticateWithOtpListener == null) {
                return;
            }

            NXPProviderAuthenticationListener listener = authenticateWithOtpListener;
            authenticateWithOtpListener = null;

            listener.onFailure(new NXPAuthError(errorCode, otpErrorMessage, otpErrorMessage));
        }
    }

    /**
     * Called once at the start of each run; later, only the cancel branch clears
     * pendingUserCancelHandle and only a token-less retry clears isCalledSuccessScheme.
     */
    private void clearLogicFlag() {
        pendingUserCancelHandle = false;
        isCalledSuccessScheme = false;
    }

    /**
     * Maps the numeric code from a failure scheme to a toolkit error code, while its text is
     * always the common message.
     */
    private static class OtpError {
        private int errorCode;

        public OtpError(int otpErrorCode) {
            wrappingToyErrorFromOtpError(otpErrorCode);
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorText() {
            return ERROR_TEXT_COMMON;
        }

        private void wrappingToyErrorFromOtpError(int otpErrorCode) {
            // For example 1000 becomes the input-exceeded code and 3000 the serial-code-changed
            // code; any unlisted value, such as 5, becomes the internal OTP error code.
            switch (otpErrorCode) {
                case -999:
                    this.errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_UNKNOWN.getCode();
                    break;
                case 1:
                    this.errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_AUTH_TOKEN_TIMEOUT.getCode();
                    break;
                case 2:
                    this.errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_REGISTRATION_TIMEOUT.getCode();
                    break;
                case 11:
                    this.errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_EXCEED_AVAILABLE_DEVICE.getCode();
                    break;
                case 21:
                    this.errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_AUTH_TOKEN_DECRYPTION_FAILED.getCode();
                    break;
                case 22:
                    this.errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_PAGE_TOKEN_DECRYPTION_FAILED.getCode();
                    break;
                case 31:
                    this.errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_AUTH_IDENTIFIER_MISMATCH.getCode();
                    break;
                case 32:
                    this.errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_GAME_CODE_MISMATCH.getCode();
                    break;
                case 41:
                    this.errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_ALREADY_REGISTERED_DEVICE.getCode();
                    break;
                case 1000:
                    this.errorCode = NXToyErrorCode.NEXON_OTP_INPUT_EXCEED.getCode();
                    break;
                case 1100:
                    this.errorCode = NXToyErrorCode.NEXON_OTP_EXCEED_THE_PERIOD.getCode();
                    break;
                case 3000:
                    this.errorCode = NXToyErrorCode.NEXON_OTP_SERIAL_CODE_CHANGED.getCode();
                    break;
                case 3001:
                    this.errorCode = NXToyErrorCode.NEXON_OTP_SERIAL_CODE_ALREADY_USING.getCode();
                    break;
                case 3002:
                    this.errorCode = NXToyErrorCode.NEXON_OTP_UNDER_MAINTENANCE.getCode();
                    break;
                case 3003:
                    this.errorCode = NXToyErrorCode.NEXON_OTP_SERIAL_NUMBER_NOT_FOUND.getCode();
                    break;
                case 4000:
                    this.errorCode = NXToyErrorCode.NEXON_OTP_REQUEST_TOKEN_DECRYPT_FAILED.getCode();
                    break;
                case 4001:
                    this.errorCode = NXToyErrorCode.NEXON_OTP_COMPLETION_TOKEN_DECRYPT_FAILED.getCode();
                    break;
                case 9999:
                    this.errorCode = NXToyErrorCode.NEXON_OTP_UNKNOWN.getCode();
                    break;
                default:
                    this.errorCode = NXToyErrorCode.NEXON_OTP_INTERNAL_ERROR.getCode();
                    break;
            }
        }
    }
}
