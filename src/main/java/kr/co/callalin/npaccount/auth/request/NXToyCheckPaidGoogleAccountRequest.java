/*
 * Builds a POST request to the checkPaidGoogleAccount endpoint. It sends the given address as
 * googleID, uses NPSN crypto both ways and the session's current auth credential, and parses the
 * reply as NXToyCheckPaidGoogleAccountResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyCheckPaidGoogleAccountResult;

public class NXToyCheckPaidGoogleAccountRequest extends NXToyBoltRequest {

	public NXToyCheckPaidGoogleAccountRequest(String gmail) {
		
		// The credential is fetched from the session manager when the request is constructed, not
		// when it is sent.
		super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
		
		super.setMethod(NXToyRequestMethod.POST);
		super.addPathToHttpURL("/sdk/checkPaidGoogleAccount.nx");
		
		HashMap<String, Object> messageBody = new HashMap<String, Object>();
		messageBody.put("googleID", gmail);

		super.setMessageBody(messageBody);
		
		super.setResultClass(NXToyCheckPaidGoogleAccountResult.class);
	}
}
