/*
 * Sends game logs through NXLog and reads them back from the list the server keeps in its state
 * under RoutesAnalytics.LOGS. Each test queues logs and then calls restartLogSender, because only
 * after that call do queued logs go out. It then polls that list through awaitLog or logs until a
 * matching entry appears, matching entries mostly by their "type" field. The @Before step ties the
 * process-wide analytics SDK to this test's Application and server and waits for its running
 * state; the @After step closes the setup.
 */
package kr.co.callalin.npaccount.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.Display;
import android.view.MotionEvent;

import com.callalin.example.ExampleSetup;
import com.callalin.nexonanalyticssdk.NexonAnalytics;
import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxLogSendWorker;
import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.core.NxStateManager;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxDisplayManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;

import java.util.List;
import java.util.function.Predicate;

import standin.server.RoutesAnalytics;

/** The analytics jobs through NPAccount as the example game joins them: the game log and the analytics SDK under it. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest {
    /**
     * A new setup is made for each test in start and closed in stop; awaitLog and logs read the
     * state of its server.
     */
    private ExampleSetup setup;

    @Before
    public void start() throws Exception {
        setup = ExampleSetup.start();
        setup.account().initializeNXLog();
        Application application = RuntimeEnvironment.getApplication();
        // When the context already is this Application, nothing is re-pointed, and the wait below
        // relies on the example's own start to reach the running state.
        if (NxContextManager.getInstance().getContext() != application) {
            // The analytics SDK is one per process and an earlier test (its own Application and
            // stand-in server) started it: this test's Application and server are handed to it.
            NxDisplayManager.getInstance().registerScreenEvents(application, application, NxMsgHandlerThread.getInstance().getMsgHandler());
            // Points the sender at this setup's server; with the domain left over from the earlier
            // test, logs would not reach this test's state.
            NxLogSendWorker.setDomain(setup.server.url(), NxLogSendWorker.PRIORITY_HIGH_LEVEL);
            // ... and its screen, up before that and maybe left by the earlier test, is entered by hand.
            NxDisplayManager.getInstance().leaveGameScreen();
            NxDisplayManager.getInstance().enterGameScreen();
        }
        // The first test's start (the example's) must report by itself: the game screen entered, the time synced.
        setup.waitFor(() -> NxStateManager.getInstance().getCurrentState() == NxStateManager.STATE_RUNNING);
    }

    @After
    public void stop() {
        setup.close();
    }

    @Test
    public void analyticsRunWithTheGamesUserAndFiltersAndStopWithTheGameScreen() {
        // The account number and session set here show up in the log below; "7654321" comes back
        // as "765****", with the first three digits kept and the rest masked.
        NXLog.getInstance().setUserInfo("7654321", "session-1");
        // Returns true when the log is accepted. The body is a JSON object string, and it arrives
        // nested in the log under its type name, which is how the other tests read it with
        // getAsJsonObject(type).
        assertTrue(NXLog.getInstance().sendNXLog("F_Start", "{\"a\":1}"));
        NXLog.getInstance().restartLogSender();

        // awaitLog returns the first matching entry, which is the one log of this type this test
        // sends.
        JsonObject log = awaitLog(l -> "F_Start".equals(type(l)));
        assertEquals("2100", log.get("serviceid").getAsString());
        assertEquals("session-1", log.get("sessionid").getAsString());
        assertEquals("the settings mask the account number", "765****", log.get("accountno").getAsString());
        assertTrue("... hash the mid", log.get("mid").getAsString().matches("[0-9a-f]{64}"));
        assertFalse("... and leave out the carrier name", log.has("carriername"));
        assertEquals(1, log.get("timesync").getAsInt());
        assertEquals("KR", log.get("countryname").getAsString());
        assertEquals("the emulator check on Robolectric's device", "NoEmulator", log.get("appplayertype").getAsString());

        // Leaving the game screen moves the SDK to STATE_STOP, which the wait below checks.
        NxDisplayManager.getInstance().leaveGameScreen();
        setup.waitFor(() -> NxStateManager.getInstance().getCurrentState() == NxStateManager.STATE_STOP);
    }

    @Test
    public void writtenLogsAreStoredAndSentEachOnce() {
        // Queues five logs with n from 0 to 4. The check below wants five entries with five
        // distinct n values, so a log sent twice and another lost would fail it just as a missing
        // one would.
        for (int i = 0; i < 5; i++) {
            assertTrue(NXLog.getInstance().enqueueLog("F_Logs", "{\"n\":" + i + "}"));
        }
        // "{n" is refused when queued, so it adds nothing to the five that are counted.
        assertFalse("a body that is no JSON is refused", NXLog.getInstance().enqueueLog("F_Logs", "{n"));
        NXLog.getInstance().restartLogSender();

        setup.waitFor(() -> logs(l -> "F_Logs".equals(type(l))).size() == 5);
        assertEquals(5, logs(l -> "F_Logs".equals(type(l))).stream()
                .map(l -> l.getAsJsonObject("F_Logs").get("n").getAsInt()).distinct().count());
    }

    @Test
    public void aLogsFractionReachesTheLogServerWhole() {
        // Read back with getAsString, the price must be exactly "1.99"; any form with more or
        // fewer digits fails the check.
        assertTrue(NXLog.getInstance().sendNXLog("TOY_FPrice", "{\"price\":1.99}"));
        NXLog.getInstance().restartLogSender();

        JsonObject log = awaitLog(l -> "TOY_FPrice".equals(type(l)));
        assertEquals("1.99", log.getAsJsonObject("TOY_FPrice").get("price").getAsString());
    }

    @Test
    public void theGameLogsCallsReachTheLogServer() {
        // The extra common field is copied onto each log sent after it, at the top level of the
        // log, as the F_world check shows.
        assertTrue(NXLog.getInstance().setExtraCommonField("F_world", "w7"));
        assertTrue(NXLog.getInstance().sendNXLog("TOY_FGame", "{\"score\":10}"));
        // The second once-per-key call for the same key is accepted too, yet only one
        // OncePerKeyLog_F_Once entry may reach the server, as the count at the end checks.
        assertTrue(NXLog.getInstance().enqueueLogOnlyOnce("F_Once", "{\"a\":1}"));
        assertTrue(NXLog.getInstance().enqueueLogOnlyOnce("F_Once", "{\"a\":2}"));
        assertTrue(NXLog.getInstance().sendFunnel("F_Tutorial", "{\"step\":2}"));
        // The error log arrives typed "stability", with the given text in its "comment" field,
        // which the string helper reads below.
        assertTrue(NXLog.getInstance().enqueueErrorLog(503, "F_Error"));
        NXLog.getInstance().restartLogSender();

        JsonObject game = awaitLog(l -> "TOY_FGame".equals(type(l)));
        assertEquals(10, game.getAsJsonObject("TOY_FGame").get("score").getAsInt());
        assertEquals("w7", game.get("F_world").getAsString());
        awaitLog(l -> "Mobile_Funnel".equals(type(l)) && "F_Tutorial".equals(l.getAsJsonObject("Mobile_Funnel").get("funnelstagename").getAsString()));
        awaitLog(l -> "stability".equals(type(l)) && "F_Error".equals(string(l.getAsJsonObject("stability"), "comment")));
        awaitLog(l -> "OncePerKeyLog_F_Once".equals(type(l)));
        // awaitLog has waited for the first entry, so the count sees any copy already on the
        // server by now.
        assertEquals("a once-per-key log goes once", 1, logs(l -> "OncePerKeyLog_F_Once".equals(type(l))).size());
    }

    @Test
    public void extraInfoAndFieldsRideOnLogsUntilRemovedAndDevLogsGoOnceTheirLevelIsAllowed() {
        NXLog log = NXLog.getInstance();
        log.setUserInfo("7654321", "session-1");
        // The user extra info stays on both logs below, while the common field removed between the
        // two sends is only on the first.
        assertTrue(log.setUserExtraInfo("F_vip", "gold"));
        assertTrue(log.setExtraCommonField("F_server", "s1"));
        // With no level set yet, even an ERROR dev log is refused.
        assertFalse("dev logs are off by default", log.sendDevLog(NexonAnalytics.DevLogLevel.ERROR, "F_dev_early"));
        // The finally puts the level back to OFF because the SDK is shared across the process, and
        // a later test would otherwise start at WARN.
        try {
            assertTrue(log.setNexonAnalyticsDevLogLevel(NexonAnalytics.DevLogLevel.WARN));
            // INFO is below WARN and refused; the ERROR log that follows passes.
            assertFalse("below the level", log.sendDevLog(NexonAnalytics.DevLogLevel.INFO, "F_dev_info"));
            assertTrue(log.sendDevLog(NexonAnalytics.DevLogLevel.ERROR, "F_dev_error"));
        } finally {
            log.setNexonAnalyticsDevLogLevel(NexonAnalytics.DevLogLevel.OFF);
        }
        assertTrue(log.sendNXLog("TOY_FWith", "{\"a\":1}"));
        assertTrue(log.removeExtraCommonField("F_server"));
        assertTrue(log.sendNXLog("TOY_FWithout", "{\"a\":2}"));
        log.restartLogSender();

        JsonObject with = awaitLog(l -> "TOY_FWith".equals(type(l)));
        assertEquals("gold", with.get("F_vip").getAsString());
        assertEquals("s1", with.get("F_server").getAsString());
        JsonObject without = awaitLog(l -> "TOY_FWithout".equals(type(l)));
        assertEquals("gold", without.get("F_vip").getAsString());
        assertFalse(without.has("F_server"));
        awaitLog(l -> l.toString().contains("F_dev_error"));
        // Neither refused dev log shows up later; the list is read once, after F_dev_error has
        // arrived.
        assertTrue(logs(l -> l.toString().contains("F_dev_info") || l.toString().contains("F_dev_early")).isEmpty());
    }

    @Test
    public void touchesStageInfoUserAndSnapshotLogsReachTheLogServer() {
        // A started Activity gives a window whose callback takes the touch. The down event at (12,
        // 34) comes back in the input event log as "12.00,34.00,DN".
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        screen.getWindow().getCallback().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12f, 34f, 0));
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "+land");
        // The stage log travels as a "stability" entry with the stage name in "comment".
        assertTrue(NXLog.getInstance().enqueueStageLog(3, "F_boss"));
        // The info user value set here rides on later toy logs, nested under "info_user" in the
        // log's own object.
        assertTrue(NXLog.getInstance().assignInfoUser("F_level", 12));
        assertTrue(NXLog.getInstance().enqueueSystemInfoLog("F_extra"));
        assertTrue(NXLog.getInstance().sendNXLog("TOY_FEvents", "{\"a\":1}"));
        NXLog.getInstance().restartLogSender();

        JsonObject touches = awaitLog(l -> "NXLog_InputEventSequenceM".equals(type(l)));
        assertTrue(touches.getAsJsonObject("NXLog_InputEventSequenceM").get("touchevents").toString().contains("12.00,34.00,DN"));
        awaitLog(l -> "stability".equals(type(l)) && "F_boss".equals(string(l.getAsJsonObject("stability"), "comment")));
        awaitLog(l -> "NXLog_SystemSnapshotM".equals(type(l)) && l.toString().contains("F_extra"));
        JsonObject toyLog = awaitLog(l -> "TOY_FEvents".equals(type(l)));
        assertEquals("a toy log carries the info user", 12,
                toyLog.getAsJsonObject("TOY_FEvents").getAsJsonObject("info_user").get("F_level").getAsInt());
    }

    /**
     * Polls until at least one entry matches, then returns the first match in the order the server
     * keeps.
     */
    private JsonObject awaitLog(Predicate<JsonObject> which) {
        setup.waitFor(() -> !logs(which).isEmpty());
        return logs(which).get(0);
    }

    @SuppressWarnings("unchecked")
    private List<JsonObject> logs(Predicate<JsonObject> which) {
        // Streams over the list afresh on each call, so callers see entries added since the last
        // call. The cast is unchecked because the state holds values of any type.
        return ((List<JsonObject>) setup.server.state.get(RoutesAnalytics.LOGS)).stream().filter(which).collect(java.util.stream.Collectors.toList());
    }

    private static String type(JsonObject log) {
        return log.get("type").getAsString();
    }

    private static String string(JsonObject object, String key) {
        // Returns null for a missing key or a JSON null, so the predicates can compare with
        // "F_Error".equals(...) without a null check.
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }
}
