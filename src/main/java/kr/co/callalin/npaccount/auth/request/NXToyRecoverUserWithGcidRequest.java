/*
 * Builds a POST to recoverUserWithGcid using the credential the caller supplies instead of the
 * session's, with COMMON crypto both ways. The body holds the gcId, the member type and the UUID
 * and terms API version from common preferences, plus a nested map of device details. The reply is
 * parsed as ToyLoginResult.
 */
package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.NonNull;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;

public class NXToyRecoverUserWithGcidRequest extends NXToyBoltRequest {

	public NXToyRecoverUserWithGcidRequest(@NonNull NXPAuthRequestCredential authRequestCredential, @NonNull String gcId, int loginType) {
		super(authRequestCredential, NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
		
		super.setMethod(NXToyRequestMethod.POST);
		super.addPathToHttpURL("/sdk/recoverUserWithGcid.nx");
		
		// Preferences are read once, during construction, so later preference changes do not reach
		// an already-built request.
		NXToyCommonPreferenceController commonPreferences  = NXToyCommonPreferenceController.getInstance();

		HashMap<String, Object> messageBody = new HashMap<String, Object>();
		messageBody.put("gcId", gcId);
		messageBody.put("uuid",commonPreferences.getUUID());
		messageBody.put("memType",loginType);
		messageBody.put("termsApiVer",commonPreferences.getTermsApiVer());
		
		// The optional map is nested under the optional key. name, email, fbBizToken and
		// encryptedMemberSN are sent as empty strings rather than left out.
		HashMap<String, Object> optional = new HashMap<String, Object>();
		optional.put("device", commonPreferences.getDeviceModel());
		optional.put("carrierName", commonPreferences.getCarrierName());
		optional.put("name", "");
		optional.put("email", "");
		optional.put("fbBizToken","");
		optional.put("encryptedMemberSN", "");
		
		messageBody.put("optional", optional);

		super.setMessageBody(messageBody);
		
		super.setResultClass(ToyLoginResult.class);
	}

}
