package kr.co.callalin.npaccount.jnisupport;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.callalin.example.ExampleSetup;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.npaccount.gcm.NXPBaseFcmMessagingService;
import kr.co.callalin.npaccount.gcm.NXPFcmEngineImpl;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

/** What the Unity bridge hands on: a push as JSON to the game object, its extension as an object. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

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
}
