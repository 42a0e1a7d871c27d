package kr.co.callalin.npaccount.secondpassword.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.secondpassword.result.NXToyRegisterSecondPasswordResult;

/**
 * Registers an email address and a second password together in one POST.
 */
public class NXToyRegister2ndPasswordRequest extends NXToyBoltRequest {

    /**
     * 2차 비밀번호를 등록하자
     * @param emailId Email Address which is going to register with Nexon Account
     * @param pinNumber second password which is going to register with Nexon Account
     */
    public NXToyRegister2ndPasswordRequest(String emailId , String pinNumber){
        super(NXToySessionManager.getInstance().getAuthRequestCredential(),NXToyCryptoType.NPSN,NXToyCryptoType.NPSN);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/register2ndPassword.nx");

        // The body carries exactly two keys, "email" and "password". Both values are put as given,
        // including null.
        HashMap<String, Object> dic = new HashMap();
        dic.put("email",emailId);
        dic.put("password",pinNumber);
        super.setMessageBody(dic);


        // The response is parsed into NXToyRegisterSecondPasswordResult, whose result holds only
        // authStatus.
        super.setResultClass(NXToyRegisterSecondPasswordResult.class);
    }
}
