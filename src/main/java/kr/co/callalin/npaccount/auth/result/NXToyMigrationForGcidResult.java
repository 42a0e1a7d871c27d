/*
 * Holds the response of the migration-for-gcid call under the MigrationForGcid tag, with an npsn
 * long and an npToken string. The shorter constructors chain to the three-argument one, with 0 and
 * empty-string defaults.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyMigrationForGcidResult extends NXToyResult {

    public ResultSet result;

    public class ResultSet extends NXClassInfo {
        /**
         * The field is spelled npsn in lower case, unlike npSN in the other GCID results here, so
         * code reading it must use this exact name.
         */
        public long npsn;
        public String npToken;

        ResultSet() {}
    }

    public NXToyMigrationForGcidResult() {
        this(
                0
                , ""
                , ""
        );
    }

    public NXToyMigrationForGcidResult(int code, String message) {
        this(
                code
                , message
                , ""
        );
    }

    public NXToyMigrationForGcidResult(int code, String message, String jsonString) {
        super(
                code
                , message
                , jsonString
                , NXToyRequestTag.MigrationForGcid.getValue()
        );

        result = new ResultSet();
    }
}
