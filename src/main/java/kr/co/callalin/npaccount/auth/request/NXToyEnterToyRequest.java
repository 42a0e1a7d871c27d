/*
 * Builds the POST to /sdk/enterToy.nx that sends the mobile network and country codes along with
 * the terms and policy API versions from common preferences, and parses the reply as
 * EnterToyResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.internal.EnterToyResult;

public class NXToyEnterToyRequest extends NXToyBoltRequest {
    /**
     * The parameters come in as (mnc, mcc), the reverse of NXToyGetCountryRequest's (mcc, mnc), so
     * check call sites when editing either one.
     */
    public NXToyEnterToyRequest(int mnc, int mcc) {
        // The two crypto types differ here, COMMON and then NONE, while every other request here
        // passes the same type twice.
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.NONE);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/enterToy.nx");

        Map<String, Object> args = new HashMap<>();
        args.put("mnc", mnc);
        args.put("mcc", mcc);
        args.put("termsApiVer", NXToyCommonPreferenceController.getInstance().getTermsApiVer());
        args.put("policyApiVer", NXToyCommonPreferenceController.getInstance().getPolicyApiVer());

        super.setMessageBody(args);

        super.setResultClass(EnterToyResult.class);
    }
}
