/*
 * Per-request cache policy: result lifetime in seconds, and which results are worth storing.
 */
package com.callalin.core.requestpostman.cache.interfaces;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.result.NXToyResult;

public interface NXPCachePolicyInterface
{
	int getCacheExpiryDate();
	boolean shouldSaveCache(@NonNull NXToyResult result);
}
