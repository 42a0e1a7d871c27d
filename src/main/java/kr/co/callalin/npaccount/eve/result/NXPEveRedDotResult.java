/*
 * Holds the parsed reply of the red-dot request: the inherited error fields plus a ResultSet with
 * the npsn, the character id and the placement list. Each shorter constructor passes defaults down
 * the chain, so new NXPEveRedDotResult() ends with error code 0, empty texts and the
 * RegisterEveRedDot tag.
 */
package kr.co.callalin.npaccount.eve.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.eve.result.model.NXPEveRedDotPlacement;

public class NXPEveRedDotResult extends NXToyResult {

    /**
     * Created with the object, so result is non-null right after construction.
     */
    public ResultSet result = new ResultSet();

    public NXPEveRedDotResult() {
        this(0, "");
    }
    public NXPEveRedDotResult(int errorCode, String errorText) {
        this(errorCode, errorText, "");
    }
    public NXPEveRedDotResult(int errorCode, String errorText, String trCode) {
        this(errorCode, errorText, trCode, NXToyRequestTag.RegisterEveRedDot.getValue());
    }

    public NXPEveRedDotResult(int errorCode, String errorText, String trCode, int requestTag) {
        super(errorCode, errorText, trCode, requestTag);
    }

    public class ResultSet extends NXClassInfo {
        public String npsn;
        public String characterId;
        public List<NXPEveRedDotPlacement> placements;
    }
}
