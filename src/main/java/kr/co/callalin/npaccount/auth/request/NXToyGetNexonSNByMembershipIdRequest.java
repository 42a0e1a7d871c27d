/*
 * Builds a POST request that asks the server for a serial number matching an external membership
 * ID. It uses the COMMON crypto type, puts only the arguments that are present in the body and
 * binds the reply to its result class.
 */
package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyGetNexonSNByMembershipIdResult;

public class NXToyGetNexonSNByMembershipIdRequest extends NXToyBoltRequest {

    /**
     * @param memType { @link NXToyLoginType }
     * @param memID facebook/naver/twitter/apple
     * @param fbBizToken facebook Limited 로그인 시에만 전달
     * @param naverAccessToken naver 로그인 성공 시 발급 받은 AccessToken
     */
    public NXToyGetNexonSNByMembershipIdRequest(int memType, String memID, @Nullable  String fbBizToken, @Nullable String naverAccessToken) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getNexonSNByMembershipId.nx");

        HashMap<String, Object> body = new HashMap<String, Object>();
        // memType is always sent, and each of the three string fields is added only when
        // NXStringUtil.isNotNull accepts it. For example, a call with only memType and
        // naverAccessToken produces a body of memType and accessToken.
        body.put("memType", memType);
        if(NXStringUtil.isNotNull(memID)) {
            body.put("memID", memID);
        }
        // The server receives fbBizToken under the name bizToken and naverAccessToken under the
        // name accessToken.
        if(NXStringUtil.isNotNull(fbBizToken)) {
            body.put("bizToken", fbBizToken);
        }
        if(NXStringUtil.isNotNull(naverAccessToken)) {
            body.put("accessToken", naverAccessToken);
        }

        super.setMessageBody(body);

        super.setResultClass(NXToyGetNexonSNByMembershipIdResult.class);
    }
}
