/*
 * Builds a GET request for the community info that belongs to a clientId in a country, and maps
 * the reply to NXToyGetCommunityResult.
 */
package kr.co.callalin.npaccount.board.request;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyCommunityRequest;

import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;

/**
 * 퍼블릭 커뮤니티 연동 인터페이스 (clientId 의 커뮤니티 정보를 받아오는 API)
 */
public class NXToyGetCommunityRequest extends NXToyCommunityRequest {

    public NXToyGetCommunityRequest(@NonNull String clientId, @NonNull String countryCode, long lastAccessCommunityRegion) {
        super.setMethod(NXToyRequestMethod.GET);
        super.addPathToHttpURL("/api/v1/" + "community?clientId=" + clientId + "&countryCode=" + countryCode);

        // moveId is added only for a positive region, e.g. clientId "abc", countryCode "KR", 5
        // gives "/api/v1/community?clientId=abc&countryCode=KR&moveId=5"; 0 leaves it off.
        if (lastAccessCommunityRegion > 0)
            super.addPathToHttpURL("&moveId=" + String.valueOf(lastAccessCommunityRegion));

        super.setResultClass(NXToyGetCommunityResult.class);
    }

}
