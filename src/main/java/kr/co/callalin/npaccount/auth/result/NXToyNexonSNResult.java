/*
 * Result of GetNexonSN, holding a serial number in string and long form plus npSN and account
 * identifiers in a nested ResultSet. The tagless constructors use GetNexonSN, while the
 * four-argument one accepts a caller's tag.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyNexonSNResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * nexonSNString and nexonSN are independent fields, and nothing here ties their values
         * together.
         */
        public String nexonSNString;
        public long npSN;
        public long nexonSN;
        public String guid;
        public String memberId;
        public int memberType;
        public String memSNUuid;
    }

    public NXToyNexonSNResult() {
        this(0, "", "");
    }

    public NXToyNexonSNResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXToyNexonSNResult(int aCode, String aMessage, String aErrorMessage) {
        super(aCode, aMessage, aErrorMessage, NXToyRequestTag.GetNexonSN.getValue());
    }

    /**
     * Replaces the GetNexonSN default with aRequestTag so other requests can reuse this shape.
     */
    public NXToyNexonSNResult(int aCode, String aMessage, String aErrorMessage, int aRequestTag) {
        super(aCode, aMessage, aErrorMessage, aRequestTag);
    }
}
