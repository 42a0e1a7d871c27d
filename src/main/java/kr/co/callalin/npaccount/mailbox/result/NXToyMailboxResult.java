package kr.co.callalin.npaccount.mailbox.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of mails. lastKeys is the token for the next page, empty on the last page.
 */
public class NXToyMailboxResult extends NXToyResult {
    /**
     * Starts with an empty ResultSet, so result is non-null even when built with the error
     * constructor.
     */
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public List<NXToyMail> mails = new ArrayList<>();
        /**
         * An empty string, not null, on the last page; stop paging when it is empty.
         */
        public String lastKeys = "";
    }

    public NXToyMailboxResult() {
        super();
    }

    public NXToyMailboxResult(int code, String message, String errorMessage) {
        super(code, message, errorMessage);
    }
}
