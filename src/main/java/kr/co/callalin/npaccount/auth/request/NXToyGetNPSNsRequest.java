/*
 * Builds a POST request that looks up NPSNs for a list of member IDs of one login type, sending
 * the app's service ID with them. It uses the NPSN crypto type and binds the reply to
 * NXToyNPSNsResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyNPSNsResult;

public class NXToyGetNPSNsRequest extends NXToyBoltRequest {
    /**
     * NXToyGetNPSNsRequest
     * @param memType { @link NXToyLoginType }
     * @param memIDs
     */
    public NXToyGetNPSNsRequest(int memType, List<String> memIDs){
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getNPSNs.nx");

        HashMap<String, Object> body = new HashMap<String, Object>();
        // The configured service ID string is parsed to an int so it is sent as a number, e.g.
        // "123" becomes 123. A non-numeric or null value makes Integer.parseInt throw while the
        // request is being built.
        body.put("svcID", Integer.parseInt(NXPApplicationConfigManager.getInstance().getServiceId()));
        body.put("memType", memType);
        body.put("memIDs", memIDs);
        super.setMessageBody(body);
        super.setResultClass(NXToyNPSNsResult.class);
    }
}
