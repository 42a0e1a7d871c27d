package com.callalin.mpub.ads;

/**
 * Plugin for Unity
 */
@SuppressWarnings("unused")
public class NXAdsUnityPlugin {

    public static void onCreate() {
        NXAds.onCreate(com.unity3d.player.UnityPlayer.currentActivity);
        NXAds.onResume(com.unity3d.player.UnityPlayer.currentActivity);
    }

    public static void setUserId(String id) {
        NXAds.setUserID(id);
    }

    public static void setPushToken(String pushToken) {
        NXAds.setPushToken(com.unity3d.player.UnityPlayer.currentActivity, pushToken);
    }

    public static void setNexonDeviceId(String nexonDeviceID) {
        NXAds.setNexonDeviceID(nexonDeviceID);
    }

    public static void setDebugMode(boolean debugMode) {
        NXAds.setDebugMode(debugMode);
    }

    public static void trackingEvent(String eventName) {
        NXAds.trackingEvent(com.unity3d.player.UnityPlayer.currentActivity, eventName);
    }

    public static void trackingPurchase(String productId, double amount, String currency) {
        NXAds.trackingPurchase(com.unity3d.player.UnityPlayer.currentActivity, productId, amount, currency);
    }

}
