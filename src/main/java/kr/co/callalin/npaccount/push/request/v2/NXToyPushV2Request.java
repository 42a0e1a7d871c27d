/*
 * Base for the push server v2 requests. Its constructor fixes the method, the path under
 * /push/v2/, the headers and the result class. A subclass that sends data calls setJsonBody
 * afterwards; one that never calls it, such as the policy read, goes out without a body.
 */
package kr.co.callalin.npaccount.push.request.v2;

import androidx.collection.ArrayMap;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXJsonUtil;

import java.util.Map;

/**
 * A request to the push server's v2 API: JSON in and out, with the service id and the signed-in
 * user's np token (empty for none) in the headers.
 */
abstract class NXToyPushV2Request extends NXToyPushRequest {
    static final String SERVICE_ID_HEADER = "x-toy-service-id";
    static final String NPTOKEN_HEADER = "x-toy-np-token";

    NXToyPushV2Request(NXToyRequestMethod method, String path, Class<? extends NXToyResult> resultClass) {
        setMethod(method);
        // The path is appended to the base URL, so "ack" gives /push/v2/ack.
        addPathToHttpURL("/push/v2/" + path);
        Map<String, String> headers = new ArrayMap<>();
        headers.put("Content-Type", "application/json");
        headers.put(SERVICE_ID_HEADER, NXPApplicationConfigManager.getInstance().getServiceId());
        NXToySession session = NXToySessionManager.getInstance().getSession();
        // The token is read from the session when the request is built, not when it is sent. A
        // null session or null token becomes an empty header value, so the header is always
        // present.
        String npToken = session == null ? null : session.getNptoken();
        headers.put(NPTOKEN_HEADER, npToken == null ? "" : npToken);
        putMessageHeader(headers);
        setResultClass(resultClass);
    }

    void setJsonBody(Map<String, Object> body) {
        // Serializes the map with NXJsonUtil and sends the bytes in the platform default charset;
        // it replaces any body set before.
        setMessageBody(NXJsonUtil.toJsonString(body).getBytes());
    }
}
