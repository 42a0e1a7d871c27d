/*
 * Result of a promotion content click, holding pid and meta strings in a nested ResultSet. The
 * tagless constructors use PromotionPid, while the four-argument one lets a caller supply another
 * request tag for the same payload.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyPromotionShowContentClickResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo
    {
        public String pid;
        public String meta;
    }


    public NXToyPromotionShowContentClickResult()
    {
        this(0, "", "");
    }

    public NXToyPromotionShowContentClickResult(int aCode, String aMessage)
    {
        this(aCode, aMessage, "");
    }

    public NXToyPromotionShowContentClickResult(int aCode, String aMessage, String aErrorMessage)
    {
        super(aCode, aMessage, aErrorMessage, NXToyRequestTag.PromotionPid.getValue());
    }

    /**
     * Forwards aRequestTag to the parent in place of the PromotionPid default.
     */
    public NXToyPromotionShowContentClickResult(int aCode, String aMessage, String aErrorMessage, int aRequestTag)
    {
        super(aCode, aMessage, aErrorMessage, aRequestTag);
    }
}
