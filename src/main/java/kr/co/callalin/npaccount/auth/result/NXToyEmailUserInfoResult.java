/*
 * Carries a user's email account data as flat public fields on the result itself rather than in a
 * nested ResultSet. Every constructor ends in the three-argument one, which fixes the
 * GetEmailUserInfo request tag.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXToyEmailUserInfo;

public class NXToyEmailUserInfoResult extends NXToyResult {
    //GUID
    public String guid;
    //이메일
    public String email;
    //이메일 인증 여부
    public int verified;
    //인증 방식
    public String  auth_type;
    //추가 사용자 정보
    public NXToyEmailUserInfo extend;

    public NXToyEmailUserInfoResult() {
        this(0, "", "");
    }

    public NXToyEmailUserInfoResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXToyEmailUserInfoResult(int aCode, String aMessage, String aErrorMessage) {
        // All fields keep Java defaults until assigned: verified is an int, not a boolean, and
        // reads 0, while the object fields read null.
        super(aCode, aMessage, aErrorMessage, NXToyRequestTag.GetEmailUserInfo.getValue());
    }
}
