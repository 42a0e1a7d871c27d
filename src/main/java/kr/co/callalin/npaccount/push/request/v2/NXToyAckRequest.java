/*
 * Builds a POST to /push/v2/ack whose JSON body copies the push, message and service ids from the
 * received message; the reply is a plain NXToyResult.
 */
package kr.co.callalin.npaccount.push.request.v2;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

/**
 * Tells the push server a push reached the device.
 */
public class NXToyAckRequest extends NXToyPushV2Request {
    public NXToyAckRequest(NXPNotificationMessage message) {
        // The base constructor sets the JSON content type, service id and np token headers before
        // the body is set here.
        super(NXToyRequestMethod.POST, "ack", NXToyResult.class);
        Map<String, Object> body = new HashMap<>();
        body.put("pushId", message.pushId);
        body.put("messageId", message.messageId);
        body.put("svcId", message.svcId);
        setJsonBody(body);
    }
}
