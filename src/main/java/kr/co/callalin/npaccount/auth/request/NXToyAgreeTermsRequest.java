/*
 * Builds the POST to /sdk/agreeTerms.nx that reports the user's choice on each term along with the
 * terms API version from common preferences. It uses NPSN crypto and parses the reply as
 * NXToyAgreeTermResult.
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
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;

public class NXToyAgreeTermsRequest extends NXToyBoltRequest {


    public NXToyAgreeTermsRequest(List<NXToyTerm> termsList) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/agreeTerms.nx");

        List<Object> mutaTermsList = new ArrayList<>();

        // Each term is copied into a new NXToyTerm holding only the ID and the agree and update
        // flags, with contents and title blanked. This way the term text is not sent and the
        // caller's objects are not changed. A null list throws here, and an empty list sends an
        // empty terms array.
        for (NXToyTerm term : termsList) {
            NXToyTerm tempTerm = new NXToyTerm();

            tempTerm.termID = term.termID;
            tempTerm.isAgree = term.isAgree;
            tempTerm.isUpdate = term.isUpdate;
            tempTerm.contents = "";
            tempTerm.title = "";

            mutaTermsList.add(tempTerm);
        }

        Map<String, Object> args = new HashMap<>();
        args.put("terms", mutaTermsList);
        args.put("termsApiVer", NXToyCommonPreferenceController.getInstance().getTermsApiVer());
        super.setMessageBody(args);

        super.setResultClass(NXToyAgreeTermResult.class);
    }
}
