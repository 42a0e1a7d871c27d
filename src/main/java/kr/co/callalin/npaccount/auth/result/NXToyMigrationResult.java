/*
 * Result of the Migration request, holding npsn, npToken and guid in a nested ResultSet. The
 * shorter constructors chain to the three-argument one with empty strings.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyMigrationResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo
    {
        public long npsn;
        public String npToken;
        public String guid;

        /**
         * This constructor is package-private, so code outside this package cannot construct a
         * ResultSet and gets one through the result field.
         */
        ResultSet() {}
    }

    public NXToyMigrationResult()
    {
        this(0, "", "");
    }

    public NXToyMigrationResult(int aCode, String aMessage)
    {
        this(aCode, aMessage, "");
    }

    public NXToyMigrationResult(int aCode, String aMessage, String aErrorMessage)
    {
        super(aCode, aMessage, aErrorMessage, NXToyRequestTag.Migration.getValue());
    }
}
