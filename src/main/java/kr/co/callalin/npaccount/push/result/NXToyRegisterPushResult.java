/*
 * Both constructors tag the result RegisterPush, the same tag NXPPush uses when it skips a
 * repeated registration.
 */
package kr.co.callalin.npaccount.push.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of registering the push token (v1).
 */
public class NXToyRegisterPushResult extends NXToyResult {
    public NXToyRegisterPushResult() {
        // Defaults to code 0 with empty message and sub code.
        this(0, "", "");
    }

    public NXToyRegisterPushResult(int code, String message, String subCode) {
        super(code, message, subCode, NXToyRequestTag.RegisterPush.getValue());
    }
}
