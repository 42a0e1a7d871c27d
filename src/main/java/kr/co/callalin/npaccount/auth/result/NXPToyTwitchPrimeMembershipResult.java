/*
 * Holds a membership-check reply with a single isPrimeMember flag. Constructors chain down to the
 * three-argument one, which passes the VerifyTwitchPrimeMembership tag and builds result.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPToyTwitchPrimeMembershipResult extends NXToyResult {

    public ResultSet result;

    public NXPToyTwitchPrimeMembershipResult()
    {
        this(0, "", "");
    }

    public NXPToyTwitchPrimeMembershipResult(int code, String message)
    {
        this(code, message, "");
    }

    public NXPToyTwitchPrimeMembershipResult(int code, String message, String errorMessage)
    {
        super(code, message, errorMessage, NXToyRequestTag.VerifyTwitchPrimeMembership.getValue());

        result = new ResultSet();
    }

    public class ResultSet extends NXClassInfo {
        /**
         * Explicitly false, so a reply that never sets the flag reads as not a member.
         */
        public boolean isPrimeMember = false;
    }
}
