/*
 * Result of GetNPSNs, holding a flat list of npSN values and a map from a string key to its own
 * npSN list. Constructors chain to the three-argument form with empty strings.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;
import java.util.Map;

public class NXToyNPSNsResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * The list here and the map below both start null until assigned.
         */
        public List<Long> npSNs;

        // facebook or twitter or platform
        public Map<String, List<Long>> linkWithSNS;
    }

    public NXToyNPSNsResult() {
        this(0, "", "");
    }

    public NXToyNPSNsResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXToyNPSNsResult(int aCode, String aMessage, String aErrorMessage) {
        super(aCode, aMessage, aErrorMessage, NXToyRequestTag.GetNPSNs.getValue());
    }
}
