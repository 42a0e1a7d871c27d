/*
 * Wraps a single npsn value for the GetNPSN request. The shorter constructors chain to the
 * three-argument one with empty strings.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyNpsnResult extends NXToyResult {

    public class ResultSet extends NXClassInfo
    {
        public long npsn;
    }

    public ResultSet result = new ResultSet();

    public NXToyNpsnResult()
    {
        this(0, "", "");
    }

    public NXToyNpsnResult(int aCode, String aMessage)
    {
        this(aCode, aMessage, "");
    }

    public NXToyNpsnResult(int aCode, String aMessage, String aErrorMessage)
    {
        super(aCode, aMessage, aErrorMessage, NXToyRequestTag.GetNPSN.getValue());
    }

    /**
     * This class reaches a custom tag differently from siblings that pass it to super: it calls
     * the tagless parent constructor, then assigns requestTag, which replaces whatever tag that
     * constructor set.
     */
    public NXToyNpsnResult(int aCode, String aMessage, String aErrorMessage, int aRequestTag)
    {
        super(aCode, aMessage, aErrorMessage);
        this.requestTag = aRequestTag;
    }
}
