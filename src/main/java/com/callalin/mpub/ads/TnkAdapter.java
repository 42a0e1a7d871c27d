package com.callalin.mpub.ads;

import android.app.Activity;
import android.content.Context;

/**
 * Reports to the Tnk session by reflection, so the library is optional: app start on init,
 * purchases by product id, other events by the event id the key bundle gives in its "TNK"
 * section, each at most once unless the bundle lets it repeat.
 */
class TnkAdapter implements IAdapter {
	private static final String TNK_SESSION = "com.tnkfactory.ad.TnkSession";

	public TnkAdapter() {}

	@Override
	public void init(Activity activity, boolean debugMode) {
		try
		{
			// Called by reflection so the app builds and runs without the Tnk library. Any
			// failure, including a missing class, is only logged.
			Reflection.invokeStaticMethod(TNK_SESSION, "applicationStarted", new Class[] { Context.class }, activity.getApplicationContext());
		}
		catch (Throwable e)
		{
			NXLog.e("Error when invoke static Method : TnkSession.applicationStarted");
		}
	}

	@Override
	public void trackingEvent(final Activity activity, final String price, final double revenue, final String locale, final String event) {
		// event must not be null. For a purchase, the price argument is what is passed to
		// buyCompleted.
		if (event.equals("PURCHASE")) {
			try
			{
				Reflection.invokeStaticMethod(TNK_SESSION, "buyCompleted", new Class[] { Context.class, String.class }, activity.getApplicationContext(), price);
			}
			catch (Throwable e)
			{
				NXLog.e("Error when invoke static Method : TnkSession.buyCompleted");
			}
		} else {
			String tnkEventID = KeyBundleLoader.getDefaultInstance(activity).getEventIdForTrackEvent("TNK", event);
			// Events with no Tnk id in the key bundle are dropped. checkEventRunable decides
			// whether an event that already fired may fire again.
			if (tnkEventID != null && KeyBundleLoader.getDefaultInstance(activity).checkEventRunable(activity, event, "TNK")) {
				try
				{
					Reflection.invokeStaticMethod(TNK_SESSION, "actionCompleted", new Class[] { Context.class, String.class }, activity.getApplicationContext(), tnkEventID);
				}
				catch (Throwable e)
				{
					NXLog.e("Error when invoke static Method : TnkSession.actionCompleted");
				}
			}
		}
	}
}
