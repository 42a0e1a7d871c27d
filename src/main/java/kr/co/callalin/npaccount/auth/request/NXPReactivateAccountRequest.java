/*
 * Builds a POST to the reactivateAccount path with the account's plain ID and login type in the
 * body; the reply is parsed into the base NXToyResult.
 */
package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;

public class NXPReactivateAccountRequest extends NXToyBoltRequest {

    public NXPReactivateAccountRequest(@NonNull String userId, String encryptedUserId, int loginType) {
        // No session credential is used here: a new credential is built from the encrypted ID and
        // an empty second argument, and COMMON crypto is applied in both directions.
        super(new NXPAuthRequestCredential(encryptedUserId, ""), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        this.setMethod(NXToyRequestMethod.POST);
        this.addPathToHttpURL("/sdk/reactivateAccount.nx");

        HashMap<String, Object> parameter = new HashMap<String, Object>();
        // The plain userId goes under memberId and the login type under memberType, so the ID
        // reaches the server twice, encrypted in the credential and plain in the body.
        parameter.put("memberId", userId);
        parameter.put("memberType", loginType);

        this.setMessageBody(parameter);
        this.setResultClass(NXToyResult.class);
    }
}
