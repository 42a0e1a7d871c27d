/*
 * Attaches bridge classes to EngineHost, fires their onResult and reads back the calls EngineHost
 * recorded. Each call is pipe-separated text: the call kind, the pointer given to the bridge, a
 * third field, then the payload. The tests cover a bridge released after its first result, a
 * one-shot push-token bridge beside a repeatable one, and results reaching the engine from a real
 * initialize call and from a push received while the game is in front.
 */
package kr.co.callalin.npaccount.jnisupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.callalin.example.ExampleSetup;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.npaccount.auth.result.NXToyRuntimePermissionResultExt;
import kr.co.callalin.npaccount.gcm.NXPFcmMessagingService;
import standin.engine.EngineHost;

/**
 * What the JNI bridges hand to the engine (the engine stand-in records it): a result as JSON with
 * the engine's pointer, nothing for a null result, and one result only when the bridge is one-shot.
 */
@RunWith(RobolectricTestRunner.class)
public class JNIBridgeTest {

    @Test
    public void aResultReachesTheEngineAsJson() throws Exception {
        EngineHost.attach(NXPRuntimePermissionListenerJNISupport.class);
        NXPRuntimePermissionListenerJNISupport bridge = new NXPRuntimePermissionListenerJNISupport(77L);
        bridge.setIsNeedFree(true);   // released after its result, so no Finalize call comes later

        NXToyRuntimePermissionResultExt result = new NXToyRuntimePermissionResultExt(0, "ok");
        result.result.permissions = new String[] {"android.permission.CAMERA"};
        result.result.grantResults = new int[] {0};
        result.result.requestCode = 7001;
        bridge.onResult(result);

        // The split makes at most five fields, the last keeping any further | characters; field 0
        // is the call kind, field 1 the pointer passed to the constructor and field 3 the JSON.
        String[] call = EngineHost.lastCall().split("\\|", 5);
        assertEquals("JS", call[0]);
        assertEquals("77", call[1]);
        JSONObject json = new JSONObject(call[3]);
        assertEquals(7001, json.getJSONObject("result").getInt("requestCode"));
        assertEquals("android.permission.CAMERA", json.getJSONObject("result").getJSONArray("permissions").getString(0));

        // The count before the null result and the result sent after release; neither adds a call.
        int calls = EngineHost.callCount();
        bridge.onResult(null);
        bridge.onResult(result);   // released: nothing more reaches the engine
        assertEquals(calls, EngineHost.callCount());
    }

    @Test
    public void aOneShotBridgeHandsOnOnlyItsFirstResult() {
        EngineHost.attach(NXPPushTokenListenerJNISupport.class, NPGCMListenerJNISupport.class);
        NXPPushTokenListenerJNISupport token = new NXPPushTokenListenerJNISupport(5L);
        token.setIsNeedFree(true);
        token.onResult("token-a");
        int calls = EngineHost.callCount();
        // A string result is handed on as plain text, not JSON: JS|5|0| followed by the token.
        assertTrue(EngineHost.lastCall().startsWith("JS|5|0|token-a"));
        token.onResult("token-b");
        // The second token adds no call, because only the first result is handed on.
        assertEquals(calls, EngineHost.callCount());

        NPGCMListenerJNISupport setUp = new NPGCMListenerJNISupport(6L);
        setUp.onResult(9);
        setUp.onResult(0);   // not one-shot: both reach the engine
        // NPGCMListenerJNISupport, not set to free, hands on every result, so two results add two
        // calls, both of kind JI.
        assertEquals(calls + 2, EngineHost.callCount());
        assertTrue(EngineHost.lastCall().startsWith("JI|6|0|"));
        setUp.setIsNeedFree(true);
        setUp.onResult(1);
        // Keeps token reachable up to this point, so it cannot be collected and finalized while
        // the test still runs.
        java.lang.ref.Reference.reachabilityFence(token);
    }

    @Test
    public void theEngineGetsTheAnswersOfItsCallsAndAPushInFrontOnceForwardingIsOn() throws Exception {
        EngineHost.attach(NXPToyInitializeListenerJNISupport.class, NXPUnreal.class);
        try (ExampleSetup setup = ExampleSetup.start()) {
            NXPToyInitializeListenerJNISupport initialized = new NXPToyInitializeListenerJNISupport(11L);
            initialized.setIsNeedFree(true);
            int calls = EngineHost.callCount();
            setup.account().initialize(setup.game, initialized);
            // initialize answers asynchronously; the first call recorded after calls is this
            // bridge's answer, a JSON object that starts with a result field.
            setup.waitFor(() -> EngineHost.callCount() > calls);
            assertTrue(EngineHost.call(calls), EngineHost.call(calls).startsWith("JS|11|0|{\"result\""));

            // a push while the game is in front, to the engine build's messaging service: not forwarded until enabled
            Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setClass(setup.game, NXPFcmMessagingService.class)
                    .putExtra("senderNPSN", "0").putExtra("pushId", "p-5").putExtra("title", "Raid").putExtra("body", "Now").putExtra("meta", "{\"stage\":3}");
            setup.game.startService(push);
            setup.waitFor(() -> setup.server.state.get("push.events").toString().contains("p-5"));   // handled
            // The push was handled, as push.events shows, but the count is still calls + 1, which
            // is only the initialize answer.
            assertEquals(calls + 1, EngineHost.callCount());
            // Forwarding is switched on through a static call, so it is switched off again in
            // finally to keep it from reaching other tests.
            NXPUnreal.setEnableReceivePushNotificationForForeground(true);
            try {
                setup.game.startService(push);
                setup.waitFor(() -> EngineHost.callCount() > calls + 1);
                // The push's title and meta extras reach the engine as JSON string fields.
                JSONObject json = new JSONObject(EngineHost.lastCall().split("\\|", 5)[3]);
                assertEquals("Raid", json.getString("title"));
                assertEquals("{\"stage\":3}", json.getString("meta"));
            } finally {
                NXPUnreal.setEnableReceivePushNotificationForForeground(false);
            }
        }
    }
}
