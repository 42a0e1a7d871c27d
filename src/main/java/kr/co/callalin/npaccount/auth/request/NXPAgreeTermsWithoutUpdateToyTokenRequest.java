/*
 * Builds a POST request that sends the user's term agreements to the
 * agreeTermsWithoutUpdateToyToken path, signed with the session's auth credential and using NPSN
 * crypto in both directions. Each incoming term is reduced to a fresh copy that carries only its
 * ID and flags, and the reply is parsed into NXPAgreeTermsWithoutUpdateToyTokenResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXPAgreeTermsWithoutUpdateToyTokenResult;

public class NXPAgreeTermsWithoutUpdateToyTokenRequest  extends NXToyBoltRequest {
    public NXPAgreeTermsWithoutUpdateToyTokenRequest(List<NXToyTerm> terms) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);

        this.setMethod(NXToyRequestMethod.POST);
        this.addPathToHttpURL("/sdk/agreeTermsWithoutUpdateToyToken.nx");

        ArrayList<Object> termList = new ArrayList<>();
        for(NXToyTerm term : terms) {
            // A new object per term leaves the caller's list untouched; an empty list yields an
            // empty "terms" array, and a null list throws NullPointerException in the loop.
            NXToyTerm lastTerm = new NXToyTerm();
            lastTerm.termID = term.termID;
            lastTerm.isAgree = term.isAgree;
            lastTerm.isUpdate = term.isUpdate;
            // Contents and title are blanked rather than copied, so only the ID and the agree and
            // update flags carry meaning in the body.
            lastTerm.contents = "";
            lastTerm.title = "";
            termList.add(lastTerm);
        }
        HashMap<String, Object> parameters = new HashMap();
        parameters.put("terms", termList);
        parameters.put("termsApiVer", NXToyCommonPreferenceController.getInstance().getTermsApiVer());

        this.setMessageBody(parameters);

        this.setResultClass(NXPAgreeTermsWithoutUpdateToyTokenResult.class);
    }
}
