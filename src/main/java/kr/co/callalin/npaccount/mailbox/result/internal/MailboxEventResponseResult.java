package kr.co.callalin.npaccount.mailbox.result.internal;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The Boara server's answer to a polling request: which mailboxes hold new mail.
 */
public class MailboxEventResponseResult extends NXToyResult {
    /**
     * True when the account mailbox has new mail; character and note follow the same rule.
     */
    public boolean account;
    public boolean character;
    public boolean note;
}
