/*
 * Holds the plate-info response: a title and a list of NXToyPlateInfo items inside ResultSet, with
 * error fields and the GetPlateInfo tag from the base result.
 */
package kr.co.callalin.npaccount.plate.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyPlateInfo;

public class NXToyPlateInfoResult extends NXToyResult {
    public class ResultSet extends NXClassInfo { 
        public String title;
        public List<NXToyPlateInfo> items;
    }

    public ResultSet result;
    
    public NXToyPlateInfoResult() { this(0, "", ""); }
    public NXToyPlateInfoResult(int errorCode, String errorText) { this(errorCode, errorText, ""); }
    public NXToyPlateInfoResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail, NXToyRequestTag.GetPlateInfo.getValue());
        // ResultSet is created up front so callers can read result without a null check; until
        // something fills them, title and items are null.
        this.result = new ResultSet();
    }
}
