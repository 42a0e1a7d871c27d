/*
 * Builds a POST to signInWithGCID with a caller-supplied credential and COMMON crypto both ways.
 * The member serial number goes in a header, and the body holds the gcId, both UUIDs, the member
 * type, the terms API version from preferences, and a nested optional map. The reply is parsed as
 * NXToyLoginWithGCIDResult.
 */
package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.NonNull;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyLoginWithGCIDResult;

public class NXToySignInWithGCIDRequest extends NXToyBoltRequest {

	public NXToySignInWithGCIDRequest(@NonNull NXPAuthRequestCredential authRequestCredential, @NonNull String sn, @NonNull String gcId, @NonNull String uuid, @NonNull String uuid2, int loginType) {
		super(authRequestCredential, NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
		
		super.setMethod(NXToyRequestMethod.POST);
		super.addPathToHttpURL("/sdk/signInWithGCID.nx");
		
		HashMap<String, String> messageHeader = new HashMap<String, String>();
		// The serial number travels as the npsn message header, not in the body.
		messageHeader.put("npsn", sn);
		
		super.putMessageHeader(messageHeader);

		HashMap<String, Object> messageBody = new HashMap<String, Object>();
		
		NXToyCommonPreferenceController commonPreferences = NXToyCommonPreferenceController.getInstance();
		
		messageBody.put("gcId", gcId);
		// Both UUIDs come from the caller here, while the recover request reads its UUID from
		// preferences.
		messageBody.put("uuid", uuid);
		messageBody.put("uuid2", uuid2);
		messageBody.put("memType", loginType);
		messageBody.put("termsApiVer", commonPreferences.getTermsApiVer());
		// The optional map holds only device plus empty name and email, with no carrier name,
		// unlike the recover request.
		HashMap<String, Object> optional = new HashMap<String, Object>();
		optional.put("device", commonPreferences.getDeviceModel());
		optional.put("name", "");
		optional.put("email", "");
		messageBody.put("optional", optional);
		
		super.setMessageBody(messageBody);
		
		super.setResultClass(NXToyLoginWithGCIDResult.class);
	}

}
