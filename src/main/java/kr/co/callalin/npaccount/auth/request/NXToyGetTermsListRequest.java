/*
 * Builds a POST request for the terms list under the COMMON crypto type and binds the reply to
 * NXToyTermsListResult. The body carries the requested format and the terms API version, which is
 * read from the shared preference controller when the request is constructed.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;

/**
 * NXToyGetTermsListRequest
 */
public class NXToyGetTermsListRequest extends NXToyBoltRequest {

    /**
     * These are the intended values for the constructor's method argument, but the constructor
     * passes any string through without checking it.
     */
    public static final String METHOD_APP = "app";
    public static final String METHOD_BASEPLATE = "baseplate";

    /**
     * @param method 약관의 형식, 상수값을 받습니다.
     */
    public NXToyGetTermsListRequest(String method){
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getTermsList.nx");

        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("method", method);
        body.put("termsApiVer", NXToyCommonPreferenceController.getInstance().getTermsApiVer());
        super.setMessageBody(body);

        super.setResultClass(NXToyTermsListResult.class);
    }

}
