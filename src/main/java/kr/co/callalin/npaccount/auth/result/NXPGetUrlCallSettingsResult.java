/*
 * Holds a reply listing NXPUrlCallSettings entries; result is built by its field initializer, so
 * both constructors, which only forward to NXToyResult, leave it non-null.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.urlcallsettings.NXPUrlCallSettings;

public class NXPGetUrlCallSettingsResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public NXPGetUrlCallSettingsResult()
    {
        super();
    }

    public NXPGetUrlCallSettingsResult(int code, String message)
    {
        super(code, message);
    }

    public class ResultSet extends NXClassInfo {
        /**
         * Null until assigned.
         */
        public List<NXPUrlCallSettings> urlCallSettings;
    }
}
