/*
 * Result of the login request and its bridge to the public NXToyLoginResult. The ResultSet holds
 * the account and session fields of the response, including an optional Nsrrs penalty record.
 * convertToLoginResult copies everything through a JSON round-trip, then rebuilds the penalty info
 * in its public form for the NsrrsCommonBlock error.
 */
package kr.co.callalin.npaccount.auth.result.internal;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXJsonUtil;

import java.util.List;

import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.internal.model.NsrrsPenaltyInfo;
import kr.co.callalin.npaccount.auth.result.model.NXPToyNsrrsPenaltyInfo;
import kr.co.callalin.npaccount.auth.result.model.NXToyNexonUserInfo;

public class ToyLoginResult extends NXToyResult
{
    /**
     * These three numbers, 0 to 2, coincide with the values of NXPToyAccountState Login, Linked
     * and Changed.
     */
    public static final int LOGIN_RESULT_TYPE_LOGIN = 0;
    public static final int LOGIN_RESULT_TYPE_LINK = 1;
    public static final int LOGIN_RESULT_TYPE_CHANGE = 2;

    public static class ResultSet extends NXClassInfo
    {
        public String guid;
        public String npToken;
        public String npaCode;
        public long npSN;
        public int isNewUser;
        public String sessionToken;
        public List<NXToyTerm> termsAgree;
        public int memberType;
        public NXToyNexonUserInfo nkUserInfo;
        public String umKey;
        public String memberId;
        public int loginResultType;
        public int withdrawExpiresIn;

        @SerializedName("nsrrs") @Nullable
        public NsrrsPenaltyInfo nsrrsPenaltyInfo;
    }

    public ResultSet result = new ResultSet();

    public ToyLoginResult() {
        this(0, "", "");
    }

    /**
     * Serializes this object with NXJsonUtil and parses the text back as NXToyLoginResult, so
     * fields whose JSON names match carry over. Only when errorCode equals
     * AuthErrorCode.NsrrsCommonBlock and a penalty is present is result.nsrrsPenaltyInfo replaced
     * by a new NXPToyNsrrsPenaltyInfo built from type alone; releaseToken is not passed on by this
     * step, and for other error codes the field is left as the round-trip produced it.
     */
    public NXToyLoginResult convertToLoginResult() {
        NXToyLoginResult toyLoginResult = NXJsonUtil.fromObject(NXJsonUtil.toJsonString(this), NXToyLoginResult.class);

        if (this.errorCode == AuthErrorCode.NsrrsCommonBlock.value) {
            if (this.result.nsrrsPenaltyInfo != null) {
                toyLoginResult.result.nsrrsPenaltyInfo = new NXPToyNsrrsPenaltyInfo(this.result.nsrrsPenaltyInfo.type);
            }
        }

        return toyLoginResult;
    }

    public ToyLoginResult(final int errorCode, final String message)
    {
        this(errorCode, message, "");
    }

    public ToyLoginResult(final int errorCode, final String message, final String referenceCode)
    {
        super(errorCode, message, referenceCode, NXToyRequestTag.Login.getValue());
    }

    /**
     * Lets a caller choose the request tag instead of NXToyRequestTag.Login.
     */
    public ToyLoginResult(final int errorCode, final String message, final String referenceCode, final int tag) {
        super(errorCode, message, referenceCode, tag);
    }
}
