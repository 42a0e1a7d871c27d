/*
 * Builds a POST request to /sdk/set2ndPassword.nx whose body holds one field, the pin under the
 * key password. It pairs the request with NXToySetSecondPasswordResult and reads the credential
 * from the session singleton at construction.
 */
package kr.co.callalin.npaccount.secondpassword.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.secondpassword.result.NXToySetSecondPasswordResult;

public class NXToySet2ndPasswordRequest extends NXToyBoltRequest {

    public NXToySet2ndPasswordRequest(String pinnumber){
        super(NXToySessionManager.getInstance().getAuthRequestCredential(),NXToyCryptoType.NPSN,NXToyCryptoType.NPSN);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/set2ndPassword.nx");


        HashMap<String, Object> dic = new HashMap();
        // pinnumber is stored unchanged, with no check on its length or format here. A null
        // argument becomes a null entry, since HashMap accepts null values.
        dic.put("password",pinnumber);
        super.setMessageBody(dic);


        super.setResultClass(NXToySetSecondPasswordResult.class);
    }
}
