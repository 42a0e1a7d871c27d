/*
 * Holds a community info reply: the community id, its country codes, user title, alias, language,
 * home content and a list of region changes, each describing another community with its type and
 * flags.
 */
package kr.co.callalin.npaccount.board.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.board.result.model.NXToyCommunityHome;

/**
 * 퍼블릭 커뮤니티 연동 인터페이스 (커뮤니티 정보를 받아오는 API) Result
 */
public class NXToyGetCommunityResult extends NXToyResult {

    public List<String> countryCodes; // 국가 코드
    public String userTitle;
    public String alias;
    public String languageCode;
    public long communityId; // 커뮤니티 Id
    public NXToyCommunityHome communityHome; // 커뮤니티 내용
    /**
     * Starts empty rather than null, so code reading a result where it was never assigned can
     * still loop over it.
     */
    public List<NXPCommunityRegionChange> regionChangeList = new ArrayList<>(); // 게시판 변경 정보

    /**
     * The no-argument and two-argument constructors fill in error code 0 and an empty message and
     * body.
     */
    public NXToyGetCommunityResult() {
        this(0, "");
    }

    public NXToyGetCommunityResult(int errorCode, String message) {
        this(errorCode, message, "");
    }

    public NXToyGetCommunityResult(int errorCode, String message, String body) {
        super(errorCode, message, body);
    }

    public class NXPCommunityRegionChange extends NXClassInfo {
        public List<String> countryCodes;
        public String userTitle;
        public String alias;
        public String languageCode;
        public long communityId;
        public String communityType;
        public String stickerUseYn; // Y or N
        public String gaCode;
        public String sdkFooterYn;
    }
}
