/*
 * Result of the event-keys request: beside the base error code and messages it carries the project
 * id, the list of event keys and the marketing tool settings.
 */
package kr.co.callalin.npaccount.eventkeys.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

public class NXPEventKeysInfoResult extends NXToyResult {
    public NXPEventKeysInfoResult() {
        this(0, "", "");
    }

    public NXPEventKeysInfoResult(int errorCode, String message) {
        this(errorCode, message, "");
    }

    public NXPEventKeysInfoResult(int errorCode, String message, String detailsOfError) {
        super(errorCode, message, detailsOfError);
    }

    /**
     * Starts non-null, so result can be read even when no data was filled in.
     */
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public String projectId;
        public List<NXPEventKeysInfo> eventKeys;
        public NXPMarketingToolInfo marketingTool;
    }
}
