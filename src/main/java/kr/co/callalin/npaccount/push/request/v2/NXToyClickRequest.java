/*
 * Builds a POST to /push/v2/click with only the push and message ids as its JSON body. Unlike the
 * ack body, no service id goes in, since the base class already sends it as a header.
 */
package kr.co.callalin.npaccount.push.request.v2;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the push server the user opened a push.
 */
public class NXToyClickRequest extends NXToyPushV2Request {
    public NXToyClickRequest(String pushId, String messageId) {
        super(NXToyRequestMethod.POST, "click", NXToyResult.class);
        Map<String, Object> body = new HashMap<>();
        body.put("pushId", pushId);
        body.put("messageId", messageId);
        setJsonBody(body);
    }
}
