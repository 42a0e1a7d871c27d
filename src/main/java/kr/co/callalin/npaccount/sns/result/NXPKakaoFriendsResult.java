/*
 * Carries a friend list response: a total count, a hasNext flag and the friend entries. Unlike its
 * siblings it fixes no request tag, so a caller that needs one uses the four-argument constructor.
 */
package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.sns.result.model.NXPKakaoFriendInfo;

public class NXPKakaoFriendsResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXPKakaoFriendsResult() {
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPKakaoFriendsResult(int errorCode, String errorText) {
        this(errorCode, errorText, "");
    }

    /**
     * Calls the base constructor that takes no tag; the no-argument and two-argument forms also
     * end here.
     */
    public NXPKakaoFriendsResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public NXPKakaoFriendsResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        super(errorCode, errorText, errorDetail, requestTag);
    }

    public static class ResultSet extends NXClassInfo {
        public int totalCount;
        public boolean hasNext;
        /**
         * Not initialized, so it stays null until assigned, even when result itself exists.
         */
        public List<NXPKakaoFriendInfo> friends;
    }
}
