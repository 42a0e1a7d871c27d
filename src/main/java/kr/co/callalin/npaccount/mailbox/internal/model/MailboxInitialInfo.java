/*
 * Immutable pair of a service id and an optional character id; a null characterId means no
 * character is given.
 */
package kr.co.callalin.npaccount.mailbox.internal.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The service and the character whose mailbox is read.
 */
public class MailboxInitialInfo {
    public final int serviceId;
    @Nullable
    public final String characterId;

    public MailboxInitialInfo(int serviceId, @Nullable String characterId) {
        this.serviceId = serviceId;
        this.characterId = characterId;
    }

    @NonNull
    @Override
    public String toString() {
        // With serviceId 7 and no character this prints "serviceId : 7, characterId : null".
        return "serviceId : " + serviceId + ", characterId : " + characterId;
    }
}
