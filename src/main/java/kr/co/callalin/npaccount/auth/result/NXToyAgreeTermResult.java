/*
 * Holds the reply to a terms agreement, with agreement time and token strings in ResultSet.
 * Constructors chain to the three-argument one, which passes the AgreeTerms tag to NXToyResult and
 * creates result.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyAgreeTermResult extends NXToyResult {

    public ResultSet result;

    public NXToyAgreeTermResult() {
        this(0, "", "");
    }

    public NXToyAgreeTermResult(int code, String message) {
        this(code, message, "");
    }

    public NXToyAgreeTermResult(int code, String message, String errorMessage) {
        super(code, message, errorMessage, NXToyRequestTag.AgreeTerms.getValue());

        result = new ResultSet();
    }

    public class ResultSet extends NXClassInfo {
        public String agreeAt;  // 동의 일시
        public String npToken;  // Token
    }
}
