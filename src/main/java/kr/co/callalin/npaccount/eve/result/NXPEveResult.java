/*
 * Same shape as the red-dot result, but for the ShowEve request tag. The no-argument constructor
 * chains down to code 0, empty texts and that tag, and ResultSet carries a link type, a pid and a
 * meta string.
 */
package kr.co.callalin.npaccount.eve.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPEveResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public NXPEveResult() {
        this(0, "");
    }

    public NXPEveResult(int errorCode, String errorText) {
        this(errorCode, errorText, "");
    }

    public NXPEveResult(int errorCode, String errorText, String trCode) {
        this(errorCode, errorText, trCode, NXToyRequestTag.ShowEve.getValue());
    }

    public NXPEveResult(int errorCode, String errorText, String trCode, int requestTag) {
        super(errorCode, errorText, trCode, requestTag);
    }

    public class ResultSet extends NXClassInfo {

        public int linkType;
        public String pid;
        public String meta;
    }
}
