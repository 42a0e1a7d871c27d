/*
 * Tests how NXAds routes events after initAds. It checks which partner SDKs were found, then
 * checks that an event or purchase reaches each of them, as seen in Adjust's tracked events, the
 * Facebook event queue, the TNK and AdWords report lists, and NXADS preferences keyed
 * "PARTNER(EVENT)". Further tests cover debug mode and ids reaching the partners, the key bundle's
 * once-per-event rule, and the Unity plugin path.
 */
package com.callalin.mpub.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.callalin.example.ExampleSetup;
import com.callalin.example.JobsPatchAds;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Events go to each partner that reflection finds and the key bundle (assets/AndroidKeyBundle)
 * enables (here all four: the Facebook SDK and the Adjust, TNK and AdWords stand-ins). An adapter that takes an
 * event records it in the NXADS preferences, once unless the bundle lets it repeat.
 */
@RunWith(RobolectricTestRunner.class)
public class NXAdsRoutingTest {

    @Test
    public void anEventReachesOnlyThePartnersFoundAndEnabled() throws Exception {
        ExampleSetup setup = ExampleSetup.start();
        Activity activity = setup.game;
        setup.account().initAds();

        // isExistSDK maps each partner name to whether that SDK was found at runtime.
        Map<?, ?> found = (Map<?, ?>) NXAds.getNXAdsInfo(activity).get("isExistSDK");
        assertEquals(true, found.get("FACEBOOK"));
        assertEquals(true, found.get("ADJUST"));
        assertEquals(true, found.get("TNK"));
        assertEquals(true, found.get("ADWORDS"));

        // The name is passed padded and in lower case; the preference keys below show it arrives
        // trimmed and upper-cased as LEVELUP.
        NXAds.trackingEvent(activity, " levelup ");
        SharedPreferences sent = activity.getSharedPreferences("NXADS", 0);
        assertTrue(sent.getBoolean("FACEBOOK(LEVELUP)", false));
        assertTrue(sent.getBoolean("ADJUST(LEVELUP)", false));
        assertTrue(sent.getBoolean("TNK(LEVELUP)", false));
        assertTrue(sent.getBoolean("ADWORDS(LEVELUP)", false));
        // TNK records the action under a lower-case, prefixed name rather than the upper-cased
        // key.
        assertEquals("actionCompleted tnk_levelup", last(com.tnkfactory.ad.TnkSession.getReports()));
        setup.close();
    }

    @Test
    public void aPurchaseReachesAdjustAndFacebookWithItsPrice() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            setup.account().initAds();
            NXAds.trackingPurchase(setup.game, "gem100", 1200, "KRW");

            AdjustEvent adjust = lastAdjustEvent();
            // The purchase reaches Adjust under the event token buy001, with the price as revenue
            // and the currency as given.
            assertEquals("buy001", adjust.eventToken);
            assertEquals(1200, adjust.revenue, 0);
            assertEquals("KRW", adjust.currency);
            JSONObject facebook = facebookEvent(setup, "fb_mobile_purchase");
            assertEquals("gem100", facebook.getString("fb_content_id"));
            assertEquals("KRW", facebook.getString("fb_currency"));
            assertEquals("buyCompleted gem100", last(com.tnkfactory.ad.TnkSession.getReports()));
            // The price reaches AdWords as a double, so 1200 is reported as 1200.0.
            assertEquals("1000 aw_purchase 1200.0 KRW", last(com.google.ads.conversiontracking.AdWordsConversionReporter.getConversions()));
        }
    }

    @Test
    public void theGamesIdsAndDebugModeReachThePartnersThatTakeThem() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            com.callalin.ads.JavaNXAds ads = new com.callalin.ads.JavaNXAds();
            // Debug mode is set before initAds, so the partners start with it: Adjust in the
            // sandbox environment and Facebook with debug enabled.
            ads.setDebugMode(true);
            setup.account().initAds();
            // The padded id arrives trimmed as "player-7" in both the Adjust callback parameters
            // and the Facebook event.
            ads.setUserID(" player-7 ");
            NXAds.setNexonDeviceID("device-42");
            ads.setDeviceToken(setup.game, "fcm-token-1");
            ads.trackEvent(setup.game, "levelup");

            assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, Adjust.getConfig().getEnvironment());
            assertTrue(com.facebook.FacebookSdk.isDebugEnabled());
            assertEquals("fcm-token-1", Adjust.getPushToken());
            assertEquals("player-7", lastAdjustEvent().callbackParameters.get("uid"));
            assertEquals("device-42", lastAdjustEvent().callbackParameters.get("nexon_device_id"));
            assertEquals("player-7", facebookEvent(setup, "fb_mobile_level_achieved").getString("uid"));
        } finally {
            // The debug flags are process-wide static state, so they are reset even when an
            // assertion fails, and later tests start with them off.
            NXAds.setDebugMode(false);
            com.facebook.FacebookSdk.setIsDebugEnabled(false);
        }
    }

    private static AdjustEvent lastAdjustEvent() {
        // Adjust keeps every tracked event in order, so the last entry is the one just sent; an
        // empty list would throw.
        List<AdjustEvent> events = Adjust.getTrackedEvents();
        return events.get(events.size() - 1);
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /** The Facebook SDK's queued event of the name, read as the example game reads it. */
    private static JSONObject facebookEvent(ExampleSetup setup, String name) {
        List<JSONObject> found = new ArrayList<>();
        JobsPatchAds.facebookEvent(setup.game, name, found::add);
        setup.waitFor(() -> !found.isEmpty());
        return found.get(0);
    }

    @Test
    public void anEventRunsOnceUnlessTheBundleLetsItRepeat() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyBundleLoader bundle = KeyBundleLoader.getDefaultInstance(activity);

        // The first STAGECLEAR for FACEBOOK passes and is recorded, and the second is refused. The
        // record is kept per partner, so ADJUST still passes. TUTORIAL passes twice because the
        // bundle lets it repeat.
        assertTrue(bundle.checkEventRunable(activity, "STAGECLEAR", "FACEBOOK"));
        assertFalse(bundle.checkEventRunable(activity, "STAGECLEAR", "FACEBOOK"));
        assertTrue(bundle.checkEventRunable(activity, "STAGECLEAR", "ADJUST"));
        assertTrue(bundle.checkEventRunable(activity, "TUTORIAL", "FACEBOOK"));
        assertTrue(bundle.checkEventRunable(activity, "TUTORIAL", "FACEBOOK"));
    }

    @Test
    public void aUnityGameSendsItsEventsThroughThePlugin() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The plugin finds the activity through the static UnityPlayer.currentActivity, which the
        // finally block clears again for the next test.
        com.unity3d.player.UnityPlayer.currentActivity = activity;
        try {
            NXAdsUnityPlugin.onCreate();
            NXAdsUnityPlugin.trackingEvent("quest");
            // The QUEST key shows that events sent through the plugin are upper-cased and recorded
            // just like direct calls.
            assertTrue(activity.getSharedPreferences("NXADS", 0).getBoolean("FACEBOOK(QUEST)", false));
        } finally {
            com.unity3d.player.UnityPlayer.currentActivity = null;
        }
    }
}
