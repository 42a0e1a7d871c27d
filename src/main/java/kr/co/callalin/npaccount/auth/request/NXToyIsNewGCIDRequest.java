/*
 * Builds a POST to isNewGCID with the session's auth credential and COMMON crypto both ways. It
 * sends a single gcId, and the reply is parsed as NXToyIsNewGCIDResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyIsNewGCIDResult;

public class NXToyIsNewGCIDRequest extends NXToyBoltRequest {

	public NXToyIsNewGCIDRequest(String gcid) {
		
		super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
		
		super.setMethod(NXToyRequestMethod.POST);
		super.addPathToHttpURL("/sdk/isNewGCID.nx");
 
		HashMap<String, Object> messageBody = new HashMap<String, Object>();
		// The body key is spelled gcId, although the parameter is named gcid.
		messageBody.put("gcId", gcid);
		
		super.setMessageBody(messageBody);
		
		super.setResultClass(NXToyIsNewGCIDResult.class);
	}
}
