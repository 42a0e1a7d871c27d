/*
 * Drives the Facebook SDK by reflection. init initializes the SDK, enables debug mode and
 * app-event logging when in debug mode, and then calls activateApp. trackingEvent logs purchases
 * with amount, currency, content ID and uid without needing a configured event ID. Other events
 * need a FACEBOOK event ID and permission from checkEventRunable. A fresh logger is created for
 * each logged event.
 */
package com.callalin.mpub.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Currency;

class FacebookAdapter implements IAdapter {

	/**
	 * LoggingBehavior.APP_EVENTS constant, read and applied only when init runs in debug mode.
	 */
	private Object loggingBehavior;
	/**
	 * Parameter key read from AppEventsConstants on each purchase; if a read fails, the previous
	 * value (null on a first purchase) is used as the bundle key.
	 */
	private Object CONTENT_ID;

	public FacebookAdapter() {
	}

	@Override
	public void init(Activity activity, boolean debugMode) {
		try
		{
			// sdkInitialize runs first; activateApp below still runs if it fails, since each step
			// has its own try.
			Reflection.invokeStaticMethod("com.facebook.FacebookSdk", "sdkInitialize", new Class[] { Context.class }, activity.getApplicationContext());
		}
		catch (Throwable e)
		{
			NXLog.e("Error when invoke static Method : FacebookSdk.sdkInitialize");
		}

		if (debugMode) {
            try
            {
				this.loggingBehavior = Reflection.readEnumConstants("com.facebook.LoggingBehavior", "APP_EVENTS");
            }
            catch (Throwable e)
            {
				NXLog.e("Error when read Enum Constants (LoggingBehavior)");
			}
            try
            {
				Reflection.invokeStaticMethod("com.facebook.FacebookSdk", "setIsDebugEnabled", new Class[] { boolean.class }, true);
	            // Shares a try with setIsDebugEnabled, so if that call throws, the logging
	            // behavior is not added.
	            Reflection.invokeStaticMethod("com.facebook.FacebookSdk", "addLoggingBehavior", new Class[] { Reflection.forName("com.facebook.LoggingBehavior") }, this.loggingBehavior);
            }
            catch (Throwable e)
            {
				NXLog.e("Error when invoke static Method : FacebookSdk.setIsDebugEnabled / FacebookSdk.addLoggingBehavior");
			}
		}

		try
		{
			Reflection.invokeStaticMethod("com.facebook.appevents.AppEventsLogger", "activateApp", new Class[] { Context.class }, activity);
		}
		catch (Throwable e)
		{
			NXLog.e("Error when invoke static Method : AppEventsLogger.activateApp");
		}
	}
	
	@Override
	public void trackingEvent(final Activity activity, final String price, final double revenue, final String locale, final String event) {
		if (event.equals("PURCHASE")) {
	        try
	        {
				this.CONTENT_ID = Reflection.readField("com.facebook.appevents.AppEventsConstants", "EVENT_PARAM_CONTENT_ID");
	        }
	        catch (Throwable e)
	        {
				NXLog.e("Error when read Field : AppEventsConstants.");
			}
		    Bundle newParameters = new Bundle();
	        // The price string is stored as the content ID, not as an amount.
	        newParameters.putString((String) this.CONTENT_ID, price);
	        newParameters.putString("uid", NXAdsInstance.userID);
	        try
	        {
				Object loggerInstance = Reflection.invokeStaticMethod("com.facebook.appevents.AppEventsLogger", "newLogger", new Class[] { Context.class }, activity);
				// Revenue goes through DECIMAL64 (16 significant digits), e.g. 4.99 becomes
				// 4.990000000000000; an unknown currency code makes Currency.getInstance throw,
				// which this catch logs.
				Reflection.invokeInstanceMethod(
						loggerInstance, 
						"logPurchase", 
						new Class[] { BigDecimal.class, Currency.class, Bundle.class }, 
						new BigDecimal(revenue, MathContext.DECIMAL64), 
						Currency.getInstance(locale), 
						newParameters);
	        }
	        catch (Throwable e)
	        {
				NXLog.e("Error when invoke instance method : logger.logPurchase");
			}
	    } else {
	    	// Only non-purchase events need a configured FACEBOOK event ID; with none, nothing is
	    	// logged.
	    	String facebookEventID = KeyBundleLoader.getDefaultInstance(activity).getEventIdForTrackEvent("FACEBOOK", event);
	    	if (facebookEventID != null) {
				// The event is logged only when checkEventRunable returns true for this event and
				// the FACEBOOK provider.
				boolean isFirst = KeyBundleLoader.getDefaultInstance(activity).checkEventRunable(activity, event, "FACEBOOK");
	    		if (isFirst) {
				    Bundle newParameters = new Bundle();
			        newParameters.putString("uid", NXAdsInstance.userID);
			        try
			        {
						Object loggerInstance = Reflection.invokeStaticMethod("com.facebook.appevents.AppEventsLogger", "newLogger", new Class[] { Context.class }, activity);
						Reflection.invokeInstanceMethod(
								loggerInstance, 
								"logEvent", 
								new Class[] { String.class, Bundle.class }, 
								facebookEventID, 
								newParameters);
			        }
			        catch (Throwable e)
			        {
						NXLog.e("Error when invoke instance method : logger.logEvent");
					}
				}
	    	}
	    }
	}
}
