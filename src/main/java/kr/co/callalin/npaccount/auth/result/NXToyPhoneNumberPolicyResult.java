/*
 * Holds a subscription flag and an NXPPolicy in a nested ResultSet. No request tag is passed; the
 * constructors chain to the parent's tagless three-argument constructor.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;

public class NXToyPhoneNumberPolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo
    {
        /**
         * An int flag, 0 until assigned.
         */
        public int isSubscription;
        public NXPPolicy policy;
    }

    public NXToyPhoneNumberPolicyResult()
    {
        this(0, "", "");
    }

    public NXToyPhoneNumberPolicyResult(int aCode, String aMessage)
    {
        this(aCode, aMessage, "");
    }

    public NXToyPhoneNumberPolicyResult(int aCode, String aMessage, String aErrorMessage)
    {
        super(aCode, aMessage, aErrorMessage);
    }
}
