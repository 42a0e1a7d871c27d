/*
 * Callback that Games invokes with itself after one of its identifier setters changes a value.
 */
package com.callalin.platform.games;

import androidx.annotation.NonNull;

public interface GameIdentifiersObserver {
    void onChange(@NonNull GameIdentifiers gameIdentifiers);
}
