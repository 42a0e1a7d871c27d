/*
 * Two overloads, one for a page of mails and one for the setting result, are chosen at compile
 * time by the listener's type; each does the null check so callers need not.
 */
package kr.co.callalin.npaccount.mailbox.internal;

import androidx.annotation.Nullable;

import kr.co.callalin.npaccount.mailbox.NXPMailboxListener;
import kr.co.callalin.npaccount.mailbox.NXPMailboxSettingListener;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxResult;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxSettingResult;

/**
 * Hands a mailbox result to its listener; a null listener drops it.
 */
public final class MailboxResultDispatchUtil {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private MailboxResultDispatchUtil() {
    }

    public static void dispatchResult(@Nullable NXPMailboxListener listener, NXToyMailboxResult result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    public static void dispatchResult(@Nullable NXPMailboxSettingListener listener, NXToyMailboxSettingResult result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
