/*
 * Holds the advertising-id reply: the id string and the limit-tracking flag in ResultSet.
 * Constructors chain to the three-argument one, which passes the GetAdId tag to NXToyResult and
 * creates result.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Advertising identifier result class
 */
public class NXToyAdIdResult extends NXToyResult {

    public ResultSet result;

    public NXToyAdIdResult() {
        this(0, "", "");
    }

    public NXToyAdIdResult(int code, String message) {
        this(code, message, "");
    }

    public NXToyAdIdResult(int code, String message, String errorMessage) {
        super(code, message, errorMessage, NXToyRequestTag.GetAdId.getValue());

        result = new ResultSet();
    }

    public class ResultSet extends NXClassInfo {
        public String adId; // 광고 아이디
        /**
         * Defaults to false until set.
         */
        public boolean isLimitAdTrackingEnabled; // 사용자가 광고 추적 사용을 중지했는지 저장
    }
}
