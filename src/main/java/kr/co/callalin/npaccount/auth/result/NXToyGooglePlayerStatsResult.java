/*
 * Wraps one NXToyGooglePlayerStats object in a nested ResultSet for the GetPlayerStats request.
 * The shorter constructors chain to the three-argument one with empty strings for the missing
 * messages.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXToyGooglePlayerStats;

public class NXToyGooglePlayerStatsResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * Null until assigned.
         */
        public NXToyGooglePlayerStats googlePlayerStats;
    }

    public NXToyGooglePlayerStatsResult() {
        this(0, "", "");
    }

    public NXToyGooglePlayerStatsResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXToyGooglePlayerStatsResult(int aCode, String aMessage, String aErrorMessage) {
        super(aCode, aMessage, aErrorMessage, NXToyRequestTag.GetPlayerStats.getValue());
    }
}
