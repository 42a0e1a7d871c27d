package com.callalin.mpub.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.callalin.example.ExampleSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * Events go to each partner that reflection finds and the key bundle (assets/AndroidKeyBundle)
 * enables; of the four only the Facebook SDK and the Adjust stand-in are on the class path here. An adapter that takes an
 * event records it in the NXADS preferences, once unless the bundle lets it repeat.
 */
@RunWith(RobolectricTestRunner.class)
public class NXAdsRoutingTest {

    @Test
    public void anEventReachesOnlyThePartnersFoundAndEnabled() throws Exception {
        ExampleSetup setup = ExampleSetup.start();
        Activity activity = setup.game;
        setup.account().initAds();

        Map<?, ?> found = (Map<?, ?>) NXAds.getNXAdsInfo(activity).get("isExistSDK");
        assertEquals(true, found.get("FACEBOOK"));
        assertEquals(true, found.get("ADJUST"));
        assertEquals(false, found.get("TNK"));
        assertEquals(false, found.get("ADWORDS"));

        NXAds.trackingEvent(activity, " levelup ");
        SharedPreferences sent = activity.getSharedPreferences("NXADS", 0);
        assertTrue(sent.getBoolean("FACEBOOK(LEVELUP)", false));
        assertTrue(sent.getBoolean("ADJUST(LEVELUP)", false));
        assertFalse(sent.contains("TNK(LEVELUP)"));
        assertFalse(sent.contains("ADWORDS(LEVELUP)"));
        setup.close();
    }

    @Test
    public void anEventRunsOnceUnlessTheBundleLetsItRepeat() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyBundleLoader bundle = KeyBundleLoader.getDefaultInstance(activity);

        assertTrue(bundle.checkEventRunable(activity, "STAGECLEAR", "FACEBOOK"));
        assertFalse(bundle.checkEventRunable(activity, "STAGECLEAR", "FACEBOOK"));
        assertTrue(bundle.checkEventRunable(activity, "STAGECLEAR", "ADJUST"));
        assertTrue(bundle.checkEventRunable(activity, "TUTORIAL", "FACEBOOK"));
        assertTrue(bundle.checkEventRunable(activity, "TUTORIAL", "FACEBOOK"));
    }

    @Test
    public void aUnityGameSendsItsEventsThroughThePlugin() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.unity3d.player.UnityPlayer.currentActivity = activity;
        try {
            NXAdsUnityPlugin.onCreate();
            NXAdsUnityPlugin.trackingEvent("quest");
            assertTrue(activity.getSharedPreferences("NXADS", 0).getBoolean("FACEBOOK(QUEST)", false));
        } finally {
            com.unity3d.player.UnityPlayer.currentActivity = null;
        }
    }
}
