package com.callalin.mpub.ads;

import android.app.Activity;
import android.provider.Settings;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * NXAds Util class.
 */
class NXAdsInstance {

    static boolean debugMode = false;

    public enum SDKGroup {
        ADJUST(
                "com.adjust.sdk.Adjust",
                Reflection.forName("com.adjust.sdk.Adjust"),
                false
        ),
        FACEBOOK(
                "com.facebook.FacebookSdk",
                Reflection.forName("com.facebook.FacebookSdk"),
                false
        ),
        TNK(
                "com.tnkfactory.ad.TnkSession",
                Reflection.forName("com.tnkfactory.ad.TnkSession"),
                false
        ),
        ADWORDS(
                "com.google.ads.conversiontracking.AdWordsConversionReporter",
                Reflection.forName("com.google.ads.conversiontracking.AdWordsConversionReporter"),
                false
        );

        private String className;
        private Class classObject;
        private boolean exist;

        SDKGroup(String className, Class classObject, boolean exist) {
            this.classObject = classObject;
            this.className = className;
            this.exist = exist;
        }

        public String getClassName() {
            return className;
        }

        public Class getClassObject() {
            return classObject;
        }

        public boolean isExist() {
            return exist;
        }

        public void setExist(boolean exist) {
            this.exist = exist;
        }
    }

    /**
     * User Unique ID
     */
    static String userID;

    /**
     * Nexon Device Id
     */
    static String nexonDeviceID;

    private static TnkAdapter tnkAdapter;

    private static AdjustAdapter adjustAdapter;

    private static FacebookAdapter facebookAdapter;

    private static AdwordsAdapter adwordsAdapter;


    NXAdsInstance() {
        //for SystemProperties
        try {

            String debugModeStr = (String)
                    Class.forName("android.os.SystemProperties")
                            .getDeclaredMethod("get", String.class)
                            .invoke(null, "debug.com.nexon.pub.ads");

            debugMode = "true".equalsIgnoreCase(debugModeStr);
        } catch (Exception e) {
        }

        setUsedSDK();
    }

    //////////////////////////////////////////
    /////// Adapter Instance
    //////////////////////////////////////////

    private static synchronized TnkAdapter getTnkAdapter() {
        if (tnkAdapter == null) {
            tnkAdapter = new TnkAdapter();
        }
        return tnkAdapter;
    }

    private static synchronized AdjustAdapter getAdjustAdapter() {
        if (adjustAdapter == null) {
            adjustAdapter = new AdjustAdapter();
        }
        return adjustAdapter;
    }

    private static synchronized FacebookAdapter getFacebookAdapter() {
        if (facebookAdapter == null) {
            facebookAdapter = new FacebookAdapter();
        }
        return facebookAdapter;
    }

    private static synchronized AdwordsAdapter getAdwordsAdapter() {
        if (adwordsAdapter == null) {
            adwordsAdapter = new AdwordsAdapter();
        }
        return adwordsAdapter;
    }

    //////////////////////////////////////////
    /////// Setter
    //////////////////////////////////////////

    void setDebugMode(boolean debugMode) {
        NXAdsInstance.debugMode = debugMode;
    }

    static void setUserID(String id) {
        if (id != null) {
            NXAdsInstance.userID = id.trim();
        }
        NXLog.d("user ID Setting : " + NXAdsInstance.userID);
    }

    private void setUsedSDK() {
        SDKGroup adjust = SDKGroup.ADJUST;
        if (Reflection.forName(adjust.getClassName()) != null) {
            adjust.setExist(true);
        }

        SDKGroup tnk = SDKGroup.TNK;
        if (Reflection.forName(tnk.getClassName()) != null) {
            tnk.setExist(true);
        }

        SDKGroup adwords = SDKGroup.ADWORDS;
        if (Reflection.forName(adwords.getClassName()) != null) {
            adwords.setExist(true);
        }

        SDKGroup facebook = SDKGroup.FACEBOOK;
        if (Reflection.forName(facebook.getClassName()) != null) {
            facebook.setExist(true);
        }

    }


    static void setNexonDeviceID(String id) {
        if (id != null) {
            NXAdsInstance.nexonDeviceID = id.trim();
        }
        NXLog.d("Nexon Device ID Setting : " + NXAdsInstance.nexonDeviceID);
    }

    //////////////////////////////////////////
    /////// OnCreate
    //////////////////////////////////////////

    /**
     * NXAds onCreate Action
     *
     * @param activity The Activity.
     */
    void onCreate(final Activity activity) {

        userID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

        for (SDKGroup sdk : SDKGroup.values()) {
            if (sdk.isExist() && KeyBundleLoader.getDefaultInstance(activity).isSDKUse("USE" + sdk.name())) {
                switch (sdk) {
                    case TNK: {
                        getTnkAdapter().init(activity, debugMode);
                        break;
                    }
                    case ADJUST: {
                        getAdjustAdapter().init(activity, debugMode);
                        break;
                    }
                    case FACEBOOK: {
                        getFacebookAdapter().init(activity, debugMode);
                        break;
                    }
                    case ADWORDS: {
                        getAdwordsAdapter().init(activity, debugMode);
                    }
                }
            }
        }

        if (debugMode) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity.getApplicationContext(), String.format("NXAds Debug Mode\nVersion %s", "40"), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    //////////////////////////////////////////
    /////// onResume
    //////////////////////////////////////////

    /**
     * NXAds onResume Action
     *
     * @param activity The Activity.
     */
    void onResume(Activity activity) {

        SDKGroup adjust = SDKGroup.ADJUST;

        if (adjust.isExist() && KeyBundleLoader.getDefaultInstance(activity).isSDKUse("USE" + adjust.name()) ) {
            getAdjustAdapter().onResume();
        }
    }

    //////////////////////////////////////////
    /////// setPushToken
    //////////////////////////////////////////

    /**
     * Set Push Token Value.
     *
     * @param activity The Activity.
     * @param pushToken push token
     */
    void setPushToken(final Activity activity, final String pushToken) {

        for (SDKGroup sdk : SDKGroup.values()) {
            if (sdk.isExist() && KeyBundleLoader.getDefaultInstance(activity).isSDKUse("USE" + sdk.name())) {
                switch (sdk) {
                    case ADJUST: {
                        getAdjustAdapter().setPushToken(activity, pushToken);
                        break;
                    }
                }
            }
        }
    }

    //////////////////////////////////////////
    /////// Tracking event
    //////////////////////////////////////////

    /**
     * Track an event on every SDK that is present and enabled in the key bundle.
     *
     * @param activity The Activity.
     */

    void trackingEvent(Activity activity, String eventName) {

        String event = eventName.toUpperCase(Locale.ENGLISH).trim();

        for (SDKGroup sdk : SDKGroup.values()) {
            if (sdk.isExist() && KeyBundleLoader.getDefaultInstance(activity).isSDKUse("USE" + sdk.name())) {
                switch (sdk) {
                    case TNK: {
                        getTnkAdapter()
                                .trackingEvent(activity, null, 0, null, event);
                        break;
                    }
                    case ADJUST: {
                        getAdjustAdapter()
                                .trackingEvent(activity, null, 0, null, event);
                        break;
                    }
                    case FACEBOOK: {
                        getFacebookAdapter()
                                .trackingEvent(activity, null, 0, null, event);
                        break;
                    }
                    case ADWORDS: {
                        getAdwordsAdapter()
                                .trackingEvent(activity, null, 0, null, event);
                        break;
                    }
                }
            }
        }
    }

    void trackingPurchase(Activity activity, String productId, double amount, String currency) {

        for (SDKGroup sdk : SDKGroup.values()) {
            if (sdk.isExist() && KeyBundleLoader.getDefaultInstance(activity).isSDKUse("USE" + sdk.name())) {
                switch (sdk) {
                    case TNK: {
                        getTnkAdapter()
                                .trackingEvent(activity, productId, amount, currency, "PURCHASE");
                        break;
                    }
                    case ADJUST: {
                        getAdjustAdapter()
                                .trackingEvent(activity, productId, amount, currency, "PURCHASE");
                        break;
                    }
                    case FACEBOOK: {
                        getFacebookAdapter()
                                .trackingEvent(activity, productId, amount, currency, "PURCHASE");
                        break;
                    }
                    case ADWORDS: {
                        getAdwordsAdapter()
                                .trackingEvent(activity, productId, amount, currency, "PURCHASE");
                    }
                }
            }
        }
    }

    Map getNXAdsInfo(Activity activity) {
        Map nxAdsInfoFormat = new HashMap();
        Map nxAdsSDKInfoFormat = new HashMap();

        SDKGroup adjust = SDKGroup.ADJUST;
        nxAdsSDKInfoFormat.put(adjust.name(), adjust.isExist());

        SDKGroup facebook = SDKGroup.FACEBOOK;
        nxAdsSDKInfoFormat.put(facebook.name(), facebook.isExist());

        SDKGroup adwords = SDKGroup.ADWORDS;
        nxAdsSDKInfoFormat.put(adwords.name(), adwords.isExist());

        SDKGroup tnk = SDKGroup.TNK;
        nxAdsSDKInfoFormat.put(tnk.name(), tnk.isExist());

        nxAdsInfoFormat.put("isExistSDK", nxAdsSDKInfoFormat);
        nxAdsInfoFormat.put("keyBundle", KeyBundleLoader.getDefaultInstance(activity).getJsonKeyMap());

        return nxAdsInfoFormat;
    }
}
