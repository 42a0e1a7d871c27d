/*
 * Holds the response of the get-migration-info call under the GetMigrationInfo tag. It pairs a
 * current and a stored NXToyMigrationDataInfo, matching the current and stored values that
 * NXToyGetMigrationInfoRequest puts in its body. The constructors chain to the three-argument
 * form, with 0 and empty-string defaults.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXToyMigrationDataInfo;

public class NXToyMigrationInfoResult extends NXToyResult {

    public ResultSet result;

    public class ResultSet extends NXClassInfo {
        /**
         * Both entries start null; the constructor creates only the ResultSet, not its contents.
         */
        public NXToyMigrationDataInfo current;
        public NXToyMigrationDataInfo stored;

        ResultSet() {}
    }

    public NXToyMigrationInfoResult() {
        this(
                0
                , ""
                , ""
        );
    }

    public NXToyMigrationInfoResult(int code, String message) {
        this(
                code
                , message
                , ""
        );
    }

    public NXToyMigrationInfoResult(int code, String message, String jsonString) {
        super(
                code
                , message
                , jsonString
                , NXToyRequestTag.GetMigrationInfo.getValue()
        );

        result = new ResultSet();
    }
}
