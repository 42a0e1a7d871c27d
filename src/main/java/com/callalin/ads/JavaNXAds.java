/*
 * Forwards ad setup and tracking calls to the static NXAds API through an instance, holding no
 * state of its own; each method drops a null string argument silently instead of passing it on.
 */
package com.callalin.ads;

import android.app.Activity;

import com.callalin.mpub.ads.NXAds;

public class JavaNXAds {
    public void init(Activity activity) {
        // onCreate runs before onResume on the same activity, so one call stands in for both.
        NXAds.onCreate(activity);
        NXAds.onResume(activity);
    }

    public void setDebugMode(boolean debugMode) {
        NXAds.setDebugMode(debugMode);
    }

    public void setDeviceToken(Activity activity, String deviceToken) {
        if (deviceToken != null) {
            NXAds.setPushToken(activity, deviceToken);
        }
    }

    public void setUserID(String userID) {
        if (userID != null) {
            NXAds.setUserID(userID);
        }
    }

    public void trackPurchase(Activity activity, String productId, double price, String currencyCode) {
        if (productId != null &&  currencyCode != null) {
            NXAds.trackingPurchase(activity, productId, price, currencyCode);
        }
    }

    public void trackEvent(Activity activity, String eventId) {
        if (eventId != null) {
            NXAds.trackingEvent(activity, eventId);
        }
    }
}
