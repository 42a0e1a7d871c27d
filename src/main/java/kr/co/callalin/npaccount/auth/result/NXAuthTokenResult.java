/*
 * Holds the reply to a token-list request, with the inherited code and messages and a ResultSet
 * whose list holds NXAuthToken items. All constructors reach the three-argument one, which sets
 * the GetTokenList tag and creates the ResultSet.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXAuthToken;

public class NXAuthTokenResult extends NXToyResult {

    public ResultSet result;

    public NXAuthTokenResult() {
        this(0, "", "");
    }

    public NXAuthTokenResult(int code, String message) {
        this(code, message, "");
    }

    public NXAuthTokenResult(int code, String message, String errorMessage) {
        super(code, message, errorMessage, NXToyRequestTag.GetTokenList.getValue());

        result = new ResultSet();
    }

    public class ResultSet extends NXClassInfo {
        /**
         * Starts as null until filled.
         */
        public List<NXAuthToken> list;
    }
}
