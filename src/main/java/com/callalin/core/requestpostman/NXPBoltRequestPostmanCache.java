/*
 * Caches selected error results of bolt requests in memory, so repeated calls get them back
 * without going to the network. postRequest first asks getCachedResult for an unexpired entry.
 * That entry is stored under a key that makeCacheKey builds from the service ID, the request URL
 * and an optional identifier. On a miss, the request goes through the parent postman. If
 * shouldSaveCache accepts the result, setResultForCache stores it with a 60-second expiry before
 * the caller's callback runs. All entries live in one static map shared by every caller of the
 * singleton.
 */
package com.callalin.core.requestpostman;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXStringUtil;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class NXPBoltRequestPostmanCache extends NXToyRequestPostman
{
	/**
	 * Holder class: the JVM creates instance only when getInstance first touches Singleton, so
	 * construction is lazy and happens once.
	 */
	private static class Singleton
	{
		public static NXPBoltRequestPostmanCache instance = new NXPBoltRequestPostmanCache();
	}
	
	//region Constants
	private static final String AUTH_RESULT_CACHE_RESULT_KEY = "NXPAuthResultCacheResultKey";
	private static final String AUTH_RESULT_CACHE_REQUEST_EXPIRY_DATE_KEY = "NXPAuthResultCacheRequestExpiryDateKey";
	/**
	 * A stored result lives for this many seconds, so its expiry is 60000 ms after the response
	 * arrives.
	 */
	private static final int AUTH_RESULT_CACHE_EXPIRES_AFTER_SECONDS_DEFAULT = 60;
	private static final int AUTH_RESULT_CACHE_SERVER_TOO_BUSY_CODE = -30;
	private static final int AUTH_RESULT_CACHE_MAINTENANCE_CODE = -9;
	//endregion
	
	//region Cache
	private static HashMap<String, HashMap<String, Object>> cachedInfoMap;
	
	/**
	 * Returns null unless all of these hold: an entry exists under the same key, its expiry is a
	 * Long not earlier than now, and its value is an NXToyResult. A null sends the caller on to a
	 * real request.
	 */
	@Nullable
	private NXToyResult getCachedResult(NXToyBoltRequest request,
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
		Object expiryDateObj = cachedInfo.get(AUTH_RESULT_CACHE_REQUEST_EXPIRY_DATE_KEY);
		if (expiryDateObj instanceof Long == false)
		{
			return null;
		}
		long date = (long)expiryDateObj;
		Date expiryDate =  new Date(date);
		
		long now = System.currentTimeMillis();
		// Strictly earlier counts as expired, so an entry whose expiry equals now is still served.
		if (date < now)
		{
			return null;
		}
		// Adds an integration-test log line only for keys containing either text; it does not
		// change what is returned.
		if(cacheKey.contains("entertoy.nx") || cacheKey.contains("checkMaintenance"))
		{
			String nationCode = NXToyCommonPreferenceController.getInstance().getCountry();
			ToyLog.it(NXToyIntegrationTestCode.Maintenance, "Maintenance. Response cache expiryDate " + df.format(expiryDate) + ", country " + nationCode );
		}
		
		Object resultObj = cachedInfo.get(AUTH_RESULT_CACHE_RESULT_KEY);
		if (resultObj instanceof NXToyResult == false)
		{
			return null;
		}
		else
		{
			return (NXToyResult)resultObj;
		}
	}
	
	private String makeCacheKey(@NonNull NXToyBoltRequest request,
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
	
	private void setResultForCache(@NonNull NXToyBoltRequest request,
	                               @NonNull NXToyResult result,
	                               @Nullable String identifier,
	                               int cacheExpiresAfterSeconds)
	{
		if (cachedInfoMap == null)
		{
			cachedInfoMap = new HashMap<>();
		}
		
		String cacheKey = makeCacheKey(request, identifier);
		
		HashMap<String, Object> newCachedInfo = new HashMap<>();
		newCachedInfo.put(AUTH_RESULT_CACHE_RESULT_KEY, result);
		// The 1000L makes the product a long, so seconds become milliseconds without int overflow;
		// any entry already under this key is replaced.
		newCachedInfo.put(AUTH_RESULT_CACHE_REQUEST_EXPIRY_DATE_KEY, System.currentTimeMillis() + (cacheExpiresAfterSeconds * 1000L));
		
		cachedInfoMap.put(cacheKey, newCachedInfo);
	}
	
	private boolean shouldSaveCache(NXToyResult result)
	{
		return (result.errorCode == AUTH_RESULT_CACHE_SERVER_TOO_BUSY_CODE) ||
				(result.errorCode == AUTH_RESULT_CACHE_MAINTENANCE_CODE);
	}
	//endregion
	
	public static NXPBoltRequestPostmanCache getInstance()
	{
		return Singleton.instance;
	}
	
	public void postRequest(NXToyBoltRequest request,
	                        final NXToyRequestListener completionCallback)
	{
		postRequest(request, "", completionCallback);
	}
	
	public void postRequest(NXToyBoltRequest request,
	                        String identifier,
	                        final NXToyRequestListener completionCallback)
	{
		NXToyResult cachedResult = getCachedResult(request, identifier);
		if (cachedResult != null)
		{
			if(completionCallback != null)
			{
				completionCallback.onComplete(cachedResult);
			}
			return;
		}
		
		// The lambda stores before notifying, so a callback that reposts the same request at once
		// already finds the cached entry.
		super.postRequest(request, result -> {
			if (shouldSaveCache(result))
			{
				setResultForCache(request, result, identifier, AUTH_RESULT_CACHE_EXPIRES_AFTER_SECONDS_DEFAULT);
			}
			
			if(completionCallback != null)
			{
				completionCallback.onComplete(result);
			}
		});
	}
}
