/*
 * Builds a GET request for the community info of one board or thread, chosen by id and country
 * code, and maps the reply to NXToyGetCommunityResult.
 */
package kr.co.callalin.npaccount.board.request;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyCommunityRequest;

import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;

/**
 * 퍼블릭 커뮤니티 연동 인터페이스 (board/thread 의 커뮤니티 정보를 받아오는 API)
 */
public class NXToyGetCommunityInfoRequest extends NXToyCommunityRequest {

    public static final String COMMUNITY_API_PATH = "/api/v1/";

    public NXToyGetCommunityInfoRequest(@NonNull final String type,
                                        @NonNull final String id,
                                        @NonNull String countryCode, long lastAccessCommunityRegion) {
        super.setMethod(NXToyRequestMethod.GET);
        // Any type other than "board" yields the thread path, e.g. type "board", id "12",
        // countryCode "KR" gives "/api/v1/board/12/communityInfo?countryCode=KR".
        super.addPathToHttpURL(COMMUNITY_API_PATH + (type.equals("board") ? "board/" : "thread/") + id + "/communityInfo?countryCode=" + countryCode);

        // A value of 0 or less adds no moveId; 7 adds "&moveId=7" after the countryCode parameter.
        if (lastAccessCommunityRegion > 0)
            super.addPathToHttpURL("&moveId=" + String.valueOf(lastAccessCommunityRegion));

        super.setResultClass(NXToyGetCommunityResult.class);
    }
}
