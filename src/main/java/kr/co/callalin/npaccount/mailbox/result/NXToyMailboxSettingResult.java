/*
 * Carries the setting through its ResultSet, which starts with all fields null until they are
 * filled. The second constructor sets a result code and messages for an error result.
 */
package kr.co.callalin.npaccount.mailbox.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The mailbox setting of the service. A mailbox the service doesn't use stays null.
 */
public class NXToyMailboxSettingResult extends NXToyResult {
    /**
     * ResultSet is an inner class, so each instance is tied to this result.
     */
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public String iconUrl;
        public NXToyMailboxAccountSettingInfo account;
        public NXToyMailboxCharacterSettingInfo character;
        public NXToyMailboxNoteSettingInfo note;
    }

    public NXToyMailboxSettingResult() {
        super();
    }

    public NXToyMailboxSettingResult(int code, String message, String errorMessage) {
        super(code, message, errorMessage);
    }
}
