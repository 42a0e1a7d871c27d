/*
 * Builds a POST request to the plate endpoint with the session's auth credential and COMMON for
 * both crypto arguments. The given group number is the only field in the body, and the reply is
 * parsed as NXToyPlateInfoResult.
 */
package kr.co.callalin.npaccount.plate.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.plate.result.NXToyPlateInfoResult;

public class NXToyGetPlateRequest extends NXToyBoltRequest {
    public NXToyGetPlateRequest(int group) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getPlate.nx");
        // The group is boxed as an Integer under the key "group", and its range is not checked.
        HashMap<String, Object> body = new HashMap<>();
        body.put("group", group);

        super.setMessageBody(body);
        super.setResultClass(NXToyPlateInfoResult.class);
    }
}
