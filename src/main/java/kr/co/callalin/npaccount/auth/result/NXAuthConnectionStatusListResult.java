/*
 * Holds the reply to a connection-status request: NXToyResult keeps the code and messages, and
 * ResultSet carries a list of NXAuthConnectionStatus. Each constructor chains to the
 * three-argument one, so the tag and a fresh ResultSet are set however the object is built.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXAuthConnectionStatus;

public class NXAuthConnectionStatusListResult extends NXToyResult {

    public ResultSet result;

    public NXAuthConnectionStatusListResult() {
        this(0, "", "");
    }

    public NXAuthConnectionStatusListResult(int code, String message) {
        this(code, message, "");
    }

    public NXAuthConnectionStatusListResult(int code, String message, String errorMessage) {
        super(code, message, errorMessage, NXToyRequestTag.GetSnsConnectionStatus.getValue());

        result = new ResultSet();
    }

    public class ResultSet extends NXClassInfo {
        /**
         * Never assigned here, so it stays null until something fills it.
         */
        public List<NXAuthConnectionStatus> list;
    }
}
