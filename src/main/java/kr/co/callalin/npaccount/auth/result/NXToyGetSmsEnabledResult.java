package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Whether the ad text messages (SMS) can be turned on for the user, tagged GetSmsEnabled.
 */
public class NXToyGetSmsEnabledResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public boolean isEnable;
    }

    /**
     * The only constructor. There is no no-arg form, so callers must give a code and both
     * messages.
     */
    public NXToyGetSmsEnabledResult(int code, String message, String errorMessage) {
        super(code, message, errorMessage, NXToyRequestTag.GetSmsEnabled.getValue());
    }
}
