/*
 * Holds a reply carrying an integer mainAuthLevel in ResultSet, next to the code and messages kept
 * by NXToyResult. Constructors with fewer arguments fill empty strings and defer to the
 * three-argument one, which creates result.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public  class NXPGetNexonMainAuthLevelResult extends NXToyResult {

    public ResultSet result;

    public NXPGetNexonMainAuthLevelResult()
    {
        this(0, "", "");
    }

    public NXPGetNexonMainAuthLevelResult(int code, String message)
    {
        this(code, message, "");
    }

    public NXPGetNexonMainAuthLevelResult(int code, String message, String errorMessage)
    {
        super(code, message, errorMessage, NXToyRequestTag.GetAdId.getValue());

        result = new ResultSet();
    }

    public class ResultSet extends NXClassInfo {
        /**
         * Defaults to 0 until set.
         */
        public int mainAuthLevel;
    }
}
