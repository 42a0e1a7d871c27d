/*
 * Builds a POST to the Bolt server's incrBannerClickCount path carrying the group code, banner
 * serial and click type. The reply is parsed as a plain NXToyResult, so only its code and texts
 * are available.
 */
package kr.co.callalin.npaccount.promotion.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

/**
 * Counts one click on a banner (its image or its button) on the Bolt server.
 */
public class NXToyIncrBannerClickCountRequest extends NXToyBoltRequest {
    public NXToyIncrBannerClickCountRequest(int groupCode, int bannerSN, int clickType) {
        // Takes the session's auth credential as it stands when the request is built and passes
        // COMMON for both crypto type arguments.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/incrBannerClickCount.nx");
        HashMap<String, Object> body = new HashMap<>();
        body.put("groupCode", groupCode);
        body.put("bannerSN", bannerSN);
        // clickType is put into the body as given; which number stands for which click is left to
        // the caller and the server.
        body.put("clickType", clickType);
        super.setMessageBody(body);
        super.setResultClass(NXToyResult.class);
    }
}
