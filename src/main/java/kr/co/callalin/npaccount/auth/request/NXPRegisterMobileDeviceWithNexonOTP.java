/*
 * Builds a POST request that registers a device for a member. The body holds the member serial
 * number, a transaction token, the device and auth identifiers, and a device name. It uses the
 * session's auth credential with COMMON crypto for both slots, and reads the reply only as a plain
 * NXToyResult.
 */
package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

public class NXPRegisterMobileDeviceWithNexonOTP extends NXToyBoltRequest {
    public NXPRegisterMobileDeviceWithNexonOTP(long memberSN,
                                               @NonNull String transactionToken,
                                               @NonNull String deviceIdentifier,
                                               @NonNull String authIdentifier,
                                               @NonNull String deviceName) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        Map<String, Object> arg = new HashMap<>();
        arg.put("memberSN", memberSN);
        arg.put("transactionToken", transactionToken);
        arg.put("deviceIdentifier", deviceIdentifier);
        arg.put("authIdentifier", authIdentifier);
        arg.put("deviceName", deviceName);

        super.setMessageBody(arg);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/registerMobileDeviceWithNexonOTP.nx");
        // No endpoint-specific result class is used here, so callers get only what NXToyResult
        // itself parses.
        super.setResultClass(NXToyResult.class);
    }
}
