/*
 * Builds a POST to linkPaidGoogleAccount using the session's auth credential and NPSN crypto both
 * ways. It sends the given ID as googleID, and the reply is parsed as
 * NXToyLinkPaidGoogleAccountResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyLinkPaidGoogleAccountResult;

public class NXToyLinkPaidGoogleAccountRequest extends NXToyBoltRequest {

	public NXToyLinkPaidGoogleAccountRequest(String googleID) {
		
		super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
		
		super.setMethod(NXToyRequestMethod.POST);
		super.addPathToHttpURL("/sdk/linkPaidGoogleAccount.nx");
		
		HashMap<String, Object> messageBody = new HashMap<String, Object>();
		// This uses the same googleID key as the check request, so one account string can be
		// passed to both.
		messageBody.put("googleID", googleID);

		super.setMessageBody(messageBody);
		
		super.setResultClass(NXToyLinkPaidGoogleAccountResult.class);
	}
}
