/*
 * Holds loaded achievement data as a list of NXToyAchievment in ResultSet. All constructors reach
 * the three-argument one, which passes the LoadAchievementData tag and creates result.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyAchievment;

public class NXToyAchievementsResult extends NXToyResult {

    public ResultSet result;

    public NXToyAchievementsResult() {
        this(0, "", "");
    }

    public NXToyAchievementsResult(int code, String message) {
        this(code, message, "");
    }

    public NXToyAchievementsResult(int code, String message, String errorMessage) {
        super(code, message, errorMessage, NXToyRequestTag.LoadAchievementData.getValue());

        result = new ResultSet();
    }

    public class ResultSet extends NXClassInfo {
        /**
         * Starts null, so an unfilled reply has no list rather than an empty one.
         */
        public List<NXToyAchievment> achievements;
    }
}
