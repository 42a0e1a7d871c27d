/*
 * Defines a POST to the getUrlCallSettings endpoint that carries a list of placement IDs, and opts
 * into response caching through NXPCachePolicyInterface. Only replies with a zero errorCode are
 * marked cacheable, and the expiry it reports is 300, a value its constant names as seconds.
 */
package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.cache.interfaces.NXPCachePolicyInterface;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXPGetUrlCallSettingsResult;

public class NXPGetUrlCallSettingsRequest extends NXToyBoltV2Request implements NXPCachePolicyInterface {

    /**
     * 5 * 60 = 300; getCacheExpiryDate returns it unchanged.
     */
    private static final int CACHE_EXPIRES_AFTER_SECONDS = 5 * 60;

    public NXPGetUrlCallSettingsRequest(@NonNull List<String> placementIds) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(),
                NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        this.setMethod(NXToyRequestMethod.POST);

        HashMap<String, Object> body = new HashMap<>();
        // The list goes into the body under the key placementIds; @NonNull is only an annotation
        // and does no check at run time, and an empty list is sent as is.
        body.put("placementIds", placementIds);
        this.setMessageBody(body);

        this.setResultClass(NXPGetUrlCallSettingsResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "getUrlCallSettings";
    }

    /**
     * Any non-zero errorCode, meaning any failed reply, returns false, so such a result is not
     * marked for caching.
     */
    @Override
    public boolean shouldSaveCache(@NonNull NXToyResult result) {
        return result.errorCode == 0;
    }

    @Override
    public int getCacheExpiryDate() {
        return CACHE_EXPIRES_AFTER_SECONDS;
    }
}
