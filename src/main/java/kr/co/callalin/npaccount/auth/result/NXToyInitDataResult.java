/*
 * Result of initial data, whose ResultSet extends NXToyServiceInfo with an end banner. Unlike most
 * siblings it passes no request tag: the two- and three-argument constructors call the matching
 * parent constructors directly.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.auth.result.model.NXToyServiceInfo;

public class NXToyInitDataResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyInitDataResult() {
        // Chains to this class's three-argument constructor, so the default carries an empty error
        // message instead of using the parent's two-argument form.
        this(0, "", "");
    }

    public NXToyInitDataResult(int errorCode, String message) {
        super(errorCode, message);
    }

    public NXToyInitDataResult(int errorCode, String message, String errorMessage) {
        super(errorCode, message, errorMessage);
    }

    // 서버에서 받아서 저장해 놓는 데이터 이용약관, 설정값, 배너
    public class ResultSet extends NXToyServiceInfo {
        //종료 배너 정보
        public NXToyBanner endBannerInfo;
    }
}
