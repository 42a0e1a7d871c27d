/*
 * Result for the GetNexonSNByNaverChannel request, holding nexonSNString and a long nexonSN in a
 * nested ResultSet. The shorter constructors chain to the three-argument one with empty strings.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyGetNexonSNByNaverChannelResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * The two fields are set separately, and nothing in this class keeps the string and the
         * long in agreement.
         */
        public String nexonSNString;
        public long nexonSN;
    }

    public NXToyGetNexonSNByNaverChannelResult() {
        this(0, "", "");
    }

    public NXToyGetNexonSNByNaverChannelResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXToyGetNexonSNByNaverChannelResult(int aCode, String aMessage, String aErrorMessage) {
        super(aCode, aMessage, aErrorMessage, NXToyRequestTag.GetNexonSNByNaverChannel.getValue());
    }
}
