/*
 * Holds the policy list in a nested ResultSet created with the object; each constructor ends in
 * the three-argument form, which passes the GetPolicyList tag value to the superclass.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;

/**
 * Result of the policy list request.
 */
public class NXToyGetPolicyListResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * Null until filled: result itself exists from construction, but result.policyList may
         * still be null.
         */
        public List<NXPPolicy> policyList;
    }

    public NXToyGetPolicyListResult() {
        this(0, "", "");
    }

    public NXToyGetPolicyListResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXToyGetPolicyListResult(int aCode, String aMessage, String aErrorMessage) {
        super(aCode, aMessage, aErrorMessage, NXToyRequestTag.GetPolicyList.getValue());
    }
}
