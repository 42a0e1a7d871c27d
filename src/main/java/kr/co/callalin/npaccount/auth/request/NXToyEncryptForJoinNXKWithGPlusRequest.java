/*
 * Builds a POST to encryptForJoinNXKWithGPlus with the session's auth credential and COMMON crypto
 * both ways. It carries an address and an ID, and the reply is parsed as NXToyNXKEncryptResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;

public class NXToyEncryptForJoinNXKWithGPlusRequest extends NXToyBoltRequest {
	
	public NXToyEncryptForJoinNXKWithGPlusRequest(String gmail, String nexonID) {
		
		super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
		
		super.setMethod(NXToyRequestMethod.POST);
		super.addPathToHttpURL("/sdk/encryptForJoinNXKWithGPlus.nx");
		
		HashMap<String, Object> messageBody = new HashMap<String, Object>();
		messageBody.put("email", gmail);
		// The body keys differ from the parameter names: gmail goes under email, and nexonID goes
		// under nexonName.
		messageBody.put("nexonName", nexonID);
		
		super.setMessageBody(messageBody);
		
		super.setResultClass(NXToyNXKEncryptResult.class);
	}
}
