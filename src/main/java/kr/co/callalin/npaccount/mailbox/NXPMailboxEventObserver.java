package kr.co.callalin.npaccount.mailbox;

import androidx.annotation.NonNull;

/**
 * Told when new mail arrives in any of the mailboxes.
 */
public interface NXPMailboxEventObserver {
    /**
     * eventSet is never null and covers the account, character and note mailboxes.
     */
    void onNewMail(@NonNull NXPMailboxEventSet eventSet);
}
