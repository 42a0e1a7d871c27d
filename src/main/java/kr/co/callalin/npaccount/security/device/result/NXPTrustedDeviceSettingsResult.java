/*
 * Response model for trusted-device settings; it adds a result set holding one status enum to the
 * inherited error fields.
 */
package kr.co.callalin.npaccount.security.device.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.security.device.result.model.NXPTrustedDeviceStatus;

public class NXPTrustedDeviceSettingsResult extends NXToyResult {
    public static class ResultSet extends NXClassInfo {
        /**
         * Has no initializer, so it stays null until a response fills it; the enum's serialized
         * names "0" to "4" tie it to JSON values.
         */
        public NXPTrustedDeviceStatus status;
    }

    public ResultSet result = new ResultSet();

    public NXPTrustedDeviceSettingsResult() {
        this(0, "", "");
    }

    public NXPTrustedDeviceSettingsResult(int errorCode, String errorText) {
        this(errorCode, errorText, "");
    }

    public NXPTrustedDeviceSettingsResult(int errorCode, String errorText, String errorDomain) {
        super(errorCode, errorText, errorDomain);
    }
}
