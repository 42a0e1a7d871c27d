package kr.co.callalin.npaccount.push.request.v2;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the device's push token for the service, with the user's np token (may be null), the
 * country and the locale the pushes are written for.
 */
public class NXToyTokenRequest extends NXToyPushV2Request {
    public NXToyTokenRequest(String serviceId, String pushToken, String npToken, String country, String locale) {
        super(NXToyRequestMethod.POST, "token", Result.class);
        Map<String, Object> body = new HashMap<>();
        body.put("svcId", serviceId);
        body.put("pushToken", pushToken);
        // A null np token is sent as an empty string, so the npToken key is always in the body.
        body.put("npToken", npToken == null ? "" : npToken);
        body.put("country", country);
        body.put("locale", locale);
        body.put("os", "android");
        setJsonBody(body);
    }

    public static class Result extends NXToyResult {
        public Result() {
            // Starts as code 0 with empty texts and carries the RegisterPush tag, the same tag the
            // v1 result NXToyRegisterPushResult uses.
            super(0, "", "", NXToyRequestTag.RegisterPush.getValue());
        }
    }
}
