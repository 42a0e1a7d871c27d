/*
 * Mutable settings a game fills in before calling NXPMailbox.initialize: the character id, where
 * null is allowed, and the observer that is told about new mail. Both fields start as null until
 * their setters are called.
 */
package kr.co.callalin.npaccount.mailbox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NXPMailboxInitialInfo {
    @Nullable
    private String characterId;

    @Nullable
    private NXPMailboxEventObserver mailboxEventObserver;

    @Nullable
    public String getCharacterId() {
        return characterId;
    }

    public void setCharacterId(@Nullable String characterId) {
        this.characterId = characterId;
    }

    @Nullable
    public NXPMailboxEventObserver getMailboxEventObserver() {
        return mailboxEventObserver;
    }

    public void setMailboxEventObserver(@Nullable NXPMailboxEventObserver mailboxEventObserver) {
        this.mailboxEventObserver = mailboxEventObserver;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the observer through its own toString, for logging only.
        return " characterId : " + characterId + ", mailboxEventObserver : " + mailboxEventObserver;
    }
}
