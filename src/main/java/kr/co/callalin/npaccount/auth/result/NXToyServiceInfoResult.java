/*
 * Result of GetSvcInfo whose ResultSet adds nothing to NXToyServiceInfo, so the payload fields are
 * exactly that model's. The shorter constructors chain to the three-argument one with empty
 * strings.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXToyServiceInfo;

public class NXToyServiceInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    /**
     * The empty body only makes an inner type of NXToyServiceInfo bound to this result.
     */
    public class ResultSet extends NXToyServiceInfo
    {

    }


    public NXToyServiceInfoResult()
    {
        this(0, "", "");
    }

    public NXToyServiceInfoResult(int aCode, String aMessage)
    {
        this(aCode, aMessage, "");
    }

    public NXToyServiceInfoResult(int aCode, String aMessage, String aErrorMessage)
    {
        super(aCode, aMessage, aErrorMessage, NXToyRequestTag.GetSvcInfo.getValue());
    }
}
