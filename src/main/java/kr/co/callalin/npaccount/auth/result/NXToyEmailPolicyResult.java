/*
 * Keeps the subscription state and policy in a nested ResultSet made with the object; the
 * constructors chain with empty-string defaults and pass no request tag.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;

/**
 * E-mail policy result: the subscription state and the policy.
 */
public class NXToyEmailPolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * An int, not a boolean; it defaults to 0, and policy defaults to null until a reply fills
         * them.
         */
        public int isSubscription;
        public NXPPolicy policy;
    }

    public NXToyEmailPolicyResult() {
        this(0, "", "");
    }

    public NXToyEmailPolicyResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXToyEmailPolicyResult(int aCode, String aMessage, String aErrorMessage) {
        super(aCode, aMessage, aErrorMessage);
    }
}
