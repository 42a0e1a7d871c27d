/*
 * Holds the joined-service lists returned for an npsn, split into pc and mobile lists of
 * NXPUserServiceInfo. Every constructor ends in the three-argument one, which passes the
 * GetJoinServiceListByNpsn tag and builds the @NonNull result.
 */
package kr.co.callalin.npaccount.auth.result;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXPUserServiceInfo;

public class NXPGetJoinServiceListByNpsnResult extends NXToyResult {

    @NonNull public ResultSet result;

    public NXPGetJoinServiceListByNpsnResult()
    {
        this(0, "", "");
    }

    public NXPGetJoinServiceListByNpsnResult(int code, String message)
    {
        this(code, message, "");
    }

    public NXPGetJoinServiceListByNpsnResult(int code, String message, String errorMessage)
    {
        super(code, message, errorMessage, NXToyRequestTag.GetJoinServiceListByNpsn.getValue());

        result = new ResultSet();
    }

    public class ResultSet extends NXClassInfo {
        public List<NXPUserServiceInfo> pcList;
        public List<NXPUserServiceInfo> mobileList;

        /**
         * Package-private, so outside code cannot build a ResultSet directly.
         */
        ResultSet() {}
    }
}
