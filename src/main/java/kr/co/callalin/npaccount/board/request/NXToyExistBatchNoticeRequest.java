/*
 * Builds a POST request to the "isExistBatchNotice" endpoint that asks whether a batch notice
 * exists, using the session's auth credential and COMMON crypto on both sides, and parses the
 * reply into NXExistBatchNoticeResult. As a cache policy it lets only successful results be saved.
 */
package kr.co.callalin.npaccount.board.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.cache.interfaces.NXPCachePolicyInterface;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.request.NXToyBoltV2Request;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;

import kr.co.callalin.npaccount.board.result.NXExistBatchNoticeResult;

import org.jetbrains.annotations.NotNull;

/**
 * 일괄 공지 존재 여부를 조회하는 api 입니다.
 */
public class NXToyExistBatchNoticeRequest extends NXToyBoltV2Request implements NXPCachePolicyInterface {


    public NXToyExistBatchNoticeRequest(@Nullable String commId) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);
        setMethod(NXToyRequestMethod.POST);

        // A null or empty commId sets no message body at all; the commId key is added only for a
        // non-empty id.
        if(!NXStringUtil.isNullOrEmpty(commId)) {
            HashMap<String, Object> message = new HashMap<>();
            message.put("commId", commId);
            setMessageBody(message);
        }
        setResultClass(NXExistBatchNoticeResult.class);
    }

    @Override
    protected String getEndPoint() {
        return "isExistBatchNotice";
    }

    @Override
    public boolean shouldSaveCache(@NonNull @NotNull NXToyResult result) {
        // Only a result with errorCode 0 is saved to the cache; every other error code is not.
        if (result.errorCode == 0) return true;
        else return false;
    }

    @Override
    public int getCacheExpiryDate() {
        // The fixed expiry value 60 is handed to the cache policy unchanged.
        return 60;
    }
}
