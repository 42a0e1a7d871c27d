/*
 * Builds a POST to getPolicy using the session's auth credential and NPSN crypto both ways. It
 * sends mcc, mnc and a policy type, and the reply is parsed as NXToyPolicyResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;

public class NXToyGetPolicyRequest extends NXToyBoltRequest {
	
	/**
	 * These are the known values for the type argument. The constructor sends whatever string it
	 * receives without checking it against them.
	 */
	public static final String TYPE_POLICY_SIGNIN	 ="signin";
	public static final String TYPE_POLICY_TERMS = "terms";
	public static final String TYPE_POLICY_SIGNUP = "signup";
	public static final String TYPE_POLICY_PURCHASE = "purchase";
	
	public NXToyGetPolicyRequest(int mcc, int mnc, String type) {
		
		super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
		
		super.setMethod(NXToyRequestMethod.POST);
		super.addPathToHttpURL("/sdk/getPolicy.nx");
		
		HashMap<String, Object> messageBody = new HashMap<String, Object>();
		// mcc and mnc are boxed ints, so the body carries numbers rather than strings.
		messageBody.put("mcc", mcc);
		messageBody.put("mnc", mnc);
		messageBody.put("type", type);
		
		super.setMessageBody(messageBody);
		
		super.setResultClass(NXToyPolicyResult.class);
		
		
	}
	
}
