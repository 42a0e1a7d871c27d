/*
 * Builds the POST request to /sdk/getNPSN.nx that exchanges a user ID and password for an NPSN
 * result. The constructor fills a map body with the ID, the password, the login type and two
 * device UUIDs from the shared preference controller. It then hands that map to the base class,
 * which applies the COMMON crypto type both ways.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyNpsnResult;

/**
 * NXToyGetNPSNRequest
 */
public class NXToyGetNPSNRequest extends NXToyBoltRequest {
    /**
     * NXToyGetNPSNRequest
     * @param id : 유저 아이디
     * @param pw : 유저 비밀번호
     * @param loginType : {@link NXToyLoginType}
     */
    public NXToyGetNPSNRequest(String id, String pw, int loginType) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getNPSN.nx");

        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("userID", id);

        // The password is replaced by its HMAC-SHA256 hex digest under a fixed key only when the
        // login type is LoginTypeNXCom and the ID passes the email check. Every other combination
        // sends pw as given.
        if((loginType == NXToyLoginType.LoginTypeNXCom.getValue()) && NXStringUtil.isValidEmail(id)){
            try {
                pw = NXCrypto.encodeHmacSha256ToHexString("NexonUser", pw);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        body.put("passwd", pw);
        body.put("memType", loginType);
        NXToyCommonPreferenceController prefCon = NXToyCommonPreferenceController.getInstance();
        body.put("uuid", prefCon.getUUID());
        body.put("uuid2", prefCon.getUUID2());
        super.setMessageBody(body);

        super.setResultClass(NXToyNpsnResult.class);
    }


}
