/*
 * Builds a POST request to the red-dot endpoint for the signed-in user. The session's user id
 * fills the path, and its token goes in the body together with the character and placement ids.
 * The reply is parsed as NXPEveRedDotResult, and all values are read once, at construction.
 */
package kr.co.callalin.npaccount.eve.request;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXPToyEveRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.eve.result.NXPEveRedDotResult;

public class NXPGetEveRedDotRequest extends NXPToyEveRequest {
    /**
     * The single %s takes the npsn, so npsn 123 gives the path /eve/api/npsn/123/reddot.
     */
    public final static String REDDOT_API_PATH = "/eve/api/npsn/%s/reddot";

    public NXPGetEveRedDotRequest(String characterID, List<String> placementIDs) {
        NXToySessionManager sessionManager = NXToySessionManager.getInstance();
        String npsn = sessionManager.getSession().getUserId();
        String npToken = sessionManager.getSession().getNptoken();

        setMethod(NXToyRequestMethod.POST);
        String requestPath = String.format(REDDOT_API_PATH, npsn);
        super.addPathToHttpURL(requestPath);

        Map<String, Object> input = new HashMap<String, Object>();
        input.put("npToken", npToken);
        input.put("placementId", placementIDs);
        input.put("characterId", characterID);

        super.setMessageBody(input);

        super.setResultClass(NXPEveRedDotResult.class);
    }
}
