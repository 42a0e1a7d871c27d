/*
 * Result of the user-info request, with a ResultSet of account identifiers, tokens, email, push
 * consent, user info from two sources and an optional Nsrrs penalty. convertToUserInfoResult turns
 * it into the public NXToyUserInfoResult in the same way as the login conversion: a JSON
 * round-trip, then a penalty rebuilt from its type only for the NsrrsCommonBlock error.
 */
package kr.co.callalin.npaccount.auth.result.internal;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyUserInfo;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult;
import kr.co.callalin.npaccount.auth.result.internal.model.NsrrsPenaltyInfo;
import kr.co.callalin.npaccount.auth.result.model.NXPToyNsrrsPenaltyInfo;
import kr.co.callalin.npaccount.auth.result.model.NXPToyPlatformUserInfo;
import kr.co.callalin.npaccount.auth.result.model.NXToyNexonUserInfo;

public class ToyUserInfoResult extends NXToyResult
{
    public static class ResultSet extends NXClassInfo
    {
        @Deprecated
        public String npsnString;
        @Deprecated
        public long npsn;

        public NXToyNexonUserInfo nkUserInfo;
        public String npaCode;
        public String npToken;
        public String guid;
        public String email;
        public int pushAgree;
        public NXToyUserInfo npsnUserInfo;
        public NXPToyPlatformUserInfo platformUserInfo;
        /**
         * Starts false, so no toast is flagged unless set.
         */
        public boolean doToast = false;

        /**
         * Gson reads the JSON key nsrrs into this nullable field.
         */
        @SerializedName("nsrrs") @Nullable
        public NsrrsPenaltyInfo nsrrsPenaltyInfo;
    }

    public ResultSet result = new ResultSet();

    public ToyUserInfoResult()
    {
        this(0, "", "");
    }

    /**
     * Round-trips this object through NXJsonUtil JSON into NXToyUserInfoResult; then, only for
     * errorCode NsrrsCommonBlock with a non-null penalty, replaces the target's penalty with an
     * NXPToyNsrrsPenaltyInfo holding just the type string, e.g. a penalty of type BLOCK_COUNTRY
     * becomes penaltyType BLOCK_COUNTRY.
     */
    public NXToyUserInfoResult convertToUserInfoResult() {
        NXToyUserInfoResult toyUserInfoResult = NXJsonUtil.fromObject(NXJsonUtil.toJsonString(this), NXToyUserInfoResult.class);

        if (this.errorCode == AuthErrorCode.NsrrsCommonBlock.value) {
            if (this.result.nsrrsPenaltyInfo != null) {
                toyUserInfoResult.result.nsrrsPenaltyInfo = new NXPToyNsrrsPenaltyInfo(this.result.nsrrsPenaltyInfo.type);
            }
        }

        return toyUserInfoResult;
    }

    public ToyUserInfoResult(final int errorCode, final String message)
    {
        this(errorCode, message, "");
    }

    public ToyUserInfoResult(final int errorCode, final String message, final String referenceCode)
    {
        // Every other constructor chains here, so each instance is tagged with
        // NXToyRequestTag.GetUserInfo.
        super(errorCode, message, referenceCode, NXToyRequestTag.GetUserInfo.getValue());
    }
}
