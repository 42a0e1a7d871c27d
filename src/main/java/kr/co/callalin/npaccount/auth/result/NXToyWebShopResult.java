package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * What the web shop hands the game: the meta of the link the user chose.
 */
public class NXToyWebShopResult extends NXToyResult {
    /**
     * Set at declaration, so result is never null on a new instance. meta stays null until filled.
     */
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public String meta;
    }

    public NXToyWebShopResult() {
        this(0, "", "");
    }

    public NXToyWebShopResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXToyWebShopResult(int aCode, String aMessage, String aErrorMessage) {
        super(aCode, aMessage, aErrorMessage);
    }
}
