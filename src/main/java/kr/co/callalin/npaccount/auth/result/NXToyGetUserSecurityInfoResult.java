/*
 * Result of a user security lookup: a ResultSet holding a securityState code, account identifiers
 * and securityId, tagged GetUserSecurityInfo. The four SECURITY_STATE_ constants name the
 * securityState values 0 to 3, so callers compare against names instead of raw numbers.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyGetUserSecurityInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    // securityState Constants
    // 보안서비스등록한 사용자(0:미가입,1:J-PASS,2:N-otp,3:등록된기기사용자)
    public static final int SECURITY_STATE_NOT_OTP_USER = 0;         // otp미가입사용자
    /**
     * For example, a securityState of 1 equals SECURITY_STATE_JPPC_OTP_USER. The class never
     * checks that a received value lies within 0 to 3.
     */
    public static final int SECURITY_STATE_JPPC_OTP_USER = 1;        // jppc인증할 사용자
    public static final int SECURITY_STATE_NEXON_OTP_USER = 2;       // n-otp 생성할 사용자
    public static final int SECURITY_STATE_REGISTERED_DEVICE_USER = 3;  // 디바이스 등록된 사용자

    public class ResultSet extends NXClassInfo {
        /**
         * Defaults to 0, which compares equal to SECURITY_STATE_NOT_OTP_USER if the field is never
         * assigned.
         */
        public int securityState;
        public long npSN;
        public String guid;
        public String memberId;
        public int memberType;
        //보안서비스등록한 사용자인 경우만 해당(n-OTP 또는 J-PASS 생성한사용자)
        public String securityId;
    }

    // constructors
    public NXToyGetUserSecurityInfoResult() {
        this(0, "", "");
    }

    public NXToyGetUserSecurityInfoResult(int errorCode, String message) {
        // With only a code and a message, the error message is empty.
        this(errorCode, message, "");
    }

    public NXToyGetUserSecurityInfoResult(int errorCode, String message, String errorMessage) {
        super(errorCode, message, errorMessage, NXToyRequestTag.GetUserSecurityInfo.getValue());
    }

}
