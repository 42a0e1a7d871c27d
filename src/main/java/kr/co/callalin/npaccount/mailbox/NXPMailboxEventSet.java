/*
 * Holds three fixed new-event flags, for account, character and note mail, compared by value so
 * that NXPMailbox can tell a repeated poll result from a new one and skip the repeat.
 */
package kr.co.callalin.npaccount.mailbox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.util.NXJsonUtil;

import java.util.Arrays;

public class NXPMailboxEventSet {
    public final boolean account;
    public final boolean character;
    public final boolean note;

    public NXPMailboxEventSet(boolean account, boolean character, boolean note) {
        this.account = account;
        this.character = character;
        this.note = note;
    }

    /**
     * An all-false set means no news and is never delivered by polling.
     */
    public boolean hasNewEvent() {
        return account || character || note;
    }

    /**
     * Hashes the same three flags that equals compares, so equal sets get equal hash codes.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Boolean[]{account, character, note});
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if(this == obj) {
            return true;
        }

        if(!(obj instanceof NXPMailboxEventSet)) {
            return false;
        }

        NXPMailboxEventSet target = (NXPMailboxEventSet)obj;
        if(account != target.account || character != target.character || note != target.note) {
            return false;
        }

        return true;
    }

    @NonNull
    @Override
    public String toString() {
        // Serializes this object with NXJsonUtil for logs.
        return NXJsonUtil.toJsonString(this);
    }
}
