/*
 * Puts an in-memory result cache in front of a caller-supplied postman, for requests that
 * implement NXPCachePolicyInterface. postRequest sends requests without that interface straight to
 * postmanInterface. For the rest, it serves an unexpired entry from getCachedResult, or else posts
 * through postmanInterface. If the request's own shouldSaveCache accepts the result, it is stored
 * with the request's own lifetime before the callback runs. All state is one static map, separate
 * from the bolt-request cache's map but keyed the same way.
 */
package com.callalin.core.requestpostman.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.cache.interfaces.NXPCachePolicyInterface;
import com.callalin.core.requestpostman.cache.interfaces.NXPRequestPostmanInterface;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXStringUtil;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Every member is static, so callers never create an instance.
 */
public class NXPRequestPostmanCache
{
	private static final String REQUEST_POSTMAN_CACHE_RESULT_KEY = "RequestPostmanCacheResultKey";
	private static final String REQUEST_POSTMAN_CACHE_EXPIRY_DATE_KEY = "RequestPostmanCacheExpiryDateKey";
	
	private static HashMap<String, HashMap<String, Object>> cachedInfoMap;
	
	/**
	 * Returns null when there is no map yet, no entry for the key, a non-Long or earlier-than-now
	 * expiry, or a non-NXToyResult value. Each hit is logged with its expiry and the country.
	 */
	@Nullable
	private static NXToyResult getCachedResult(NXToyRequest request,
	                                           String identifier)
	{
		if (cachedInfoMap == null || cachedInfoMap.isEmpty())
		{
			return null;
		}
		
		String cacheKey = makeCacheKey(request, identifier);
		
		HashMap<String, Object> cachedInfo = cachedInfoMap.get(cacheKey);
		if (cachedInfo == null)
		{
			return null;
		}
		
		DateFormat df = DateFormat.getDateTimeInstance(1, 1, Locale.getDefault());
		Object expiryDateObj = cachedInfo.get(REQUEST_POSTMAN_CACHE_EXPIRY_DATE_KEY);
		if (expiryDateObj instanceof Long == false)
		{
			return null;
		}
		long date = (long)expiryDateObj;
		Date expiryDate =  new Date(date);
		
		long now = System.currentTimeMillis();
		if (date < now)
		{
			return null;
		}
		
		String nationCode = NXToyCommonPreferenceController.getInstance().getCountry();
		ToyLog.it(NXToyIntegrationTestCode.CachedResult, "Response cache expiryDate " + df.format(expiryDate) + ", country " + nationCode );
		
		Object resultObj = cachedInfo.get(REQUEST_POSTMAN_CACHE_RESULT_KEY);
		if (resultObj instanceof NXToyResult == false)
		{
			return null;
		}
		else
		{
			return (NXToyResult)resultObj;
		}
	}
	
	/**
	 * Same format as the bolt cache: "_" plus the identifier is added only when it is non-empty,
	 * so "" and null share an entry.
	 */
	private static String makeCacheKey(@NonNull NXToyRequest request,
	                                   @Nullable String identifier)
	{
		String cacheKey;
		String serviceID = NXPApplicationConfigManager.getInstance().getServiceId();
		String url = request.getHttpURL();
		if (NXStringUtil.isNullOrEmpty(identifier))
		{
			cacheKey = serviceID + "_" + url;
		}
		else
		{
			cacheKey = serviceID + "_" + url + "_" + identifier;
		}
		return cacheKey;
	}
	
	private static void setResultForCache(@NonNull NXToyRequest request,
	                                      @NonNull NXToyResult result,
	                                      @Nullable String identifier)
	{
		// This check keeps the cast in the expiry calculation below from throwing
		// ClassCastException.
		if (request instanceof NXPCachePolicyInterface == false)
		{
			return;
		}
		
		if (cachedInfoMap == null)
		{
			cachedInfoMap = new HashMap<>();
		}
		
		String cacheKey = makeCacheKey(request, identifier);
		
		HashMap<String, Object> newCachedInfo = new HashMap<>();
		newCachedInfo.put(REQUEST_POSTMAN_CACHE_RESULT_KEY, result);
		// getCacheExpiryDate is treated as seconds; 300 gives an expiry 300000 ms after the
		// response, and the 1000L keeps the product a long.
		newCachedInfo.put(REQUEST_POSTMAN_CACHE_EXPIRY_DATE_KEY, System.currentTimeMillis() + (((NXPCachePolicyInterface)request).getCacheExpiryDate() * 1000L));
		
		cachedInfoMap.put(cacheKey, newCachedInfo);
	}
	
	public static void postRequest(NXToyRequest request,
	                               @NonNull NXPRequestPostmanInterface postmanInterface,
	                               @NonNull NXToyRequestListener completionCallback)
	{
		postRequest(request, "", postmanInterface, completionCallback);
	}
	
	public static void postRequest(NXToyRequest request,
	                               @NonNull String identifier,
	                               @NonNull NXPRequestPostmanInterface postmanInterface,
	                               @NonNull NXToyRequestListener completionCallback)
	{
		if (request instanceof NXPCachePolicyInterface == false)
		{
			// Requests without a policy are never read from or written to the cache.
			postmanInterface.postRequest(request, completionCallback);
			return;
		}
		
		NXToyResult cachedResult = getCachedResult(request, identifier);
		if (cachedResult != null)
		{
			// A hit completes synchronously and postmanInterface is never called.
			completionCallback.onComplete(cachedResult);
			return;
		}
		
		postmanInterface.postRequest(request, result ->
		{
			// The request decides which results are kept, so each request type can cache different
			// outcomes.
			if (((NXPCachePolicyInterface)request).shouldSaveCache(result))
			{
				setResultForCache(request, result, identifier);
			}
			
			completionCallback.onComplete(result);
		});
	}
}
