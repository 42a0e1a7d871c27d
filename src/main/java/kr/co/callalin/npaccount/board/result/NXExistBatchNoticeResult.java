/*
 * Holds the batch-notice existence reply; isExist stays false unless the parsed response sets it.
 */
package kr.co.callalin.npaccount.board.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXExistBatchNoticeResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public boolean isExist = false;
    }
}
