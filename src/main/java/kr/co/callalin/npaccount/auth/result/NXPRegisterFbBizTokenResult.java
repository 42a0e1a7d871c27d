/*
 * Carries only the superclass code and texts; each constructor funnels into the three-argument
 * form, which also passes the RegisterFbBizToken tag value, whichever constructor built the
 * instance.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of registering the Facebook business token.
 */
public class NXPRegisterFbBizTokenResult extends NXToyResult {
    public NXPRegisterFbBizTokenResult() {
        this(0, "", "");
    }

    public NXPRegisterFbBizTokenResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXPRegisterFbBizTokenResult(int aCode, String aMessage, String aErrorMessage) {
        super(aCode, aMessage, aErrorMessage, NXToyRequestTag.RegisterFbBizToken.getValue());
    }
}
