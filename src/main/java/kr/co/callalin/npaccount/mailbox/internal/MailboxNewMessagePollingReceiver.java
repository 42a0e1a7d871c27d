package kr.co.callalin.npaccount.mailbox.internal;

import androidx.annotation.NonNull;

import kr.co.callalin.npaccount.mailbox.NXPMailboxEventSet;

/**
 * Receives each event set that the polling brings, on the main thread.
 */
public interface MailboxNewMessagePollingReceiver {
    /**
     * This runs on the main thread, so it must return quickly and not block.
     */
    void onReceiveEvent(@NonNull NXPMailboxEventSet eventSet);
}
