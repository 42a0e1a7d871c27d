/*
 * Carries a runtime permission outcome: permission names, their int grant results and the
 * requestCode in a nested ResultSet. Tagless constructors use the parent's tagless constructor,
 * and the four-argument form assigns requestTag after it.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyRuntimePermissionResultExt extends NXToyResult {

    public ResultSet result = new ResultSet();

    // constructor
    public NXToyRuntimePermissionResultExt() {
        this(0, "", "");
    }

    public NXToyRuntimePermissionResultExt(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXToyRuntimePermissionResultExt(int aErrorCode, String aMessage, String aErrorMessage) {
        super(aErrorCode, aMessage, aErrorMessage);
    }

    public NXToyRuntimePermissionResultExt(int aErrorCode, String aMessage, String aErrorMessage, int aRequestTag) {
        super(aErrorCode, aMessage, aErrorMessage);
        // Runs after super, so it replaces whatever tag the parent constructor set.
        requestTag = aRequestTag;
    }

    // result structure
    public class ResultSet extends NXClassInfo {
        /**
         * Both arrays start null, and nothing here checks that their lengths match.
         */
        public String[] permissions;
        public int requestCode;
        public int[] grantResults;
    }
}
