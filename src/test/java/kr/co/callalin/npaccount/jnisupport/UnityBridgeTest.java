/*
 * Sends a push through NXPBaseFcmMessagingService while UnityPlayer.currentActivity is set, and
 * checks the message UnityPlayer recorded: the target NPAccount, the method OnReceiveNotification,
 * and a JSON body whose extension is a nested object rather than a string.
 */
package kr.co.callalin.npaccount.jnisupport;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.callalin.example.ExampleSetup;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.npaccount.gcm.NXPBaseFcmMessagingService;

/** What the Unity bridge hands on: a push as JSON to the game object, its extension as an object. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

    @Test
    public void aPushReachesUnityAsJsonWithItsExtensionAsAnObject() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            assertEquals(null, NXPUnity.getUnityPlayerClass());   // no Unity player running
            // currentActivity and sentMessages are static, so the messages are cleared first and
            // the activity is reset in finally, leaving other tests unaffected.
            UnityPlayer.currentActivity = setup.game;
            try {
                UnityPlayer.sentMessages.clear();
                // a Unity player is running: the messaging service takes the engine's path
                NXPBaseFcmMessagingService service = Robolectric.setupService(NXPBaseFcmMessagingService.class);
                // onStartCommand is called directly with the messaging action and the push fields
                // as extras; 0 and 1 are the flags and the start id.
                service.onStartCommand(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                        .putExtra("senderNPSN", "0").putExtra("pushId", "p-3").putExtra("title", "Raid")
                        .putExtra("body", "Now").putExtra("extension", "{\"contentType\":0}"), 0, 1);

                String[] sent = UnityPlayer.sentMessages.get(0);
                assertEquals("NPAccount", sent[0]);
                assertEquals("OnReceiveNotification", sent[1]);
                JSONObject json = new JSONObject(sent[2]);
                assertEquals("Raid", json.getString("title"));
                // The extension arrives as an object, so contentType is read from it as an int.
                assertEquals(0, json.getJSONObject("extension").getInt("contentType"));
            } finally {
                UnityPlayer.currentActivity = null;
            }
        }
    }
}
