/*
 * Starts the Adjust SDK by reflection, looking up every SDK class and member by name, and forwards
 * tracking events to it. init reads the TOKEN and OPEN event IDs from KeyBundleLoader and builds
 * an AdjustConfig. In debug mode the config gets the sandbox environment and verbose logging, and
 * it gets an app secret when five non-zero values exist. init then calls Adjust.onCreate,
 * registers lifecycle callbacks that forward pause, resume and deep links, and sends an open
 * event. trackingEvent sends purchases every time with revenue, and sends other events only when
 * checkEventRunable allows. Each reflective call has its own try, so a failure is only logged and
 * the later steps still run.
 */
package com.callalin.mpub.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.List;

class AdjustAdapter implements IAdapter {
	
	/**
	 * Environment constants read from AdjustConfig; if the read throws they stay null, and a null
	 * environment string is then passed to the AdjustConfig constructor.
	 */
	private Object envSandbox;
	private Object envProduction;
	/**
	 * LogLevel.VERBOSE enum constant, read and applied only when init runs in debug mode.
	 */
	private Object logLevel;

	public AdjustAdapter() {}
	
	/**
	 * The TOKEN entry acts as the required key: when it is null nothing is created and the OPEN
	 * event is not sent either, even if its ID exists.
	 */
	@Override
	public void init(Activity activity, boolean debugMode) {
		// find the target event
		String adjustTargetEventID_TOKEN = KeyBundleLoader.getDefaultInstance(activity).getEventIdForTrackEvent("ADJUST", "TOKEN");
		String adjustTargetEventID_OPEN = KeyBundleLoader.getDefaultInstance(activity).getEventIdForTrackEvent("ADJUST", "OPEN");
		
		if (adjustTargetEventID_TOKEN != null) {
			// initialize AdjustConfig
			try
			{
				// Both reads share one try, so if the sandbox read throws, the production constant
				// is not read at all.
				this.envSandbox = Reflection.readField("com.adjust.sdk.AdjustConfig", "ENVIRONMENT_SANDBOX");
				this.envProduction = Reflection.readField("com.adjust.sdk.AdjustConfig", "ENVIRONMENT_PRODUCTION");
			}
			catch (Exception e)
			{
				NXLog.e("Error when read Constants Fields.");
			}
	        // debugMode picks the environment string: true passes envSandbox, false passes
	        // envProduction; a null result is checked right below and only logged.
	        Object adjustConfig = Reflection.createInstance("com.adjust.sdk.AdjustConfig", new Class[] { Context.class, String.class, String.class }, activity, adjustTargetEventID_TOKEN, (String) (debugMode ? this.envSandbox : this.envProduction));

	        if (adjustConfig == null) {
				NXLog.e("Error when createInstance : AdjustConfig");
	        } else {
	            if (debugMode) {
					// debugging-purpose log level
					try
					{
						// If this read fails, logLevel keeps its earlier value (null on a first
						// init) and setLogLevel is still attempted with it.
						this.logLevel = Reflection.readEnumConstants("com.adjust.sdk.LogLevel", "VERBOSE");
					}
					catch (Throwable e)
					{
						NXLog.e("Error when read Enum Constants (LogLevel)");
					}
		            try
		            {
						Reflection.invokeInstanceMethod(adjustConfig, "setLogLevel", new Class[] { Reflection.forName("com.adjust.sdk.LogLevel") }, this.logLevel);
		            }
		            catch (Throwable e)
		            {
						NXLog.e("Error when Invoke Method : setLogLevel");
					}
	            }

				// app secret setting - if exists.
				List<Long> appInfo = KeyBundleLoader.getDefaultInstance(activity).getAppInfo();
				// The secret is used only when exactly five values are present; for example a list
				// of four entries is neither applied nor cleared.
				if (appInfo != null && appInfo.size() == 5) {
					final Long appSecretID = appInfo.get(0);
					final Long appSecretInfo01 = appInfo.get(1);
					final Long appSecretInfo02 = appInfo.get(2);
					final Long appSecretInfo03 = appInfo.get(3);
					final Long appSecretInfo04 = appInfo.get(4);

					// A zero in any of the five positions skips setAppSecret, but the list is
					// still cleared below.
					if(appSecretID != 0 && appSecretInfo01 != 0 && appSecretInfo02 != 0 && 
							   appSecretInfo03 != 0 && appSecretInfo04 != 0) {
						try
						{
							Reflection.invokeInstanceMethod(
								adjustConfig, "setAppSecret", 
								new Class[] {
										long.class, 
										long.class, 
										long.class, 
										long.class, 
										long.class 
								}, 
								appSecretID,
								appSecretInfo01, 
								appSecretInfo02, 
								appSecretInfo03, 
								appSecretInfo04);
						} catch (Throwable e)
						{
							NXLog.e("Error when Invoke Method : setAppSecret");
						}
					}

					// release app secrets.
					for (int i = 0; i < appInfo.size(); i++) {
						appInfo.set(i, (long) 0);
					}
				}
	            
	    		// initialize Adjust library
	    		try
	    		{
	                // onCreate receives the finished config, so every setter above must run before
	                // it.
	                Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "onCreate", 
	                							  new Class[] { Reflection.forName("com.adjust.sdk.AdjustConfig")}, 
	                							  adjustConfig);
	    		}
	    		catch (Throwable e)
	    		{
					NXLog.e("Invoke Method Error : Adjust.onCreate");
				}
	    		
	            // Each call to init registers another callbacks instance on the application.
	            activity.getApplication().registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

				// The open event is sent on every init that reaches here, without the
				// checkEventRunable check used in trackingEvent.
				if (adjustTargetEventID_OPEN != null) {
					Object eventInstance = Reflection.createInstance("com.adjust.sdk.AdjustEvent", new Class[] { String.class }, adjustTargetEventID_OPEN);
					
					try
					{
						Reflection.invokeInstanceMethod(eventInstance, "addCallbackParameter", new Class[] { String.class, String.class }, "uid", NXAdsInstance.userID);
					}
					catch (Throwable e)
					{
						NXLog.e("Error when invoke instance Method : AdjustEvent.addCallbackParameter.");
					}
					try
					{
						Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "trackEvent", new Class[] { Reflection.forName("com.adjust.sdk.AdjustEvent") }, eventInstance);
					}
					catch (Throwable e)
					{
						NXLog.e("Error when invoke static Mehotd : Adjust.trackEvent");
					}
				}
				
				try
				{
		    		// Reports a deep link carried by the launching intent; onActivityResumed runs
		    		// the same check, and storing the URI in adjustDeeplinkUri stops that path
		    		// from reporting the same URI again.
		    		Intent intent = activity.getIntent();
		    		if (intent != null) {
		    			Uri uri = intent.getData();
		    			// adjustDeeplinkUri starts null, so the first non-null URI always passes;
		    			// afterwards only a URI different from the last reported one is sent.
		    			if ((uri != null) && (!uri.equals(adjustDeeplinkUri))) {
		        			Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "appWillOpenUrl", new Class[] { Uri.class, Context.class }, uri, activity.getApplicationContext());
		    				adjustDeeplinkUri = uri;
		    			}
		    		}
				}
				catch (Throwable e)
				{
					NXLog.e("Error while loading intent data");
				}
	        }
        }
	}
	
	/**
	 * Forwards a resume to the SDK with no arguments; failures are only logged.
	 */
	public void onResume() {
		try
		{
			Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "onResume", null, null);
		}
		catch (Throwable e)
		{
			NXLog.e("Error when invoke static Method : Adjust.onResume");
		}
	}
	
	/**
	 * set Adjust's Push token.
	 * It uses Reflection.
	 * 
	 * @param activity Host activity instance
	 * @param pushToken push token to set
	 */
	void setPushToken(Activity activity, String pushToken) {
		try {
			NXLog.d("SETPUSHTOKEN");
			// Passes the application context rather than the activity, matching the other static
			// calls in this adapter.
			Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "setPushToken", new Class[] { String.class, Context.class }, pushToken, activity.getApplicationContext());
		} catch (Throwable e) {
			NXLog.e("Error when invoke static Method : Adjust.setPushToken");
		}
	}

	@Override
	public void trackingEvent(final Activity activity, final String price, final double revenue, final String locale, final String event) {
		// The event name serves both as the lookup key under ADJUST and as the PURCHASE selector;
		// an event with no configured ID sends nothing.
		String adjustEventID = KeyBundleLoader.getDefaultInstance(activity).getEventIdForTrackEvent("ADJUST", event);
		// also initialization, if ids are null, do not send event to Adjust.
		if (adjustEventID != null) {
			// Purchases are sent every time, with no first-time check; locale is handed to
			// setRevenue as its currency argument.
			if (event.equals("PURCHASE")) {
				Object eventInstance = Reflection.createInstance("com.adjust.sdk.AdjustEvent", new Class[] { String.class }, adjustEventID);
				try
				{
					Reflection.invokeInstanceMethod(eventInstance, "setRevenue", new Class[] { double.class, String.class }, revenue, locale);
				}
				catch (Throwable e)
				{
					NXLog.e("Error when invoke instance Method : setRevenue");
				}
				try
				{
					Reflection.invokeInstanceMethod(eventInstance, "addCallbackParameter", new Class[] { String.class, String.class }, "uid", NXAdsInstance.userID);
				}
				catch (Throwable e)
				{
					NXLog.e("Error when invoke instance Method : addCallbackParameter");
				}
				
				try
				{
					Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "trackEvent", new Class[] { Reflection.forName("com.adjust.sdk.AdjustEvent") },  eventInstance);
				}
				catch (Throwable e)
				{
					NXLog.e("Error when invoke static Method : Adjust.trackEvent");
				}
			} else {
				// Non-purchase events are sent only when checkEventRunable returns true for this
				// event and the ADJUST provider; false means no event object is even created.
				boolean isFirst = KeyBundleLoader.getDefaultInstance(activity).checkEventRunable(activity, event, "ADJUST");

				if (isFirst) {
					Object eventInstance = Reflection.createInstance("com.adjust.sdk.AdjustEvent", new Class[] { String.class }, adjustEventID);
					try {
						Reflection.invokeInstanceMethod(eventInstance, "addCallbackParameter", new Class[] { String.class, String.class }, "uid", NXAdsInstance.userID);
					} catch (Throwable e) {
						NXLog.e("Error when invoke instance Method : addCallbackParameter");
					}
					
					// The device-id callback parameter is added only when that static value has
					// been set; uid is always added.
					if(NXAdsInstance.nexonDeviceID != null) {
						try
						{
							Reflection.invokeInstanceMethod(eventInstance, "addCallbackParameter", new Class[] { String.class, String.class }, "nexon_device_id", NXAdsInstance.nexonDeviceID);
						}
						catch (Throwable e)
						{
							NXLog.e("Error when invoke instance Method : addCallbackParameter");
						}
					}
					
					try
					{
						Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "trackEvent", new Class[] { Reflection.forName("com.adjust.sdk.AdjustEvent") },  eventInstance);
					}
					catch (Throwable e)
					{
						NXLog.e("Error when invoke static Method : Adjust.trackEvent");
					}
				}
			}
		}
	}
	
	/**
	 * Callbacks applied to every activity of the application: they forward pause and resume,
	 * report new deep links, and keep userID and debugMode across activity recreation.
	 */
	private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			// A fresh launch has no saved state and leaves the statics untouched; on recreation
			// userID falls back to ANDROID_ID when the bundle lacks the key, and debugMode
			// defaults to false.
			if(savedInstanceState != null) {
				NXAdsInstance.userID = savedInstanceState.getString("userId", Settings.Secure.getString(activity.getContentResolver(),
						Settings.Secure.ANDROID_ID));
				NXAdsInstance.debugMode = savedInstanceState.getBoolean("debugMode", false);
			}
		}
		
		@Override
		public void onActivityDestroyed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
			try
			{
				// Called for every activity in the application, not only the one passed to init.
				Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "onPause", null, null);
			}
			catch (Throwable e)
			{
				NXLog.e("Error when invoke static method : Adjust.onPause");
			}
		}

		@Override
		public void onActivityResumed(Activity activity) {
            // The deep link is handled before onResume; the inner try means the URI is recorded
            // even when appWillOpenUrl throws, so it is not retried.
            try {
                Intent intent = activity.getIntent();
                if (intent != null) {
                	Uri uri = intent.getData();
                	if ((uri != null) && (!uri.equals(adjustDeeplinkUri))) {
                		try {
                			Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "appWillOpenUrl", new Class[] { Uri.class, Context.class }, uri, activity.getApplicationContext());
                		} catch (Throwable e) {
                			NXLog.e("Error when invoke static Method : Adjust.appWillOpenUrl");
                		}
                		adjustDeeplinkUri = uri;
                	}
                }
            } catch (Throwable e) {
                NXLog.e("Error while loading intent data");
            }

            try
            {
            	Reflection.invokeStaticMethod("com.adjust.sdk.Adjust", "onResume", null, null);
            }
            catch (Throwable e)
            {
                NXLog.e("Error when invoke static method : Adjust.onResume");
            }
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			// These keys are the ones onActivityCreated reads back when the activity is recreated.
			outState.putString("userId", NXAdsInstance.userID);
			outState.putBoolean("debugMode", NXAdsInstance.debugMode);
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}
		
	}
	
	/**
	 * Last URI passed to appWillOpenUrl, shared by init and the callbacks; being static, it is
	 * shared by all instances of the adapter.
	 */
	private static Uri adjustDeeplinkUri;
}
