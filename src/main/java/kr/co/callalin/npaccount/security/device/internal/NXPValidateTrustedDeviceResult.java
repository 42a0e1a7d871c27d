/*
 * Response model for trusted-device validation: on top of the inherited error fields, it adds a
 * result set with a numeric status and the maximum and current device counts.
 */
package kr.co.callalin.npaccount.security.device.internal;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPValidateTrustedDeviceResult extends NXToyResult {
    public static class ResultSet extends NXClassInfo {
        public int status;
        public int maxDeviceCount;
        public int currentDeviceCount;
    }

    /**
     * Created eagerly, so result is not null on a new instance.
     */
    public ResultSet result = new ResultSet();

    /**
     * Starts with error code 0 and empty text and domain.
     */
    public NXPValidateTrustedDeviceResult() {
        this(0, "", "");
    }

    public NXPValidateTrustedDeviceResult(int errorCode, String errorText) {
        this(errorCode, errorText, "");
    }

    public NXPValidateTrustedDeviceResult(int errorCode, String errorText, String errorDomain) {
        super(errorCode, errorText, errorDomain);
    }
}
