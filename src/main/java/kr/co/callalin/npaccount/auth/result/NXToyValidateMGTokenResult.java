/*
 * Result of the ValidateMGToken request: every constructor ends in the three-argument one, which
 * passes the NXToyRequestTag.ValidateMGToken value to NXToyResult, and result starts as an empty
 * ResultSet that declares no fields of its own.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyValidateMGTokenResult extends NXToyResult
{
    public class ResultSet extends NXClassInfo
    {
    }

    public ResultSet result = new ResultSet();

    public NXToyValidateMGTokenResult()
    {
        this(0, "", "");
    }

    public NXToyValidateMGTokenResult(final int errorCode, final String message)
    {
        this(errorCode, message, "");
    }

    public NXToyValidateMGTokenResult(final int errorCode, final String message, final String referenceCode)
    {
        super(errorCode, message, referenceCode, NXToyRequestTag.ValidateMGToken.getValue());
    }
}
