/*
 * Builds the sign-up POST request for a new account. It combines the given user ID and password
 * with device identifiers and the terms API version read from common preferences, plus the
 * optional sign-in fields. The reply maps to the same login result type used by sign-in and
 * recovery.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;

/**
 * 회원가입
 */
public class NXToySignUpNPAARequest extends NXToyBoltRequest {

    public NXToySignUpNPAARequest(
            String userID,
            String passwd,
            NXToySignInRequestOptionalBody optionalMessageBody
    ) {
        // Takes the session credential, unlike sign-in and recovery, which receive a credential
        // from the caller.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/signUpNPAA.nx");

        NXToyCommonPreferenceController controller = NXToyCommonPreferenceController.getInstance();

        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put("userID", userID);
        // The password arrives here as a String and is sent as given, with no hashing or
        // placeholder step like the one in sign-in.
        bodyArguments.put("passwd", passwd);
        bodyArguments.put("uuid", controller.getUUID());
        bodyArguments.put("uuid2", controller.getUUID2());
        bodyArguments.put("termsApiVer", controller.getTermsApiVer());
        // optionalMessageBody is dereferenced here, so a null argument throws NullPointerException
        // during construction.
        bodyArguments.put("optional", optionalMessageBody.getSignInRequestOptionalBody());

        super.setMessageBody(bodyArguments);
        super.setResultClass(ToyLoginResult.class);
    }
}
