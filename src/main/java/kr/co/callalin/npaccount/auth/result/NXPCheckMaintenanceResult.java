/*
 * Carries a maintenance-check reply whose ResultSet wraps one NXPToyServiceMaintenanceData, while
 * the code and messages live in NXToyResult.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.maintenance.NXPToyServiceMaintenanceData;

/**
 * 모바일 회원서비스 환경 정보 확장 API 정보 데이터 객체
 */
public class NXPCheckMaintenanceResult extends NXToyResult {

    public NXPCheckMaintenanceResult() {
        super();
    }

    public NXPCheckMaintenanceResult(int code, String message)
    {
        super(code, message);
    }

    /**
     * The field initializer runs after super returns in either constructor, so result exists right
     * away while maintenanceData starts null.
     */
    public ResultSet result = new ResultSet();

    public class ResultSet {
        public NXPToyServiceMaintenanceData maintenanceData;
    }

}
