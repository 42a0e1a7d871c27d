package com.callalin.mpub.ads;

import android.app.Activity;

import java.util.Map;

/**
 * This class provides an API to measure advertise.
 */
public class NXAds {

    //////////////////////////////////////////
    /////// Attributes and Constants
    //////////////////////////////////////////

    private static NXAdsInstance defaultInstance;

    //////////////////////////////////////////
    /////// Constructor and Instance
    //////////////////////////////////////////

    private NXAds() {
    }

    /**
     * Returns a default NXAds instance.
     *
     * @return NXAdsInstance Object
     */
    private static synchronized NXAdsInstance getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new NXAdsInstance();
        }
        return defaultInstance;
    }

    /**
     * NXAds onCreate Action. Must Call in activity.onCreate() method.
     *
     * @param activity The Activity.
     */
    public static void onCreate(Activity activity) {
        getDefaultInstance().onCreate(activity);
    }

    /**
     * NXAds onResume Action. Must Call in activity.onResume() method.
     *
     * @param activity The Activity.
     */
    public static void onResume(Activity activity) {
        getDefaultInstance().onResume(activity);
    }

    /**
     * Get NXAds information such keybundle and SDK info.
     *
     * @param activity The Activity.
     * @return NXAds information such keybundle and SDK info
     */
    public static Map getNXAdsInfo(Activity activity) {
        return getDefaultInstance().getNXAdsInfo(activity);
    }


    /**
     * Set user id for App.
     *
     * @param id user id
     */
    public static void setUserID(String id) {
        getDefaultInstance();
        NXAdsInstance.setUserID(id);
    }

    /**
     * Set Push Token Value.
     *
     * @param activity The Activity.
     * @param pushToken push token
     */
    public static void setPushToken(Activity activity, String pushToken) {
        getDefaultInstance().setPushToken(activity, pushToken);
    }

    /**
     * Set Nexon Device Id.
     */
    public static void setNexonDeviceID(String nexonDeviceID) {
        getDefaultInstance();
        NXAdsInstance.setNexonDeviceID(nexonDeviceID);
    }

    public static void setDebugMode(boolean debugMode) {
        getDefaultInstance().setDebugMode(debugMode);
    }


    public static void trackingPurchase(Activity activity, String productId, double price, String currency) {
        getDefaultInstance().trackingPurchase(activity, productId, price, currency);
    }

    public static void trackingEvent(Activity activity, String eventName) {
        getDefaultInstance().trackingEvent(activity, eventName);
    }
}
