package kr.co.callalin.npaccount.mailbox;

import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxSettingResult;

/**
 * Receives the mailbox setting info.
 */
public interface NXPMailboxSettingListener {
    /**
     * Mailboxes the service doesn't use come back null in the result.
     */
    void onResult(NXToyMailboxSettingResult result);
}
