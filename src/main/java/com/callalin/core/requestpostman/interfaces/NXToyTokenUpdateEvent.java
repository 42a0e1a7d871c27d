/*
 * Callback for deleting a stored token or replacing it with a new value.
 */
package com.callalin.core.requestpostman.interfaces;

import androidx.annotation.NonNull;

public interface NXToyTokenUpdateEvent {
	void onDeleteToken();
	void onUpdateToken(@NonNull String updatedToken);
}
