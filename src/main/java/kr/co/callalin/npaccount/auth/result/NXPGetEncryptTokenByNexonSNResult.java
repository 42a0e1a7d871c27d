/*
 * Holds the reply to a request for an encrypted token by serial number, with ResultSet keeping the
 * encrypt string. Constructors chain to the three-argument one, which passes the
 * GetEncryptTokenByNexonSN tag and fills the @NonNull result field.
 */
package kr.co.callalin.npaccount.auth.result;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPGetEncryptTokenByNexonSNResult extends NXToyResult {

    @NonNull public ResultSet result;

    public NXPGetEncryptTokenByNexonSNResult()
    {
        this(0, "", "");
    }

    public NXPGetEncryptTokenByNexonSNResult(int code, String message)
    {
        this(code, message, "");
    }

    public NXPGetEncryptTokenByNexonSNResult(int code, String message, String errorMessage)
    {
        super(code, message, errorMessage, NXToyRequestTag.GetEncryptTokenByNexonSN.getValue());

        result = new ResultSet();
    }

    public class ResultSet extends NXClassInfo {
        public String encrypt;

        /**
         * Package-private, so only code in this package can create a ResultSet, and only through
         * an outer instance since the class is inner.
         */
        ResultSet() {}
    }
}
