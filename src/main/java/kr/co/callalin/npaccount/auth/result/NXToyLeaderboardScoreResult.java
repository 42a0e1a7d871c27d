/*
 * Holds a single NXToyLeaderboardScore in a nested ResultSet for the LoadCurrentPlayerScore
 * request. The shorter constructors chain to the three-argument one with empty strings.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXToyLeaderboardScore;

public class NXToyLeaderboardScoreResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * Null until assigned.
         */
        public NXToyLeaderboardScore score;
    }

    public NXToyLeaderboardScoreResult() {
        this(0, "", "");
    }

    public NXToyLeaderboardScoreResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXToyLeaderboardScoreResult(int aCode, String aMessage, String aErrorMessage) {
        super(aCode, aMessage, aErrorMessage, NXToyRequestTag.LoadCurrentPlayerScore.getValue());
    }
}
