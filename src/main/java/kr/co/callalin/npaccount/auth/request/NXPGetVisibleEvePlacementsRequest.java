/*
 * Builds a POST to the getVisiblePlacements endpoint with a list of placement IDs, using the
 * session's auth credential and NPSN crypto both ways, and parses the reply into
 * NXPGetVisibleEvePlacementsResult. Unlike the URL-call-settings request, it does not implement a
 * cache policy.
 */
package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXPGetVisibleEvePlacementsResult;

public class NXPGetVisibleEvePlacementsRequest extends NXToyBoltV2Request {

    public NXPGetVisibleEvePlacementsRequest(@NonNull List<String> PlacementIDs) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(),
                NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        this.setMethod(NXToyRequestMethod.POST);

        HashMap<String, Object> body = new HashMap<>();
        // The whole list is sent under the singular key placementId, not under placementIds as in
        // the URL-call-settings request.
        body.put("placementId", PlacementIDs);
        this.setMessageBody(body);

        this.setResultClass(NXPGetVisibleEvePlacementsResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "getVisiblePlacements";
    }

}
