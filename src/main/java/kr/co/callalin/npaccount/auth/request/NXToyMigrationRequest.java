/*
 * Builds a POST request that carries a single migration token to the migration endpoint, using
 * COMMON crypto and the session credential, and maps the reply to the migration result.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyMigrationResult;

/**
 * 마이그레이션 요청
 */
public class NXToyMigrationRequest extends NXToyBoltRequest {
    public NXToyMigrationRequest(String mgToken) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/migration.nx");

        HashMap<String, Object> bodyArguments = new HashMap<>();
        // The token is passed through as given, and this class makes no check for null or empty
        // values.
        bodyArguments.put("mgToken", mgToken);

        super.setMessageBody(bodyArguments);
        super.setResultClass(NXToyMigrationResult.class);
    }
}
