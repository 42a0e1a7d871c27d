/*
 * Builds a POST request that unlinks a member identity of a given type from the current session's
 * account. Both constructors lead to one code path: the one-argument form delegates with a null
 * member key, and the key is added to the body only when NXStringUtil.isNotEmpty accepts it.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyUnlinkMemIDtoNPSNResult;

public class NXToyUnlinkMemIDtoNPSNRequest extends NXToyBoltRequest {

    public NXToyUnlinkMemIDtoNPSNRequest(final int memType) {
        // Delegating keeps the body construction in one place, and the null key is left to the
        // emptiness check below.
        this(memType, null);
    }

    /**
     * @param memberKey 비어 있지 않을 때만 요청에 포함
     */
    public NXToyUnlinkMemIDtoNPSNRequest(final int memType, final String memberKey) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/unlinkMemIDtoNPSN.nx");

        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put("memType", memType);
        // The key is left out rather than sent empty; for example, a memberKey of an empty string
        // yields a body containing memType alone.
        if (NXStringUtil.isNotEmpty(memberKey)) {
            bodyArguments.put("memberKey", memberKey);
        }

        super.setMessageBody(bodyArguments);
        super.setResultClass(NXToyUnlinkMemIDtoNPSNResult.class);
    }
}
