/*
 * Result of a lookup by membership id, holding the long npSN, the string nexonSN, the member id
 * and type and memSNUuid in a nested ResultSet, tagged GetNexonSNByMembershipId.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyGetNexonSNByMembershipIdResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyGetNexonSNByMembershipIdResult() {
        this(0, "", "");
    }

    public NXToyGetNexonSNByMembershipIdResult(int errorCode, String message) {
        // Unlike most sibling results, this two-argument form reuses message as the error message
        // instead of an empty string, so both fields get the same text.
        this(errorCode, message, message);
    }

    public NXToyGetNexonSNByMembershipIdResult(int errorCode, String message, String errorMessage) {
        super(errorCode, message, errorMessage, NXToyRequestTag.GetNexonSNByMembershipId.getValue());
    }

    /**
     * This is declared after the field that creates it. As a non-static inner class, each instance
     * belongs to its enclosing result.
     */
    public class ResultSet extends NXClassInfo {
        public long npSN;
        public String nexonSN;
        public String memberId;
        public int memberType;
        public String memSNUuid;
    }
}
