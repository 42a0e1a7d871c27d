/*
 * Builds a POST to the push server's upstream path to report that the user pressed a notification
 * button. The body holds the push and message ids from the message, the button's index and name,
 * and the button's action URL. The headers carry a JSON content type and the service id from the
 * application config. The body map is turned into JSON bytes, and the reply is read as a plain
 * NXToyResult.
 */
package kr.co.callalin.npaccount.gcm.request;

import androidx.collection.ArrayMap;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationButtonInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

/**
 * Sends a push button's upstream action to the push server: which button of which push, and the
 * URL the button carries.
 */
public class NXPToyUpstreamRequest extends NXToyPushRequest {
    public NXPToyUpstreamRequest(NXPNotificationButtonInfo buttonInfo, NXPNotificationMessage messageInfo) {
        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/push/v2/upstream");
        Map<String, String> headers = new ArrayMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("x-toy-service-id", NXPApplicationConfigManager.getInstance().getServiceId());
        putMessageHeader(headers);

        Map<String, Object> body = new HashMap<>();
        body.put("pushId", messageInfo.pushId);
        body.put("messageId", messageInfo.messageId);
        body.put("buttonIndex", buttonInfo.index);
        body.put("buttonName", buttonInfo.name);
        // A button without action info sends a null url instead of failing on the dereference.
        body.put("url", buttonInfo.actionInfo == null ? null : buttonInfo.actionInfo.url);
        setMessageBody(NXJsonUtil.toJsonString(body).getBytes());
        setResultClass(NXToyResult.class);
    }
}
