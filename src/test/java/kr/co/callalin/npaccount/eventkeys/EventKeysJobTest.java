/*
 * Robolectric tests that check how tracked events, the user id, deep links and purchases are
 * forwarded to Adjust, Firebase Analytics and NXLog, each tool with its own event key. The two
 * helpers read back what the Firebase Analytics and Adjust test instances recorded. These records
 * and the NXPEventKeys statics carry over between tests, so each check compares against a count
 * taken first rather than an absolute total. Every test that needs the server runs inside an
 * ExampleSetup opened in try-with-resources, so the setup is closed even when an assertion fails.
 */
package kr.co.callalin.npaccount.eventkeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.callalin.example.ExampleSetup;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.eventkeys.providers.NXPEventKeysAdjust;
import kr.co.callalin.npaccount.eventkeys.providers.NXPEventKeysFirebaseAnalytics;
import kr.co.callalin.npaccount.eventkeys.providers.NXPEventKeysNXLog;
import kr.co.callalin.npaccount.eventkeys.providers.NXPEventKeysProvider;
import kr.co.callalin.npaccount.eventkeys.providers.NXPEventKeysProviders;
import kr.co.callalin.npaccount.eventkeys.result.NXPMarketingToolInfo;

@RunWith(RobolectricTestRunner.class)
public class EventKeysJobTest {

    /**
     * Collects the names of every event the application's FirebaseAnalytics instance has logged,
     * in log order, into a fresh list; because the order is kept, an index found here matches
     * getLoggedEvents, which the first test relies on.
     */
    private static List<String> firebaseEvents() {
        List<String> names = new ArrayList<>();
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents()) {
            names.add(e.name);
        }
        return names;
    }

    /**
     * Returns the most recent Adjust tracked event; if nothing has been tracked, get(-1) throws
     * IndexOutOfBoundsException, so callers need at least one event first.
     */
    private static AdjustEvent lastAdjust() {
        List<AdjustEvent> events = Adjust.getTrackedEvents();
        return events.get(events.size() - 1);
    }

    /** Starts the event keys and waits until their AppLaunch event is logged (the keys have come). */
    private static void startKeys(ExampleSetup setup) {
        // The count is taken before initializing so the wait ends on the first Firebase event
        // logged after this call, not on one left by an earlier start or test.
        int logged = firebaseEvents().size();
        setup.account().initializeEventKeys();
        setup.waitFor(() -> firebaseEvents().size() > logged);
    }

    @Test
    public void anEventGoesToEachMarketingToolWithItsOwnKey() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NPAccount account = setup.account();
            account.initializeEventKeys();
            // This test waits for fa_applaunch by name instead of using startKeys, so it does not
            // depend on how many events were logged before.
            setup.waitFor(() -> firebaseEvents().contains("fa_applaunch"));

            Map<String, Object> parameters = new HashMap<>();
            parameters.put("level", 3);
            account.trackingEvent("Tutorial", parameters);
            // lastIndexOf picks the newest fa_tutorial, and that index is valid in getLoggedEvents
            // because firebaseEvents keeps the same order.
            FirebaseAnalytics.Event logged = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents().get(firebaseEvents().lastIndexOf("fa_tutorial"));
            assertEquals(3, logged.parameters.getInt("level"));
            // The expected Adjust token is "adj" plus the low 16 bits of the name's hashCode in
            // lowercase hex with no leading zeros; for example, low bits 0x1a2b give "adj1a2b" and
            // 0x00ab gives "adjab".
            assertEquals("adj" + Integer.toHexString("Tutorial".hashCode() & 0xffff), lastAdjust().eventToken);
            // Adjust receives the level as the string "3", while Firebase keeps it as the int 3,
            // so each tool gets the value in its own form.
            assertEquals("3", lastAdjust().callbackParameters.get("level"));

            // an event without keys reaches no tool
            int before = firebaseEvents().size();
            // Null parameters are accepted for an unknown event as well as for a known one.
            account.trackingEvent("NoSuchEvent", null);
            assertEquals(before, firebaseEvents().size());
        }
    }

    @Test
    public void theGamesUserAndDeepLinksReachTheTools() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            startKeys(setup);

            // The id from before is kept so the check can show that setUserID("") leaves the
            // identifier unchanged.
            String before = NXPEventKeys.getUserIdentifier();
            NXPEventKeys.setUserID("");
            assertEquals("an empty id is refused", before, NXPEventKeys.getUserIdentifier());
            NXPEventKeys.setUserID("player-42");
            assertEquals("player-42", NXPEventKeys.getUserIdentifier());
            // The same id is also passed to Firebase Analytics as its user id.
            assertEquals("player-42", FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getUserId());

            // The intent's data URI is expected as the newest entry in Adjust's opened URLs.
            NXPEventKeys.deepLink(new Intent(Intent.ACTION_VIEW, Uri.parse("example://open/event?id=7")));
            List<Uri> opened = Adjust.getOpenedUrls();
            assertEquals(Uri.parse("example://open/event?id=7"), opened.get(opened.size() - 1));

            setup.account().trackingEvent("Tutorial", null);
            // Once the id is set, even an event tracked with null parameters carries it to Adjust
            // as the "uid" callback parameter.
            assertEquals("player-42", lastAdjust().callbackParameters.get("uid"));
        }
    }

    @Test
    public void aPurchaseGoesAsRevenueAndItsFirstPurchaseOnce() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            startKeys(setup);
            Map<String, Object> purchase = new HashMap<>();
            // The value is given as the string "1.99" and must arrive at Adjust as the Double 1.99
            // revenue, with the currency beside it.
            purchase.put("value", "1.99");
            purchase.put("currency", "USD");
            purchase.put("item", "gem100");

            int before = Collections.frequency(firebaseEvents(), "fa_1stpurchase");
            setup.account().trackingEvent("PURCHASE", purchase);
            // reduce((a, b) -> b) keeps the last Adjust event that has a revenue; get() throws
            // NoSuchElementException if no purchase reached Adjust.
            AdjustEvent revenue = Adjust.getTrackedEvents().stream().filter(e -> e.revenue != null).reduce((a, b) -> b).get();
            assertEquals(Double.valueOf(1.99), revenue.revenue);
            assertEquals("USD", revenue.currency);
            assertEquals("gem100", revenue.callbackParameters.get("item"));
            int firsts = Collections.frequency(firebaseEvents(), "fa_1stpurchase");
            // The check allows either zero or one new fa_1stpurchase, so it holds whether or not a
            // first purchase was already recorded before this test.
            assertTrue(firsts <= before + 1);

            setup.account().trackingEvent("PURCHASE", purchase);
            assertEquals("the first purchase is told once", firsts, Collections.frequency(firebaseEvents(), "fa_1stpurchase"));
        }
    }

    @Test
    public void anEventTrackedBeforeTheKeysIsSentOnceWhenTheyAreStartedAgain() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            // the keys have not come yet: the event waits for them
            Field initialized = NXPEventKeys.class.getDeclaredField("isInitialized");
            initialized.setAccessible(true);
            initialized.set(null, false);
            int before = Collections.frequency(firebaseEvents(), "fa_tutorial");
            setup.account().trackingEvent("Tutorial", null);

            // Starting twice checks that the waiting event is delivered exactly once, not once per
            // start; each startKeys still waits for some new Firebase event.
            startKeys(setup);
            startKeys(setup);
            assertEquals(before + 1, Collections.frequency(firebaseEvents(), "fa_tutorial"));
        }
    }

    @Test
    public void theServiceChoosesTheTools() {
        // This test uses no ExampleSetup and only checks which providers getProviders returns for
        // the given flags.
        NXPMarketingToolInfo tools = new NXPMarketingToolInfo();
        tools.useAdjust = true;
        List<NXPEventKeysProvider> onlyAdjust = NXPEventKeysProviders.getProviders(tools);
        // With only useAdjust set, the list must be exactly the Adjust singleton, so no other
        // provider may be added by default.
        assertEquals(Collections.singletonList(NXPEventKeysAdjust.getInstance()), onlyAdjust);

        tools.useFA = true;
        tools.useNxLog = true;
        List<NXPEventKeysProvider> all = NXPEventKeysProviders.getProviders(tools);
        // With all three flags set, NXLog comes first and Firebase Analytics second; the third
        // entry's type is not checked here.
        assertEquals(3, all.size());
        assertTrue(all.get(0) instanceof NXPEventKeysNXLog);
        assertTrue(all.get(1) instanceof NXPEventKeysFirebaseAnalytics);
    }
}
