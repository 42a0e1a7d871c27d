/*
 * Holds the user's push policies as one NXPPushPolicies value inside a ResultSet built with the
 * object; every constructor path ends in the three-argument one, so the tag is set whichever
 * constructor is called.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.push.NXPPushPolicies;

/**
 * The push policies of the signed-in user (ad, night and the game's own), tagged GetPushPolicy.
 */
public class NXToyGetPushPolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * Null until a reply fills it.
         */
        public NXPPushPolicies policies;
    }

    public NXToyGetPushPolicyResult() {
        this(0, "", "");
    }

    public NXToyGetPushPolicyResult(int code, String message) {
        this(code, message, "");
    }

    public NXToyGetPushPolicyResult(int code, String message, String errorMessage) {
        super(code, message, errorMessage, NXToyRequestTag.GetPushPolicy.getValue());
    }
}
