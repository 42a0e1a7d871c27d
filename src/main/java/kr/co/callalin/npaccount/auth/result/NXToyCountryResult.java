/*
 * Holds a country lookup reply with both a text country and an int countryCode in ResultSet.
 * Constructors chain to the three-argument one, which passes the GetCountry tag and creates
 * result.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyCountryResult extends NXToyResult {

    public ResultSet result;

    public NXToyCountryResult() {
        this(0, "", "");
    }

    public NXToyCountryResult(int code, String message) {
        this(code, message, "");
    }

    public NXToyCountryResult(int code, String message, String errorMessage) {
        super(code, message, errorMessage, NXToyRequestTag.GetCountry.getValue());

        result = new ResultSet();
    }

    public class ResultSet extends NXClassInfo {
        public String country; // 국가 코드. (ex: KR,US)
        /**
         * Defaults to 0, which matches neither listed value, until set.
         */
        public int countryCode; //1 = KR, 2 = US
    }
}
