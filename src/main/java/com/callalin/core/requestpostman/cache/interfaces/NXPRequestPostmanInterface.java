/*
 * Sender that NXPRequestPostmanCache calls for uncached requests; the result must reach
 * completionCallback, where the cache may store it.
 */
package com.callalin.core.requestpostman.cache.interfaces;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyRequest;

public interface NXPRequestPostmanInterface
{
	void postRequest(NXToyRequest request,
	                 final @NonNull NXToyRequestListener completionCallback);
}
