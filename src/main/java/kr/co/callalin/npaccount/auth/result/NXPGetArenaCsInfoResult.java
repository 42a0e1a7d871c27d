/*
 * Holds a reply carrying one NXPArenaCsInfo in ResultSet, alongside the inherited code and
 * messages. The default and two-argument constructors pass empty strings down to the
 * three-argument one, which uses the three-argument super constructor and creates result.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXPArenaCsInfo;

public  class NXPGetArenaCsInfoResult extends NXToyResult {

    public ResultSet result;

    public NXPGetArenaCsInfoResult()
    {
        this(0, "", "");
    }

    public NXPGetArenaCsInfoResult(int code, String message)
    {
        this(code, message, "");
    }

    public NXPGetArenaCsInfoResult(int code, String message, String errorMessage)
    {
        super(code, message, errorMessage);

        result = new ResultSet();
    }


    public class ResultSet extends NXClassInfo {
        public NXPArenaCsInfo csInfo;
    }
}
