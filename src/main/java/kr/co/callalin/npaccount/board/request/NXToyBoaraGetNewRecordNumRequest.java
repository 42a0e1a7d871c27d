/*
 * Builds a GET request to the "/box-api/v1/badge" path that asks for new-post counts for the given
 * senderIds, and reads the reply into NXPCommunityAlarmInfoResult.
 */
package kr.co.callalin.npaccount.board.request;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoaraRequest;

import kr.co.callalin.npaccount.board.result.NXPCommunityAlarmInfoResult;

/**
 * 게시판 인터페이스
 * - senderIds 에 대해 새글 정보 조회하는 API
 */
public class NXToyBoaraGetNewRecordNumRequest extends NXToyBoaraRequest {

    public NXToyBoaraGetNewRecordNumRequest(final String senderIds) {
        super.setMethod(NXToyRequestMethod.GET);
        // senderIds goes into the query string exactly as passed.
        super.addPathToHttpURL("/box-api/v1/badge?senderIds=" + senderIds);
        super.setResultClass(NXPCommunityAlarmInfoResult.class);
    }
}
