/*
 * Reports conversions to the AdWords conversion reporter by reflection and keeps no state of its
 * own. init sends the INSTALL conversion and then the OPEN conversion, each only when its event ID
 * and the conversion ID are configured. trackingEvent sends purchases with revenue and currency,
 * and sends other events with the user ID. Both methods read the conversion ID and the event ID
 * from KeyBundleLoader on every call.
 */
package com.callalin.mpub.ads;

import android.app.Activity;
import android.content.Context;

class AdwordsAdapter implements IAdapter {

	public AdwordsAdapter() {}
	
	@Override
	public void init(Activity activity, boolean debugMode) {
		// The conversion ID is mandatory: without it init logs a failure and reports nothing, even
		// when event IDs exist.
		String adwordsCID = KeyBundleLoader.getDefaultInstance(activity).getCIDForTrackEvent();
		String adwordsTargetEventID_INSTALL = KeyBundleLoader.getDefaultInstance(activity).getEventIdForTrackEvent("ADWORDS", "INSTALL");
		String adwordsTargetEventID_OPEN = KeyBundleLoader.getDefaultInstance(activity).getEventIdForTrackEvent("ADWORDS", "OPEN");
		
		if (adwordsCID != null) {
			if (adwordsTargetEventID_INSTALL != null) {
				try
				{
					// Sent on every init, with a false final flag, before the open conversion.
					Reflection.invokeStaticMethod("com.google.ads.conversiontracking.AdWordsConversionReporter", 
												  "reportWithConversionId", 
												  new Class[] { Context.class,
														  		String.class,
														  		String.class,
														  		String.class,
														  		boolean.class },
												  activity.getApplicationContext(),
												  adwordsCID,
												  adwordsTargetEventID_INSTALL,
				                                  NXAdsInstance.userID, 
				                                  false);
				}
				catch (Throwable e)
				{
					NXLog.e("Error when invoke Static Method : AdwordsConversionReporter.repoertWithConversionId");
				}
			}
			
			// Independent of the install report: it runs whether or not that call failed.
			if (adwordsTargetEventID_OPEN != null) {
				try
				{
					Reflection.invokeStaticMethod("com.google.ads.conversiontracking.AdWordsConversionReporter", 
												  "reportWithConversionId", 
												  new Class[] { Context.class,
														  		String.class,
														  		String.class,
														  		String.class,
														  		boolean.class },
												  activity.getApplicationContext(),
												  adwordsCID, 
												  adwordsTargetEventID_OPEN,
				                                  NXAdsInstance.userID, 
				                                  false);
				}
				catch (Throwable e)
				{
					NXLog.e("Error when invoke Static Method : AdwordsConversionReporter.repoertWithConversionId");
				}
			}
		} else {
	    	NXLog.e(String.format("(%s) sdk init fail.", "ADWORDS"));
		}
	}
	
	@Override
	public void trackingEvent(final Activity activity, final String price, final double revenue, final String locale, final String event) {
		// Both IDs are looked up again on each call, so an event is dropped when either one is
		// missing.
		String adwordsCID = KeyBundleLoader.getDefaultInstance(activity).getCIDForTrackEvent();
		String adwordsEventID = KeyBundleLoader.getDefaultInstance(activity).getEventIdForTrackEvent("ADWORDS", event);
		
		// also initialization, if ids are null, do not send event to Adwords.
		if (adwordsEventID != null && adwordsCID != null) {
			// Purchases use the six-argument overload: revenue becomes a string through
			// Double.toString (for example 4.99 gives "4.99" and 5 gives "5.0"), locale follows
			// it, and the final flag is true.
			if (event.equals("PURCHASE")) {
				try
				{
					Reflection.invokeStaticMethod("com.google.ads.conversiontracking.AdWordsConversionReporter", 
												  "reportWithConversionId", 
												  new Class[] { Context.class,
														  		String.class,
														  		String.class,
														  		String.class, 
															 	String.class,
															 	boolean.class}, 
												  activity.getApplicationContext(),
												  adwordsCID,
				                                  adwordsEventID, 
				                                  Double.toString(revenue),
				                                  locale, 
				                                  true);		
				}
				catch (Throwable e)
				{
					NXLog.e("Error when invoke Static Method : AdwordsConversionReporter.repoertWithConversionId (PURCHASE).");
				}
			} else {
				try
				{
					// Unlike the other adapters, a non-purchase event is reported either way;
					// checkEventRunable only decides the final boolean flag.
					Reflection.invokeStaticMethod("com.google.ads.conversiontracking.AdWordsConversionReporter",
												  "reportWithConversionId", 
												  new Class[] { Context.class,
														  		String.class,
														  		String.class,
														  		String.class,
														  		boolean.class }, 
												  activity.getApplicationContext(),
												  adwordsCID,
												  adwordsEventID,
				                                  NXAdsInstance.userID, 
				                                  KeyBundleLoader.getDefaultInstance(activity).checkEventRunable(activity, event, "ADWORDS"));
				}
				catch (Throwable e)
				{
					NXLog.e("Error when invoke Static Method : AdwordsConversionReporter.repoertWithConversionId");
				}
			}
		}
	}
}
