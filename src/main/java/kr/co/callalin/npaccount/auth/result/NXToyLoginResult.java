package kr.co.callalin.npaccount.auth.result;

import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXPToyNsrrsPenaltyInfo;

/**
 * Result for login; the private constructor means instances are not made with new outside this
 * class.
 */
public class NXToyLoginResult extends NXToyResult {

    public static final int LOGIN_RESULT_TYPE_LOGIN = 0;  // 멤버십 ID로 로그인, NPSN으로 로그인
    public static final int LOGIN_RESULT_TYPE_LINK = 1;   // 생성->멤버십 ID 로 연동
    /**
     * Value 2 carries no explanatory note; the other types are described beside their constants.
     */
    public static final int LOGIN_RESULT_TYPE_CHANGE = 2;

    public ResultSet result = new ResultSet();

    private NXToyLoginResult() {
        // Code 0 and empty messages, always tagged Login.
        super(0, "", "", NXToyRequestTag.Login.getValue());
    }

    /**
     * Static nested class, so it can be created without an enclosing login result.
     */
    public static class ResultSet extends NXClassInfo {
        /**
         * Holds one of the LOGIN_RESULT_TYPE_ constants.
         */
        public int loginResultType;
        /**
         * May be null, so check before use.
         */
        @Nullable
        public NXPToyNsrrsPenaltyInfo nsrrsPenaltyInfo;
        @Deprecated
        public long npSN;
        @Deprecated
        public int withdrawExpiresIn;
        @Deprecated
        public int isNewUser;
        //@deprecated 외부 NGA사용하는 경우가 아니면 사용안함
        @Deprecated
        public List<NXToyTerm> termsAgree;
        //@deprecated 외부 NGA사용하는 경우가 아니면 사용안함
        @Deprecated
        public String umKey;
        //@deprecated 외부 NGA사용하는 경우가 아니면 사용안함
        @Deprecated
        public String npToken;
        //@deprecated 외부 NGA사용하는 경우가 아니면 사용안함
        @Deprecated
        public String npaCode;
    }
}
