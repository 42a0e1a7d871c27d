/*
 * Holds user data for GetUserInfo: a static ResultSet of user info models, guid, email, platform
 * data, an optional penalty record and token and code strings. The only constructor is private, so
 * no code outside this class can use new on it.
 */
package kr.co.callalin.npaccount.auth.result;

import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyUserInfo;

import kr.co.callalin.npaccount.auth.result.model.NXPToyNsrrsPenaltyInfo;
import kr.co.callalin.npaccount.auth.result.model.NXPToyPlatformUserInfo;
import kr.co.callalin.npaccount.auth.result.model.NXToyNexonUserInfo;

/**
 * Server로 부터 GetUserInfo를 호출하여 얻어온 이용자 정보
 */
public class NXToyUserInfoResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    /**
     * 생성자
     *
     * @param aCode      이용자 정보api결과값
     * @param aMessage   메시지
     * @param aErrorCode 에러 상세 메시지
     */
    private NXToyUserInfoResult(int aCode, String aMessage, String aErrorCode) {
        // Fixes the GetUserInfo tag. The third argument goes to the parent as its error message
        // despite the name aErrorCode.
        super(aCode, aMessage, aErrorCode, NXToyRequestTag.GetUserInfo.getValue());
    }

    // result structure
    public static class ResultSet extends NXClassInfo {
        /**
         * The deprecated npsn, npsnString and pushAgree fields remain in the payload next to
         * npsnUserInfo.
         */
        @Deprecated
        public long npsn;
        @Deprecated
        public String npsnString;
        public NXToyUserInfo npsnUserInfo;
        public String guid;
        public NXToyNexonUserInfo nkUserInfo;
        @Deprecated
        public int pushAgree;
        public String email;
        //플랫폼 유저 정보
        public NXPToyPlatformUserInfo platformUserInfo;
        /**
         * May be null, so check it before reading.
         */
        @Nullable
        public NXPToyNsrrsPenaltyInfo nsrrsPenaltyInfo;

        public String npToken;
        public String npaCode;
    }
}
