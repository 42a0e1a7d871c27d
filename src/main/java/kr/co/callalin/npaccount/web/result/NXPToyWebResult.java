/*
 * Result type for a web request that keeps the error code, text, detail and request tag of
 * NXToyResult and adds a nested ResultSet holding a url. The shorter constructors default to code
 * 0, empty strings and tag 0.
 */
package kr.co.callalin.npaccount.web.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPToyWebResult extends NXToyResult
{
    public NXPToyWebResult()
    {
        this(0,"", "");
    }

    public NXPToyWebResult(int in_errorCode, String in_errorText)
    {
        this(in_errorCode, in_errorText, "");
    }

    public NXPToyWebResult(int in_errorCode, String in_errorText, String in_errorDetail)
    {
        this(in_errorCode, in_errorText, in_errorDetail, 0);
    }

    public NXPToyWebResult(int in_errorCode, String in_errorText, String in_errorDetail, int in_requestTag)
    {
        super(in_errorCode, in_errorText, in_errorDetail, in_requestTag);
    }

    /**
     * Created with the object, so result is never null on a freshly built instance.
     */
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo
    {
        public String url;
    }
}
