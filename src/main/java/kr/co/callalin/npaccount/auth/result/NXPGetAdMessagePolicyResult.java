package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The advertisement text message policy: its name and whether the user enabled it.
 */
public class NXPGetAdMessagePolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public String name;
        public boolean enable;
    }

    public NXPGetAdMessagePolicyResult() {
        super();
    }

    public NXPGetAdMessagePolicyResult(int code, String message) {
        super(code, message);
    }

    public NXPGetAdMessagePolicyResult(int code, String message, String errorMessage) {
        super(code, message, errorMessage);
    }
}
