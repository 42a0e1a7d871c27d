package kr.co.callalin.npaccount.games.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.games.result.model.NXPGameMetaInfo;

/**
 * Result of the meta info list request: the records of each npsn, keyed by the npsn in decimal form.
 */
public class NXPGameMetaInfoListResult extends NXToyResult {
    /**
     * Starts non-null, so callers can read result without a null check; contents itself stays null
     * until filled.
     */
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public Map<String, List<NXPGameMetaInfo>> contents;
    }

    public NXPGameMetaInfoListResult() {
        super();
    }

    public NXPGameMetaInfoListResult(int code, String message, String errorMessage, int requestTag) {
        super(code, message, errorMessage, requestTag);
    }
}
