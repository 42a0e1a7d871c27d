/*
 * Holds the reply gathered on entry: optional maintenance data and optional penalty info in
 * ResultSet. Constructors chain to the three-argument one, which passes the EnterToy tag to
 * NXToyResult and creates result.
 */
package kr.co.callalin.npaccount.auth.result;

import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXPToyNsrrsPenaltyInfo;
import kr.co.callalin.npaccount.maintenance.NXPToyServiceMaintenanceData;

public class NXPToyInitialInfoResult extends NXToyResult {

    public ResultSet result;

    public NXPToyInitialInfoResult()
    {
        this(0, "", "");
    }

    public NXPToyInitialInfoResult(int code, String message)
    {
        this(code, message, "");
    }

    public NXPToyInitialInfoResult(int code, String message, String errorMessage)
    {
        super(code, message, errorMessage, NXToyRequestTag.EnterToy.getValue());

        result = new ResultSet();
    }

    public class ResultSet extends NXClassInfo {

        @Nullable
        public NXPToyServiceMaintenanceData maintenanceData;

        @Nullable
        public NXPToyNsrrsPenaltyInfo nsrrsPenaltyInfo;
    }
}
