/*
 * Holds the ad text message policy reply in a nested ResultSet created along with the object, so
 * result is non-null right after construction; the two shorter constructors fill the missing texts
 * with empty strings.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The advertisement text message setting: the policy's name and whether it is agreed to.
 */
public class NXPGetAdMessagePolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public String name;
        public boolean enable;
    }

    /**
     * Defaults to code 0 with empty message and error text.
     */
    public NXPGetAdMessagePolicyResult() {
        this(0, "", "");
    }

    public NXPGetAdMessagePolicyResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXPGetAdMessagePolicyResult(int aCode, String aMessage, String aErrorMessage) {
        super(aCode, aMessage, aErrorMessage);
    }
}
