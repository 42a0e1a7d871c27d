/*
 * Holds the game-info response: the base result's error fields plus a ResultSet of title, company,
 * contact and rating fields, tagged GetGameInfo.
 */
package kr.co.callalin.npaccount.plate.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

@Deprecated
public class NXToyGameInfoResult extends NXToyResult {
    public ResultSet result;
    public class ResultSet extends NXClassInfo {
        public String title;
        public String company;
        public String companyNo;
        public String tel;
        public String grbRating;
        public List<String> grbField;
    }

    /**
     * Both shorter constructors delegate to the three-argument one with empty strings, so every
     * instance gets the GetGameInfo tag and a non-null result.
     */
    public NXToyGameInfoResult() { this(0, "", "");}
    public NXToyGameInfoResult(int errorCode, String errorText) { this(errorCode, errorText, ""); }
    public NXToyGameInfoResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail, NXToyRequestTag.GetGameInfo.getValue());
        this.result = new ResultSet();
    }
}
