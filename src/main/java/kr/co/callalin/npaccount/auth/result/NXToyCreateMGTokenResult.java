/*
 * Holds the MG token reply: the token string and a long expirationDate in ResultSet. Constructors
 * chain to the three-argument one, which passes the CreateMGToken tag and creates result.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * MG Token 요청 결과 클래스
 */
public class NXToyCreateMGTokenResult extends NXToyResult {

    public ResultSet result;

    public NXToyCreateMGTokenResult() {
        this(0, "", "");
    }

    public NXToyCreateMGTokenResult(int code, String message) {
        this(code, message, "");
    }

    public NXToyCreateMGTokenResult(int code, String message, String errorMessage) {
        super(code, message, errorMessage, NXToyRequestTag.CreateMGToken.getValue());

        result = new ResultSet();
    }

    public class ResultSet extends NXClassInfo {
        public String mgToken; // MG Token
        public long expirationDate; // 만료기간

        /**
         * Package-private, so only this package can build a ResultSet, always through an outer
         * instance.
         */
        ResultSet() {}
    }

}
