/*
 * Loads the service configuration for this app from the server and answers capability questions
 * from it. enterToy waits for an advertising ID, then either replays a maintenance response cached
 * in preferences or sends a fresh enter-toy request. Either way the response is saved by
 * saveToyBaseInfo, which fills currentService and inSign, and is then passed through a fixed chain
 * of listeners. handleInitializeInfoResult hands the final result to the stored initialize
 * listener once. The query methods (getAuthenticationEnvironment, useNexonOTP, the canDelete
 * methods and others) read currentService or inSign and return defaults while those are null.
 * checkMaintenance is a separate request that needs a valid session login type and a non-empty
 * game server code.
 */
package kr.co.callalin.npaccount.services;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXPBoltRequestPostmanCache;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.NXPFinalizer;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.util.NXAdsUtil;
import kr.co.callalin.mdev.android.util.NXTelephonyUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.npaccount.auth.NXPAuthenticationEnvironment;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.request.NXPCheckMaintenanceRequest;
import kr.co.callalin.npaccount.auth.request.NXToyEnterToyRequest;
import kr.co.callalin.npaccount.auth.result.NXPCheckMaintenanceResult;
import kr.co.callalin.npaccount.auth.result.NXPToyInitialInfoResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetUserSecurityInfoResult;
import kr.co.callalin.npaccount.auth.result.internal.CheckMaintenanceResult;
import kr.co.callalin.npaccount.auth.result.internal.EnterToyResult;
import kr.co.callalin.npaccount.auth.result.internal.model.NsrrsPenaltyInfo;
import kr.co.callalin.npaccount.auth.result.internal.model.ToyMaintenanceInfo;
import kr.co.callalin.npaccount.auth.result.model.NXPToyInSign;
import kr.co.callalin.npaccount.auth.result.model.NXPToyNsrrsPenaltyInfo;
import kr.co.callalin.npaccount.auth.result.model.NXToyService;
import kr.co.callalin.npaccount.auth.util.NXPIdentifierUtil;
import kr.co.callalin.npaccount.games.NXPGames;
import kr.co.callalin.npaccount.listener.NXPCheckMaintenanceListener;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.npaccount.maintenance.NXPToyServiceMaintenanceData;
import kr.co.callalin.npaccount.ping.NXPToyPing;
import kr.co.callalin.npaccount.security.NXPNgsm;
import kr.co.callalin.npaccount.services.internal.EnterToyResultCache;
import kr.co.callalin.npaccount.sns.NXPGameCenterManager;
import kr.co.callalin.npaccount.sns.NXPKakaoSocialManager;
import kr.co.callalin.toy.listener.NPListener;

public class NXPService {
    /**
     * Set by enterToy and used by the OTP step of the response chain; it is null before the first
     * enterToy call and after the finalizer runs.
     */
    private NXToyAuthManager authManager;
    /**
     * Set by enterToy and read by getAuthenticationEnvironment, which only needs it once
     * currentService is non-null, and that never happens before enterToy has run.
     */
    private NXToyLocaleManager localeManager;
    /**
     * Service settings from the last saved enter-toy response; null means not loaded, and every
     * query method then falls back to false or UNKNOWN.
     */
    @Nullable
    private NXToyService currentService;
    /**
     * Sign-up settings from the same response; only useSimpleSignUp reads it.
     */
    @Nullable
    private NXPToyInSign inSign;
    @Nullable
    private Context applicationContext;
    /**
     * One-shot callback for the current enterToy call; handleInitializeInfoResult clears it before
     * invoking it.
     */
    private NXPToyInitializeListener initializeListener;
    /**
     * Resets the singleton's service, context, auth manager and sign-up info, so isLoaded()
     * returns false until enterToy saves a new response; localeManager and initializeListener are
     * left as they are.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            NXPService service = LazyHolder.INSTANCE;
            service.currentService = null;
            service.applicationContext = null;
            service.authManager = null;
            service.inSign = null;
        }
    };

    /**
     * Loading LazyHolder on the first call creates the single instance under the JVM's class
     * initialization lock, so there is no explicit locking.
     */
    public static NXPService getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final NXPService INSTANCE = new NXPService();
    }

    private NXPService() {
    }

    /**
     * 현재 서비스의 회원 가입 간편가입 지원 여부를 반환합니다.
     *
     * @return 회원 가입 간편가입 지원 시 true, 아닐 시 false를 반환합니다.
     * @see NXPToyInSign
     * @see NXPToyInSign#useSimpleSignup
     */
    public boolean useSimpleSignUp() {
        // A missing inSign means no response has been saved yet, which is reported as "not
        // supported".
        if (this.inSign == null) {
            return false;
        }
        // Only the value 1 counts as enabled; 0 or any other number gives false.
        return this.inSign.useSimpleSignup == 1 ? true : false;
    }

    /**
     * 현재 서비스의 OTP 지원 여부를 반환합니다.
     *
     * @return OTP 지원시 true, 미지원시 false를 반환합니다.
     * @see NXToyService
     * @see NXToyService#useNexonOTP
     */
    public boolean useNexonOTP() {
        // Only useNexonOTP == 1 counts as enabled; an unloaded service gives false.
        if (this.currentService == null) {
            return false;
        }
        return this.currentService.useNexonOTP == 1 ? true : false;
    }

    /**
     * 현재 서비스의 동작 환경에 따른 넥슨 OTP 지원 여부를 반환합니다.
     *
     * @return 넥슨 OTP 지원 여부
     */
    public boolean isAvailableNexonOTP() {
        if (this.currentService == null) {
            return false;
        }
        // Supported only when the flag is 1 and the environment is KRPC or TPA; for example
        // useNexonOTP 1 under JPPC gives false.
        NXPAuthenticationEnvironment authEnv = getAuthenticationEnvironment();
        return (this.currentService.useNexonOTP == 1 && (authEnv == NXPAuthenticationEnvironment.KRPC || authEnv == NXPAuthenticationEnvironment.TPA)) ? true : false;
    }

    /**
     * 현재 서비스의 인증 환경을 반환합니다.
     *
     * @return 현재 서비스의 인증 환경.
     * @see NXPAuthenticationEnvironment
     */
    public NXPAuthenticationEnvironment getAuthenticationEnvironment() {
        // UNKNOWN reaches canDeleteAccount and the other callers as "not allowed", because their
        // switches fall to the default case.
        if (this.currentService == null) {
            ToyLog.e("service information not found");
            return NXPAuthenticationEnvironment.UNKNOWN;
        }

        // Without the useGbNpsn flag, the region and membership flags are ignored: useTPA == 1
        // gives TPA, and anything else gives TOYNPSN.
        if (this.currentService.useGbNpsn != 1) {
            return this.currentService.useTPA == 1 ? NXPAuthenticationEnvironment.TPA : NXPAuthenticationEnvironment.TOYNPSN;
        }

        // The device country only matters when useRegionLock is not 1; with the region lock set,
        // the KRPC or JPPC flag alone is enough.
        NXLocale.COUNTRY countryCode = localeManager.getCountry();

        // Checked before JPPC, so a service with both flags on and the region lock set always gets
        // KRPC. Example: useGbNpsn 1, useGbKrpc 1, useRegionLock 0, country Japan skips this
        // branch; with useGbJppc 1 the next check then returns JPPC.
        if ((this.currentService.useGbKrpc == 1) &&
                (this.currentService.useRegionLock == 1 ||
                        countryCode == NXLocale.COUNTRY.Korea))
            return NXPAuthenticationEnvironment.KRPC;

        if ((this.currentService.useGbJppc == 1) &&
                (this.currentService.useRegionLock == 1 ||
                        countryCode == NXLocale.COUNTRY.Japan))
            return NXPAuthenticationEnvironment.JPPC;

        // ARENA needs no country match and is chosen only when neither KRPC nor JPPC matched.
        if (this.currentService.useGbArena == 1)
            return NXPAuthenticationEnvironment.ARENA;

        // Reached only when useGbNpsn is 1 but no membership flag matched; the flags are logged to
        // show why TOYNPSN was chosen.
        ToyLog.d("enterToy server response, useGbKrpc:" + this.currentService.useGbKrpc
                + ", useGbJppc:" + this.currentService.useGbJppc
                + ", useGbArena:" + this.currentService.useGbArena
                + ", membershipList:" + this.currentService.useMemberships);

        return NXPAuthenticationEnvironment.TOYNPSN;
    }


    /**
     * Builds the listener chain for one enter-toy response and starts it. The result flows through
     * ThirdPartyAccountPreProcess, then NgsmInitializationDecorator,
     * UserNetworkQualityMeasurementDecorator, NexonOTPDecorator, NXPBanUserHandler,
     * EnterToyResultHandler and finally the given listener. Each stage decides whether and when to
     * pass the result on.
     */
    private void handleEnterToyResultResponse(Activity activity, EnterToyResult enterToyResult, @NonNull final NPListener listener) {
        EnterToyResult.ResultSet resultSet = enterToyResult.result;
        if (resultSet != null) {
            // Runs before the chain starts, so every later stage (NexonOTPDecorator calls
            // useNexonOTP) sees the service from this response.
            saveToyBaseInfo(resultSet);

            // Remote logging follows the server's enablePlexLogging flag only for buildVer 2;
            // other builds always send, and a response without service info leaves the setting
            // unchanged.
            if (currentService != null) {
                if (currentService.buildVer == 2) {
                    ToyLog.setSendToServer(enterToyResult.result.enablePlexLogging);
                } else {
                    ToyLog.setSendToServer(true);
                }
            }
        }

        // The login type is read now and passed into ThirdPartyAccountPreProcess, so later session
        // changes do not alter which account step runs.
        NXToySession session = NXToySessionManager.getInstance().getSession();
        int loginType = session.getType();

        NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
        NXToySession session1 = NXToySessionManager.getInstance().getSession();
        // Service ID, advertising ID and user ID are captured when the chain is built and make up
        // the network-sampling identifier.
        String serviceId = NXPApplicationConfigManager.getInstance().getServiceId();

        NPListener resultHandler = new NXPService.EnterToyResultHandler(activity, listener);
        // If the ban handler reports that a logout ran, the session is also logged out silently
        // and the caller gets TOYSERVER_AUTH_NOT_VALID with the user-info failure text instead of
        // the original result. Otherwise the ban handler's result goes on unchanged.
        NXPBanUserHandler banHandler = new NXPBanUserHandler(activity, (logoutExecuted, result) -> {
            if (logoutExecuted) {
                NXToyAuthManager.getInstance().logoutSilently(logoutResult -> {
                    String googleError = localeManager.getString(R.string.npres_get_userinfo_fail);
                    int googleErrorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
                    EnterToyResult res = new EnterToyResult(googleErrorCode, googleError, googleError);
                    resultHandler.onResult(res);
                });
            } else {
                resultHandler.onResult(result);
            }
        });

        // The OTP check gets the application context saved by enterToy, not the activity.
        NexonOTPDecorator otpDecorator = new NexonOTPDecorator(banHandler, applicationContext, authManager);
        UserNetworkQualityMeasurementDecorator networkQualityDecorator = new UserNetworkQualityMeasurementDecorator(otpDecorator, activity,
                serviceId,
                preferenceController.getAdvertisingId(),
                session1.getUserId());
        NgsmInitializationDecorator ngsmInitializationDecorator = new NgsmInitializationDecorator(activity, networkQualityDecorator);
        ThirdPartyAccountPreProcess tpaPreProcess = new ThirdPartyAccountPreProcess(activity, ngsmInitializationDecorator, loginType);

        // Starting at the outermost stage runs the account preprocessing first; the terms
        // agreement in EnterToyResultHandler comes last.
        tpaPreProcess.onResult(enterToyResult);
    }

    /**
     * Waits for Ngsm initialization, which needs the service ID parsed as an integer game ID,
     * before passing the result on.
     */
    private static class NgsmInitializationDecorator implements NPListener {
        private final Activity activity;
        private final NPListener listener;

        private NgsmInitializationDecorator(@NonNull Activity activity, @NonNull NPListener listener) {
            this.listener = listener;
            this.activity = activity;
        }

        @Override
        public void onResult(final NXToyResult result) {
            int gameId;
            try {
                String serviceId = NXPApplicationConfigManager.getInstance().getServiceId();
                gameId = Integer.parseInt(serviceId);
            } catch (NumberFormatException e) {
                ToyLog.e("NgsmInitializationDecorator exception message:" + e.getMessage());
                return;
            }
            // The result is passed on only from the initialization callback, so the later stages
            // run after Ngsm is ready.
            NXPNgsm.getInstance().initialize(activity, gameId, () -> listener.onResult(result));
        }
    }

    /**
     * Samples network quality for successful or failed enter-toy responses and then always passes
     * the result on unchanged.
     */
    private static class UserNetworkQualityMeasurementDecorator implements NPListener {
        private String serviceId;
        private String advertisingId;
        private String npsn;
        private NPListener listener;
        private Activity activity;

        /**
         * npsn is the session's user ID when the chain was built and may be null; in that case
         * "null" appears in the identifier.
         */
        private UserNetworkQualityMeasurementDecorator(@NonNull NPListener listener, @NonNull Activity activity, @NonNull String serviceId, @NonNull String advertisingId, String npsn) {
            this.listener = listener;
            this.activity = activity;
            this.serviceId = serviceId;
            this.advertisingId = advertisingId;
            this.npsn = npsn;
        }

        @Override
        public void onResult(final NXToyResult result) {
            // Non-EnterToyResult results skip the measurement, because the sample rate comes only
            // from an EnterToyResult's result set.
            if (!(result instanceof EnterToyResult)) {
                listener.onResult(result);
                return;
            }

            EnterToyResult enterToyResult = (EnterToyResult) result;

            // Example: serviceId "100", advertisingId "ad1" and npsn "42" give "100_ad1_42".
            String identifier = serviceId + "_" + advertisingId + "_" + npsn;
            EnterToyResult.ResultSet resultSet = enterToyResult.result;
            float logSendingRate;

            // An EnterToyResult without a result set is forwarded without being measured.
            if (resultSet == null) {
                listener.onResult(result);
                return;
            }

            // A forced ping means a rate of 100. Otherwise the service's networkCheckSampleRate is
            // used, or 0 when the response has no service block.
            if (resultSet.enableForcePingLogging) {
                logSendingRate = 100f;
            } else if (resultSet.service != null) {
                logSendingRate = resultSet.service.networkCheckSampleRate;
            } else {
                logSendingRate = 0f;
            }

            // Zero or a negative rate skips reporting; the rate and the response's country code
            // are passed to NXPToyPing as they are.
            if (logSendingRate > 0) {
                NXPToyPing.reportNetworkCondition(activity, logSendingRate, NXLocale.getCountryCode(resultSet.country), identifier);
            }
            listener.onResult(result);
        }
    }

    /**
     * Runs an extra account step for some login types before the rest of the chain. The step's own
     * result is discarded, and the original enter-toy result is passed on in every branch.
     */
    private static class ThirdPartyAccountPreProcess implements NPListener {
        private NPListener listener;
        private int currentLoginType;
        private Activity activity;

        private ThirdPartyAccountPreProcess(@NonNull Activity activity, @NonNull NPListener listener, int currentLoginType) {
            this.listener = listener;
            this.currentLoginType = currentLoginType;
            this.activity = activity;
        }

        @Override
        public void onResult(final NXToyResult enterToyResult) {
            NXToyAuthManager atm = NXToyAuthManager.getInstance();
            // Game-center logins and any type that isFastLogin accepts connect first; the connect
            // outcome does not change what is passed on.
            if (currentLoginType == NXToyLoginType.LoginTypeGameCenter.getValue() || atm.isFastLogin(currentLoginType)) {
                NXPGameCenterManager.getInstance().connect(activity, new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        listener.onResult(enterToyResult);
                    }
                });
            } else if (currentLoginType == NXToyLoginType.LoginTypeFaceBook.getValue()) {
                // Facebook logins ask for data access again before continuing; failure here does
                // not stop the chain.
                atm.reauthorizeDataAccessUsingFacebook(activity, new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        listener.onResult(enterToyResult);
                    }
                });
            } else {
                listener.onResult(enterToyResult);
            }
        }
    }

    /**
     * Final stage before the caller. It turns a successful response with no logged-in session into
     * an auth error, and otherwise runs the additional-terms agreement, mapping a cancel into a
     * logout.
     */
    private static class EnterToyResultHandler implements NPListener {

        private Activity activity;
        private NPListener listener;

        private EnterToyResultHandler(@NonNull Activity activity, @NonNull NPListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onResult(NXToyResult toyResult) {
            NXToyAuthManager authManager = NXToyAuthManager.getInstance();
            NXToyLocaleManager localeMgr = NXToyLocaleManager.getInstance(activity.getApplicationContext());
            NXToyCommonPreferenceController pref = NXToyCommonPreferenceController.getInstance();
            NXToySession session = NXToySessionManager.getInstance().getSession();
            String serviceId = NXPApplicationConfigManager.getInstance().getServiceId();

            // Reset the phone number flag once for these service ids
            if (serviceId != null && (serviceId.contains("1492")
                    || serviceId.contains("1430")
                    || serviceId.contains("1431"))
                    && !pref.getIsInitializedHasPhoneNumberFlag()) {
                // contains matches any service ID holding one of these digit runs, not only exact
                // IDs. The initialized flag makes the removal happen once per install, even on
                // failed responses, because this runs before the error check.
                pref.removePhoneNumberFlag();
                pref.setIsInitializedHasPhoneNumberFlag();
            }

            // Errors from earlier stages (OTP, ban, server) go straight to the caller without the
            // terms step.
            if (toyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                listener.onResult(toyResult);
                return;
            }

            int type = session.getType();

            // A success without a logged-in session is turned into TOYSERVER_AUTH_NOT_VALID. The
            // same result object is changed in place rather than copied.
            if (type == NXToyLoginType.LoginTypeNotLogined.getValue())
            {
                ToyLog.d("Handle EnterToyResult. getLoginType() is LoginTypeNotLogined so set 5001 to errorCode.");
                String error = localeMgr.getString(R.string.npres_get_userinfo_fail);
                toyResult.errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
                toyResult.errorDetail = error;
                toyResult.errorText = error;
                listener.onResult(toyResult);
                return;
            }

            // The cast holds because only successful results reach this point, and each success
            // path upstream forwards an EnterToyResult.
            EnterToyResult enterToyResult = (EnterToyResult) toyResult;
            EnterToyResult.ResultSet resultSet = enterToyResult.result;

            NPListener listenerFromLogin = new NPListener() {
                @Override
                public void onResult(NXToyResult toyResult) {
                    // On success the caller gets a new, empty EnterToyResult rather than the
                    // server response, so the response fields are not passed beyond this point.
                    EnterToyResult resultForReturn = new EnterToyResult();

                    if (toyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        listener.onResult(resultForReturn);
                    } else {
                        // 추가 동의 취소 -> 로그아웃 처리
                        authManager.logoutSilently(new NPListener() {
                            @Override
                            public void onResult(NXToyResult toyResult) {
                                String error = localeMgr.getString(R.string.npres_logincancel);
                                int errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
                                resultForReturn.errorCode = errorCode;
                                resultForReturn.errorText = error;
                                resultForReturn.errorDetail = error;
                                listener.onResult(resultForReturn);
                            }
                        });
                    }
                }
            };

            // Consent and privacy flags from the server decide whether extra terms are shown;
            // listenerFromLogin receives the outcome.
            authManager.agreeTermsIfHasAdditionalTerms(activity,
                    resultSet.termsAgree,
                    resultSet.isPrivacyConsigned,
                    listenerFromLogin);
        }
    }

    /**
     * For a successful response while no user is logged in, checks whether the remembered
     * auto-sign-in member needs OTP before continuing. All other results pass through untouched.
     */
    private static class NexonOTPDecorator implements NPListener {
        private NPListener listener;
        private Context context;
        private NXToyAuthManager authManager;

        private NexonOTPDecorator(@NonNull NPListener listener, Context context, NXToyAuthManager authManager) {
            this.listener = listener;
            this.context = context;
            this.authManager = authManager;
        }

        @Override
        public void onResult(final NXToyResult toyResult) {
            NXToySessionManager sessionManager = NXToySessionManager.getInstance();
            if (toyResult.errorCode == NXToyErrorCode.SUCCESS.getCode() && sessionManager.getSession().getType() == NXToyLoginType.LoginTypeNotLogined.getValue()) {
                // A member number of 0 means there is no auto-sign-in candidate, so no security
                // lookup is made.
                long memberSNForAutoSignIn = sessionManager.getOtpUserSession().getMemberSNForAutoSignIn();
                // The OTP lookup runs only when the loaded service has useNexonOTP == 1 and there
                // is a member number.
                if (!NXPService.getInstance().useNexonOTP() || memberSNForAutoSignIn == 0) {
                    listener.onResult(toyResult);
                }
                else {
                    // The lookup result, not the enter-toy result, decides what is passed on from
                    // here.
                    authManager.getUserSecurityInfo(context, NXPIdentifierUtil.generateOtpAuthIdentifier(), memberSNForAutoSignIn, new NPListener() {
                        @Override
                        public void onResult(NXToyResult securityResult) {
                            // Retagged as EnterToy so that results built from it are recognized as
                            // enter-toy results downstream.
                            securityResult.requestTag = NXToyRequestTag.EnterToy.getValue();

                            // An inactive account is reported to the caller as
                            // TOYSERVER_AUTH_NOT_VALID with the user-info failure text.
                            if (securityResult.errorCode == NXToyErrorCode.INACTIVE_ACCOUNT.getCode()) {
                                NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);
                                String error = localeManager.getString(R.string.npres_get_userinfo_fail);
                                EnterToyResult enterToyResult = new EnterToyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), error, error);
                                listener.onResult(enterToyResult);
                                return;
                            }

                            // The cast to NXToyGetUserSecurityInfoResult is made only on success,
                            // where the result carries the security state.
                            if (securityResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                                NXToyGetUserSecurityInfoResult authResult = (NXToyGetUserSecurityInfoResult) securityResult;

                                if (authResult.result.securityState == 0) /// step3-1: user 계정의 OTP 설정이 되어 있지 않으면 logout 처리 후 listener.onResult 동작
                                {
                                    int inUseLoginType = NXToySessionManager.getInstance().getOtpUserSession().getType();
                                    NPAuthPlugin authPlugin = NXPProviderManager.getInstance().getProvider(inUseLoginType);
                                    // The stored user is cleared before the provider logout. The
                                    // provider is chosen from the OTP session's login type, and
                                    // the original successful result is passed on once the logout
                                    // reports back, whatever its error code.
                                    NXToySessionManager.getInstance().onUpdateUser(null);
                                    authPlugin.logout(context, new NPAuthListener() {
                                        @Override
                                        public void onResult(int errorCode, String errorMessage, Bundle bundle) {
                                            listener.onResult(toyResult);
                                        }
                                    });
                                } else {
                                    /// step3: NEED_OTP_AUTHENTICATION error code로 listener.onResult 동작
                                    EnterToyResult enterToyResult = new EnterToyResult(
                                            NXToyErrorCode.NEED_OTP_AUTHENTICATION.getCode(),
                                            "Need to Nexon OTP Authentication", "Need to Nexon OTP Authentication");
                                    listener.onResult(enterToyResult);
                                }
                            } else {
                                // Any other lookup failure keeps its code and texts but is rebuilt
                                // as an EnterToyResult for the later stages.
                                EnterToyResult enterToyResult = new EnterToyResult(securityResult.errorCode, securityResult.errorText, securityResult.errorDetail);
                                listener.onResult(enterToyResult);
                            }
                        }
                    });
                }
            } else {
                listener.onResult(toyResult);
            }
        }
    }

    /**
     * 넥슨 인증 서비스를 사용할 수 있도록 초기화 작업을 진행합니다.<br>
     *
     * @param activity   인증 서비스를 초기화하기 위한 Activity
     * @param initializeListener 초기화 작업의 결과를 전달할 리스너
     */
    public void enterToy(@NonNull final Activity activity, final NXPToyInitializeListener initializeListener) {
        // A second enterToy call before the first finishes replaces the listener, so only the
        // newest caller is notified.
        this.initializeListener = initializeListener;
        applicationContext = activity.getApplicationContext();

        authManager = NXToyAuthManager.getInstance();
        localeManager = NXToyLocaleManager.getInstance(applicationContext);

        // The request waits until an advertising ID is cached; if none is cached yet, it starts
        // from the caching callback instead.
        if (NXStringUtil.isNotEmpty(NXAdsUtil.getCachedAdvertisingId())) {
            requestEnterToyCache(activity);
        } else {
            NXAdsUtil.getAdvertisingIdAfterCaching(applicationContext, adResponse -> requestEnterToyCache(activity));
        }
    }

    /**
     * True once a response with a service block has been saved, and false again after the
     * finalizer runs.
     */
    public boolean isLoaded() {
        return currentService != null;
    }

    private void handleInitializeInfoResult(NXToyResult toyResult) {
        // The listener is taken and cleared before use, so a second result (for example a later
        // replay) finds null and is not delivered, and a new enterToy from inside the callback is
        // not wiped out.
        NXPToyInitializeListener localListener = this.initializeListener;
        this.initializeListener = null;

        NXPToyInitialInfoResult resultForReturn = new NXPToyInitialInfoResult();

        // Maintenance and penalty details are copied only for failed EnterToyResults that carry a
        // result set; successes return just the code, texts and tag.
        if (toyResult.errorCode != AuthErrorCode.Success.value && toyResult instanceof EnterToyResult
                && ((EnterToyResult) toyResult).result != null) {
            EnterToyResult enterToyResult = (EnterToyResult)toyResult;
            // resultSet is known to be non-null on this path.
            EnterToyResult.ResultSet resultSet = enterToyResult.result;

            ToyMaintenanceInfo maintenanceInfo = resultSet.maintenanceInfo;
            if (maintenanceInfo != null) {
                resultForReturn.result.maintenanceData = new NXPToyServiceMaintenanceData(
                        maintenanceInfo.category, maintenanceInfo.detailType,
                        maintenanceInfo.startTime, maintenanceInfo.finishTime);
            }

            // Penalty info is added only for the NsrrsCommonBlock code, even when the server sends
            // it with other errors.
            if (toyResult.errorCode == AuthErrorCode.NsrrsCommonBlock.value) {
                NsrrsPenaltyInfo penaltyInfo = resultSet.nsrrsPenaltyInfo;
                if (penaltyInfo != null) {
                    resultForReturn.result.nsrrsPenaltyInfo = new NXPToyNsrrsPenaltyInfo(penaltyInfo.type);
                }
            }
        }

        // Error fields are always copied, so the caller sees the code set by the last stage of the
        // chain.
        resultForReturn.errorCode = toyResult.errorCode;
        resultForReturn.errorDetail = toyResult.errorDetail;
        resultForReturn.errorText = toyResult.errorText;
        resultForReturn.requestTag = NXToyRequestTag.EnterToy.getValue();

        if (localListener != null) {
            ToyLog.it(NXToyIntegrationTestCode.InitializeCallback, "invoke initialize callback");
            localListener.onResult(resultForReturn);
        }
    }

    /**
     * Sends a fresh enter-toy request with the SIM's network codes and caches maintenance-type
     * responses so that later calls can replay them.
     */
    private void requestEnterToy(@NonNull final Activity activity) {
        final NXToyCommonPreferenceController pref = NXToyCommonPreferenceController.getInstance();
        final String mcc = NXTelephonyUtil.getMcc(applicationContext);
        final String mnc = NXTelephonyUtil.getMnc(applicationContext);
        // Both values are assigned only after both parse, so if either code is not numeric the
        // request is sent with 0 and 0. For example, mnc "05" and mcc "x" give 0 and 0, not 5 and
        // 0.
        int mncVal = 0;
        int mccVal = 0;
        try {
            int parsedMnc = mnc == null ? 0 : Integer.parseInt(mnc);
            int parsedMcc = mcc == null ? 0 : Integer.parseInt(mcc);
            mncVal = parsedMnc;
            mccVal = parsedMcc;
        } catch (Exception e) {
        }

        // The raw strings are stored even when they failed to parse.
        pref.setMNC(mnc);
        pref.setMCC(mcc);

        NXPKakaoSocialManager.getInstance().startKakao(activity);

        NXToyEnterToyRequest enterToyRequest = new NXToyEnterToyRequest(mncVal, mccVal);

        NPListener listenerToSetCache = result -> {
            EnterToyResult enterToyResult = (EnterToyResult) result;
            boolean isMaintenance;

            // Console maintenance and server-too-busy are the two codes that get cached; every
            // other outcome, success included, goes through without being stored.
            switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(enterToyResult.errorCode)) {
                case TOYSERVER_CONSOLE_MAINTENANCE:
                case TOYSERVER_TOO_BUSY:
                    isMaintenance = true;
                    break;
                default:
                    isMaintenance = false;
                    break;
            }

            // The cache entry stores the current time along with the full response JSON;
            // requestEnterToyCache compares the entry's next sending time with the clock to decide
            // whether to replay it.
            if (isMaintenance) {
                // Cache the result while under maintenance
                pref.setCacheEnterToyResultJsonString(
                        NXJsonUtil.toJsonString(new EnterToyResultCache(System.currentTimeMillis(), NXJsonUtil.toJsonString(enterToyResult)))
                );

                ToyLog.it(NXToyIntegrationTestCode.Maintenance, "Maintenance. Set expire millisecond time is " + System.currentTimeMillis() + ", country is " + pref.getCountry());
            }
            // Cached or not, the live response runs the same chain that a replayed one does.
            handleEnterToyResultResponse(activity, enterToyResult, result1 -> {
                handleInitializeInfoResult(result1);
            });
        };

        NXToyRequestPostman requestPostman = NXToyRequestPostman.getInstance();

        requestPostman.postRequest(enterToyRequest, listenerToSetCache::onResult);
    }

    /**
     * Replays a stored maintenance response while its next sending time is still in the future,
     * and so avoids contacting the server; otherwise it drops the entry and requests anew.
     */
    private void requestEnterToyCache(@NonNull final Activity activity){

        final NXToyCommonPreferenceController pref = NXToyCommonPreferenceController.getInstance();

        String enterToyCache = pref.getCacheEnterToyResultJsonString();

        // A null or blank preference means nothing is cached, so the code goes straight to a
        // network request.
        if (!NXStringUtil.isNullOrBlank(enterToyCache)) {
            EnterToyResultCache cache = NXJsonUtil.fromObject(enterToyCache, EnterToyResultCache.class);

            // Example: if the next sending time is 30,000 ms after now, the cached result is
            // replayed and the log shows 30000 ms remaining.
            if (cache.getNextSendingTime() > System.currentTimeMillis()) {
                ToyLog.it(NXToyIntegrationTestCode.Maintenance, "Maintenance. Remain response cache expire millisecond time is " + (cache.getNextSendingTime() - System.currentTimeMillis()) + ", country is " + NXToyCommonPreferenceController.getInstance().getCountry());
                handleEnterToyResultResponse(activity, NXJsonUtil.fromObject(cache.getEnterToyResultJsonString(), EnterToyResult.class), result -> {
                    handleInitializeInfoResult(result);
                });
                return;
            } else {
                // An expired entry is removed before the new request, so a non-maintenance
                // response leaves no cache behind.
                pref.removeCacheEnterToyResultJsonString();
            }
        }
        requestEnterToy(activity);
    }

    /**
     * Copies the response into memory and preferences; runs before any stage of the listener
     * chain, for live and replayed responses alike.
     */
    private void saveToyBaseInfo(EnterToyResult.ResultSet enterToyResultResultSet) {
        ToyLog.d("Save enterToyResult.");

        // Assigned even when null, so a response without a service block makes isLoaded() false
        // and resets the query methods to their defaults.
        currentService = enterToyResultResultSet.service;

        NXToyCommonPreferenceController pref = NXToyCommonPreferenceController.getInstance();

        // Integer flags are stored as booleans, with only 1 counting as true.
        if (currentService != null) {
            pref.setServiceTitle(currentService.title);
            pref.setLoginUIType(currentService.loginUIType);
            pref.setNxkATL(currentService.nxkATL);
            pref.setServiceClientId(currentService.clientId);
            pref.setUseMemberships(NXJsonUtil.toJsonString(currentService.useMemberships));
            pref.setPolicyApiVer(currentService.policyApiVer);
            pref.setTermsApiVer(currentService.termsApiVer);

            pref.setUseTPA(currentService.useTPA == 1);
            pref.setUseGbNpsn(currentService.useGbNpsn == 1);
            pref.setUseGbKrpc(currentService.useGbKrpc == 1);
            pref.setUseGbArena(currentService.useGbArena == 1);
            pref.setUseGbJppc(currentService.useGbJppc == 1);
            pref.setUseBanDialog(currentService.useToyBanDialog == 1);
            pref.setNkMemberAccessCode(currentService.nkMemberAccessCode);
            pref.setUseArenaCSByRegion(currentService.useArenaCSByRegion == 1);
        }

        // Replaced on each save, so a response without sign-up info turns useSimpleSignUp() off.
        inSign = enterToyResultResultSet.insign;

        if (enterToyResultResultSet.endBanner != null) {
            pref.setEndingBanner(NXJsonUtil.toJsonString(enterToyResultResultSet.endBanner));
        }

        // An empty or null country leaves all three country preferences unchanged.
        String country = enterToyResultResultSet.country;
        if (NXStringUtil.isNotEmpty(country)) {
            // The country is written only while the flag is still empty; the flag is set just
            // below, so later responses no longer overwrite a country the app may have changed.
            if ("".equals(pref.getInitCountryFlag())) {
                pref.setCountry(country);
            }

            // The initial country is kept from the first response that carried one.
            if ("".equals(pref.getInitialCountry())) {
                pref.setInitialCountry(country);
            }

            pref.setInitCountryFlag(country);
        }

        if (enterToyResultResultSet.offerwall != null) {
            pref.setOfferwall(NXJsonUtil.toJsonString(enterToyResultResultSet.offerwall));
        }

        // Written unconditionally, so a response without a region overwrites the stored one with
        // whatever the field holds.
        pref.setUserArenaRegion(enterToyResultResultSet.userArenaRegion);

        if (enterToyResultResultSet.eve != null) {
            pref.setEveDomain(enterToyResultResultSet.eve.domain);
            pref.setEveApi(enterToyResultResultSet.eve.api);
        }
    }

    /**
     * 현재 서비스의 회원 탈퇴 가능 여부를 반환합니다.
     *
     * @return 회원 탈퇴 가능 여부
     */
    public boolean canDeleteAccount() {
        // KRPC and ARENA always allow deletion. TPA allows it only when account withdrawal is
        // enabled in the app config, and JPPC, TOYNPSN and UNKNOWN never do.
        NXPAuthenticationEnvironment authEnv = getInstance().getAuthenticationEnvironment();
        boolean canDeleteAccount = false;

        switch (authEnv) {
            case KRPC:
            case ARENA:
                canDeleteAccount = true;
                break;
            case TPA:
                boolean useNexonWithdrawal = NXPApplicationConfigManager.getInstance().getNexonAccountWithdrawalEnabled();
                canDeleteAccount = useNexonWithdrawal ? true : false;
                break;
            default:
                break;
        }

        return canDeleteAccount;
    }

    /**
     * 현재 서비스의 글로벌(ARENA) 회원 탈퇴 가능 여부를 반환합니다.
     *
     * @return 글로벌 회원 탈퇴 가능 여부
     */
    public boolean canDeleteGlobalAccount() {
        return getAuthenticationEnvironment() == NXPAuthenticationEnvironment.ARENA;
    }

    /**
     * 현재 서비스의 한국(KRPC) 회원 탈퇴 가능 여부를 반환합니다.
     *
     * @return 한국 회원 탈퇴 가능 여부
     */
    public boolean canDeleteKRPCAccount() {
        // Same rules as canDeleteAccount except that ARENA gives false here.
        NXPAuthenticationEnvironment authEnv = getAuthenticationEnvironment();
        boolean canDeleteKRPC_Account = false;

        switch (authEnv) {
            case KRPC:
                canDeleteKRPC_Account = true;
                break;
            case TPA:
                boolean useNexonWithdrawal = NXPApplicationConfigManager.getInstance().getNexonAccountWithdrawalEnabled();
                canDeleteKRPC_Account = useNexonWithdrawal ? true : false;
                break;
            default:
                break;
        }

        return canDeleteKRPC_Account;
    }

    /**
     * 점검상태 유무 API 를 호출한다.<br>
     * 활성화 상태인 서버의 점검 공지를 유무를 검사합니다.<br>
     *
     * @param gameServerCode 서버 선택 할 시 커스터마이징 된 GameServerCode <br>
     * @param listener 점검 상태 결과 처리를 위한 결과 콜백 핸들러
     */
    public void checkMaintenance(@NonNull String gameServerCode, @NonNull final NXPCheckMaintenanceListener listener) {
        // Checks run in order (login type, then game server code), and each failure calls back at
        // once without a request.
        final int loginType = NXToySessionManager.getInstance().getSession().getType();
        final NXToyLocaleManager localeMgr = NXToyLocaleManager.getInstance();

        // 0. 로그인 타입 체크
        if (!NXToyLoginType.isValidLoginType(loginType)) {
            String error = localeMgr.getString(R.string.npres_get_userinfo_fail);
            int errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
            NXPCheckMaintenanceResult result = new NXPCheckMaintenanceResult(errorCode, error);
            listener.onResult(result);
            return;
        }

        // 1. GameServerCode 검증
        if (NXStringUtil.isNullOrEmpty(gameServerCode)) {
            String error = localeMgr.getString(R.string.npres_check_maintenance_invalid_game_server_code);
            NXPCheckMaintenanceResult result = new NXPCheckMaintenanceResult(
                    NXToyErrorCode.CHECK_MAINTENANCE_INVALID_GAME_SERVER_CODE.getCode(), error);
            listener.onResult(result);
            return;
        }

        // The code is stored before the request is sent, so it stays set even if the check fails.
        NXPGames.getInstance().setGameServerCode(gameServerCode);

        NXPCheckMaintenanceRequest request = new NXPCheckMaintenanceRequest();
        // For any code other than console maintenance, only the error code and text are returned,
        // without maintenance data.
        NXPBoltRequestPostmanCache.getInstance().postRequest(request, gameServerCode, result -> {
            NXPCheckMaintenanceResult resultForReturn = new NXPCheckMaintenanceResult(result.errorCode, result.errorText);

            if (result.errorCode != NXToyErrorCode.TOYSERVER_CONSOLE_MAINTENANCE.getCode()) {
                listener.onResult(resultForReturn);
                return;
            }

            // On a maintenance result the server's maintenance window (category, type, start and
            // finish) is copied into the returned result.
            CheckMaintenanceResult authResult = (CheckMaintenanceResult)result;
            ToyMaintenanceInfo maintenanceInfo = authResult.result.maintenanceInfo;

            resultForReturn.result.maintenanceData = new NXPToyServiceMaintenanceData(
                    maintenanceInfo.category, maintenanceInfo.detailType,
                    maintenanceInfo.startTime, maintenanceInfo.finishTime);

            listener.onResult(resultForReturn);
        });
    }
}
