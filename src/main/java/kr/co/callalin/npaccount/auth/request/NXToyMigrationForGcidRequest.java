/*
 * Builds a POST to migrationForGcid with the session's auth credential and COMMON crypto both
 * ways. It carries a migration token and a gcId, and the reply is parsed as
 * NXToyMigrationForGcidResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyMigrationForGcidResult;

public class NXToyMigrationForGcidRequest extends NXToyBoltRequest {

	public NXToyMigrationForGcidRequest(String mgToken, String gcId) {
		
		super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
		
		super.setMethod(NXToyRequestMethod.POST);
		super.addPathToHttpURL("/sdk/migrationForGcid.nx");

		HashMap<String, Object> messageBody = new HashMap<String, Object>();
		// Both values are put in the body as given, and the constructor does not check them for
		// null.
		messageBody.put("mgToken", mgToken);
		messageBody.put("gcId", gcId);

		super.setMessageBody(messageBody);
		
		super.setResultClass(NXToyMigrationForGcidResult.class);
	}
}
