/*
 * Result holder whose ResultSet carries only a ToyMaintenanceInfo and does not extend NXClassInfo;
 * unlike the other results here, its constructors pass no request tag to NXToyResult.
 */
package kr.co.callalin.npaccount.auth.result.internal;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.internal.model.ToyMaintenanceInfo;

public class CheckMaintenanceResult extends NXToyResult
{
    public class ResultSet
    {
        public ToyMaintenanceInfo maintenanceInfo;
    }

    public ResultSet result = new ResultSet();

    public CheckMaintenanceResult()
    {
        super();
    }

    public CheckMaintenanceResult(final int errorCode, final String message)
    {
        super(errorCode, message);
    }
}
