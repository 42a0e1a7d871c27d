/*
 * Carries a reply listing visible NXPVisibleEvePlacement entries. Each constructor only forwards
 * its arguments to the matching NXToyResult constructor, and result comes from the field
 * initializer, which runs after that super call.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.eve.result.model.NXPVisibleEvePlacement;

public class NXPGetVisibleEvePlacementsResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public NXPGetVisibleEvePlacementsResult()
    {
        super();
    }

    public NXPGetVisibleEvePlacementsResult(int code, String message)
    {
        super(code, message);
    }

    public NXPGetVisibleEvePlacementsResult(int code, String message, String errorMessage)
    {
        super(code, message, errorMessage);
    }

    public class ResultSet extends NXClassInfo {
        /**
         * Starts null; nothing here fills it.
         */
        public List<NXPVisibleEvePlacement> placements;
    }
}
