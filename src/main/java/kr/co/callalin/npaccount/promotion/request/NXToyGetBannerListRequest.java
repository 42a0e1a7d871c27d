/*
 * Builds a POST to the Bolt server's getBannerList path whose body holds only the group code, and
 * has the reply parsed into NXToyBannerListResult.
 */
package kr.co.callalin.npaccount.promotion.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.promotion.result.NXToyBannerListResult;

/**
 * The banners of one group code, from the Bolt server.
 */
public class NXToyGetBannerListRequest extends NXToyBoltRequest {
    public NXToyGetBannerListRequest(int groupCode) {
        // Reads the session's auth credential once, when the request is built, and passes COMMON
        // for both crypto type arguments.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getBannerList.nx");
        HashMap<String, Object> body = new HashMap<>();
        // The int is boxed into the map, so group code 3 gives a body with the single entry
        // groupCode=3.
        body.put("groupCode", groupCode);
        super.setMessageBody(body);
        super.setResultClass(NXToyBannerListResult.class);
    }
}
