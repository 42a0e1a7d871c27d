/*
 * Builds a POST request to the get-friends-of-extra-membership path with a four-field body, and
 * names NXToyFriendsResult as the response type. The constructor configures everything in order:
 * first the credential and NPSN crypto types, then the method, path, body and result class.
 */
package kr.co.callalin.npaccount.auth.request.deprecated;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyFriendsResult;

public class NXToyGetFriendsOfExtraMembershipRequest extends NXToyBoltRequest {

    public NXToyGetFriendsOfExtraMembershipRequest(String memToken, String memID, int memType, String filter) {
        // The credential comes from the session manager singleton when the object is built.
        super(
                NXToySessionManager.getInstance().getAuthRequestCredential()
                , NXToyCryptoType.NPSN
                , NXToyCryptoType.NPSN
        );
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getFriendsOfExtraMembership.nx");

        HashMap<String, Object> messageMap = new HashMap<String, Object>();
        // Keys match the parameter names. A null token, ID or filter is still put into the map as
        // a key with a null value, while memType is a boxed int and is never null.
        messageMap.put("memToken", memToken);
        messageMap.put("memID", memID);
        messageMap.put("memType", memType);
        messageMap.put("filter", filter);
        super.setMessageBody(messageMap);

        super.setResultClass(NXToyFriendsResult.class);
    }
}
