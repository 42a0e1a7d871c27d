/*
 * Builds a POST to linkGCID2NPSN with the session's auth credential. It sends the given gcId, and
 * the reply is parsed as NXToyLinkGCIDToNPSNResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyLinkGCIDToNPSNResult;

public class NXToyLinkGCIDToNPSNRequest extends NXToyBoltRequest {

	public NXToyLinkGCIDToNPSNRequest(String gcId) {
		
		// Unlike the isNewGCID and migrationForGcid requests, this one uses NPSN crypto both ways.
		super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
		
		super.setMethod(NXToyRequestMethod.POST);
		super.addPathToHttpURL("/sdk/linkGCID2NPSN.nx");
		
		HashMap<String, Object> messageBody = new HashMap<String, Object>();
		messageBody.put("gcId", gcId);
		
		super.setMessageBody(messageBody);
		
		super.setResultClass(NXToyLinkGCIDToNPSNResult.class);
	}
	
}
