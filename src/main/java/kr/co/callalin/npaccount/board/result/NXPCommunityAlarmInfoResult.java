/*
 * Holds the new-post count reply; the JSON field "result" or "data" fills the result set, whose
 * newRecordNum stays 0 if absent.
 */
package kr.co.callalin.npaccount.board.result;

import com.google.gson.annotations.SerializedName;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPCommunityAlarmInfoResult extends NXToyResult {
    /**
     * The shorter constructors pass 0 and empty strings for the missing error code, message and
     * body.
     */
    public NXPCommunityAlarmInfoResult() {
        this(0, "");
    }

    public NXPCommunityAlarmInfoResult(int errorCode, String message) {
        this(errorCode, message, "");
    }

    public NXPCommunityAlarmInfoResult(int errorCode, String message, String body) {
        super(errorCode, message, body);
    }

    @SerializedName(value = "result", alternate = {"data"})
    public ResultSet result  = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public int newRecordNum = 0;
    }
}
