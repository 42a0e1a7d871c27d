package kr.co.callalin.npaccount.auth;

/**
 * Maps numeric codes from auth responses to named cases; values are not in ascending order.
 */
public enum AuthErrorCode {

    /**
     * Unknown Error
     */
    Unknown(-1),

    /**
     * It succeeded without any error.
     */
    Success(0),

    /**
     * Needs to resolve the conflict between the NPSN account used to authenticate and the NPSN account linked to the service.
     */
    UsingNpsnUserNeedResolve(1202),

    /**
     * The user is banned.
     */
    AuthBannedUser(1204),

    /**
     * The account is inactive.
     */
    InactiveAccount(1205),

    /**
     * The subscription or billing can not be completed because the accountholder needs to verify its identity.
     */
    NsrrsBlockIdentityVerification(1206),

    /**
     * The transaction has cancelled because the user has not agreed to the user policies.
     */
    NsrrsCommonBlock(1207),

    /**
     * The NPSN is unusable because the user has requested a withdrawal.
     */
    WithdrawalProcessingByTheUser(1301),

    /**
     * It needs authentication. Request with its scope.
     */
    NeedAuth(2012),

    /**
     * It needs to be agreed with channeling.
     */
    NeedChannelingAgree(2091),

    /**
     * You're not a verified NPSN Account.
     */
    NotVerifiedKrpcUser(2023),

    /**
     * Invalid Sign-up credentials.
     */
    InvalidSignUpCredentials(9401),

    /**
     * It couldn't find the service information with the service key.
     */
    ServiceInformationNotFound(10119),

    /**
     * It doesn't support the current environment settings.
     */
    UnsupportedEnvironment(10120),

    /**
     * It has taken the wrong request. Check the query parameter.
     */
    InvalidQueryParameter(10201),

    /**
     * You cannot delete the NPSN account that may be associated with another service.
     */
    CanNotDeleteGlobalAccount(21032),

    /**
     * You are not a NPSN account verified user for Arena CS.
     */
    NotVerifiedArenaUser(21033),

    /**
     * Unregistering the account failed.
     */
    UnregisterNexonAccountFailed(90020),

    /**
     * Unregistering the account was cancelled.
     */
    UnregisterNexonAccountCancel(90021),

    /**
     * The user is not a guest user or is not logged in.
     */
    NotUsedGuestUserOrNotLoggedInUser(90022),

    /**
     * Account withdrawal is not supported.
     */
    NexonAccountWithdrawalNotSupported(90029),

    /**
     * The Arena CS page was closed.
     */
    ArenaCSPageClosed(90060)
    ;

    /**
     * The numeric code as sent or received; two cases must never share a value, or lookup returns
     * only the first.
     */
    public final int value;

    AuthErrorCode(int value) {
        this.value = value;
    }

    private boolean equalsValue(int value) {
        return this.value == value;
    }


    /**
     * Linear scan over all cases; any value without a match, including unexpected ones, yields
     * Unknown rather than null.
     */
    public static AuthErrorCode convertIntErrorCodeToEnumErrorCode(int errorCode) {

        for (AuthErrorCode code : AuthErrorCode.values()) {
            if (code.equalsValue(errorCode)) {
                return code;
            }
        }

        // Unknown carries -1, so a raw -1 also maps here.
        return Unknown;
    }
}
