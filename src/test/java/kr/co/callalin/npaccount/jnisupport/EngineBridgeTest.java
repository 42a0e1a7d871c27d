package kr.co.callalin.npaccount.jnisupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.callalin.example.ExampleSetup;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.gcm.NXPBaseFcmMessagingService;
import kr.co.callalin.npaccount.gcm.NXPFcmEngineImpl;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

/** What the engine bridges hand on: the JSON a Unity game object gets, and numbers kept as text. */
@RunWith(RobolectricTestRunner.class)
public class EngineBridgeTest {

    @Test
    public void aPushReachesUnityAsJsonWithItsExtensionAsAnObject() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            assertEquals(null, NXPUnity.getUnityPlayerClass());   // no Unity player running
            UnityPlayer.currentActivity = setup.game;
            try {
                Bundle data = new Bundle();
                data.putString("title", "Raid");
                data.putString("body", "Now");
                data.putString("extension", "{\"contentType\":0}");
                NXPNotificationMessage message = new NXPNotificationMessage(setup.game, data);
                message.originalJsonstring = "{\"title\":\"Raid\",\"extension\":\"{\\\"contentType\\\":0}\"}";
                UnityPlayer.sentMessages.clear();

                new NXPFcmEngineImpl(new NXPBaseFcmMessagingService("test", true)).notifyNotification(message, data);

                String[] sent = UnityPlayer.sentMessages.get(0);
                assertEquals("NPAccount", sent[0]);
                assertEquals("OnReceiveNotification", sent[1]);
                JSONObject json = new JSONObject(sent[2]);
                assertEquals("Raid", json.getString("title"));
                assertEquals(0, json.getJSONObject("extension").getInt("contentType"));
            } finally {
                UnityPlayer.currentActivity = null;
            }
        }
    }

    @Test
    public void longIdsReachNativeCodeAsText() {
        NXPListenerJNISupport bridge = new NXPListenerJNISupport(0L, 1);
        assertEquals("{\"npSN\":\"9007199254740993\",\"a\":1}", bridge.replaceNumberToString("{\"npSN\":9007199254740993,\"a\":1}", "\"npSN\":"));
        assertEquals("{\"rank\":\"-5\"}", bridge.replaceNumberToString("{\"rank\":-5}", "\"rank\":"));
        assertEquals("{\"npSN\":\"12\"}", bridge.replaceNumberToString("{\"npSN\":\"12\"}", "\"npSN\":"));

        Map<String, Object> result = new HashMap<>();
        result.put("npsn", 9007199254740993L);
        result.put("name", null);
        String json = NXPToyResultListenerJNISupport.sharedDefaultGson().toJson(result);
        assertTrue(json, json.contains("\"npsn\":\"9007199254740993\""));
        assertTrue(json, json.contains("\"name\":null"));
    }
}
