/*
 * Carries a user info response; unlike its siblings, the result field is the NXPKakaoUserInfo
 * model itself rather than a nested ResultSet, and the GetKakaoUserInfo tag is fixed in the
 * three-argument constructor.
 */
package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.sns.result.model.NXPKakaoUserInfo;

public class NXPKakaoUserInfoResult extends NXToyResult {
    /**
     * Starts as an empty model, so it is non-null from construction.
     */
    public NXPKakaoUserInfo result = new NXPKakaoUserInfo();

    public NXPKakaoUserInfoResult() {
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPKakaoUserInfoResult(int errorCode, String errorText) {
        this(errorCode, errorText, "");
    }

    public NXPKakaoUserInfoResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail, NXToyRequestTag.GetKakaoUserInfo.getValue());
    }
}
