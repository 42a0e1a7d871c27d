package kr.co.callalin.npaccount.mailbox.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The user and character a polling or ping message asks for.
 */
class PollingRequestParameter {
    /**
     * All fields are final, so one instance can be shared by every repeated message.
     */
    final long npsn;
    @NonNull
    final String npToken;
    /**
     * When this is null, the characterId query parameter is left out.
     */
    @Nullable
    final String characterId;

    PollingRequestParameter(long npsn, @NonNull String npToken, @Nullable String characterId) {
        this.npsn = npsn;
        this.npToken = npToken;
        this.characterId = characterId;
    }
}
