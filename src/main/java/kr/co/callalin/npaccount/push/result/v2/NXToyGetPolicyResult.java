/*
 * Holds a policy lookup response: a push group and a kind group, each with a name and a map from
 * key to an agreement entry (name, enable flag), plus a token and a service ID. Both maps start
 * out empty.
 */
package kr.co.callalin.npaccount.push.result.v2;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

public class NXToyGetPolicyResult extends NXToyResult {
    public Push push = new Push();
    public Kind kind = new Kind();

    public String npToken;
    public int svcID;

    public class Push {
        public String name;
        public Map<String, PoliciesAgreeStatement> policies = new HashMap<>();
    }

    public class Kind {
        public String name;
        public Map<String, PoliciesAgreeStatement> policies = new HashMap<>();
    }

    public class PoliciesAgreeStatement {
        public String name;
        public Boolean enable;
    }

    /**
     * The no-argument form passes error code 0 and empty messages to the base result.
     */
    public NXToyGetPolicyResult() {
        this(0, "", "");
    }

    public NXToyGetPolicyResult(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, "");
    }

    public NXToyGetPolicyResult(int errorCode, String errorMessage, String errorMessageDetail) {
        super(errorCode, errorMessage, errorMessageDetail);
    }
}
