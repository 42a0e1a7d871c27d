package com.callalin.core.requestpostman.interfaces;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;

/**
 * A callback to notify the user of changes in data for pending request accounts.
 */
public interface NXPPendingAuthRequestCredentialEvent {
    /**
     * Called when pending request account data needs to be updated.
     */
    void onUpdateCredential(@NonNull NXPAuthRequestCredential updatedCredential);

    /**
     * It is called for an event that you need to dispose of pending request account data.
     */
    void onDiscardCredential();
}
