package kr.co.callalin.npaccount.mailbox;

import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxResult;

/**
 * Receives one page of mails.
 */
public interface NXPMailboxListener {
    /**
     * Called once per requested page; the next page needs the result's lastKeys.
     */
    void onResult(NXToyMailboxResult result);
}
