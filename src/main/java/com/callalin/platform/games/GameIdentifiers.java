/*
 * Read-only view of four nullable game identifiers that Games implements and passes to observers.
 */
package com.callalin.platform.games;

import androidx.annotation.Nullable;

public interface GameIdentifiers {
    @Nullable
    String getChannelID();
    @Nullable
    String getCharacterID();
    @Nullable
    String getNXCMDServerID();
    @Nullable
    String getWorldID();
}
