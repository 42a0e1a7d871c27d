/*
 * Builds an NXPNotificationMessage from a push data Bundle, passes it to
 * NXPNotificationBuilder.build, and inspects the resulting Notification. The title, text and big
 * text are read from its extras, and the content and button PendingIntents are read through
 * Robolectric shadows. The message parses the "meta" and "extension" values as JSON strings, and
 * both tests call build with true and 7.
 */
package kr.co.callalin.npaccount.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.callalin.example.ExampleGame;
import com.callalin.example.ExampleSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

/** The notification a push message becomes: its texts, its meta, what tapping it and its buttons open. */
@RunWith(RobolectricTestRunner.class)
public class NXPNotificationBuilderTest {

    @Test
    public void aMessageBecomesANotificationThatOpensTheGameWithItsClickData() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            Bundle data = new Bundle();
            data.putString("title", "Raid");
            data.putString("body", "The boss is up");
            // "force" becomes message.isForce, and "stage" must come back as the Integer 3,
            // because assertEquals compares boxed objects and a Long or Double would not be equal.
            data.putString("meta", "{\"force\":true,\"stage\":3}");
            data.putString("pushId", "p-1");
            data.putString("google.message_id", "m-1");
            // The extension's extensionBody becomes the big text, and its four buttons have
            // actions 0 (with a web URL), 3, 9 and 3.
            data.putString("extension", "{\"contentType\":0,\"extensionBody\":\"Join before noon\",\"buttons\":["
                    + "{\"title\":\"Event page\",\"action\":0,\"urls\":{\"webUrl\":\"https://example.org/event\"}},"
                    + "{\"title\":\"Play\",\"action\":3},"
                    + "{\"title\":\"Unknown\",\"action\":9},"
                    + "{\"title\":\"Fourth\",\"action\":3}]}");

            // The message takes the game activity and the raw Bundle and does the JSON parsing
            // itself.
            NXPNotificationMessage message = new NXPNotificationMessage(setup.game, data);
            assertTrue(message.isForce);
            assertEquals(3, message.metaMap.get("stage"));

            Notification notification = new NXPNotificationBuilder(setup.game).build(setup.game, message, true, 7);
            assertEquals("Raid", notification.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString());
            assertEquals("The boss is up", notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
            assertEquals("Join before noon", notification.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString());

            // tapping opens the game with the push's click data
            Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(ExampleGame.class.getName(), opened.getComponent().getClassName());
            // getClickInformation reads back the push's id and its message id from the opening
            // intent.
            Bundle click = NXPNotificationIntentBuilder.getClickInformation(opened);
            assertEquals("p-1", click.getString("pushId"));
            assertEquals("m-1", click.getString("google.message_id"));

            // of the first three buttons, the two with an action; the web button opens its page
            assertEquals(2, notification.actions.length);
            assertEquals("Event page", notification.actions[0].title.toString());
            assertEquals("Play", notification.actions[1].title.toString());
            // The web button's PendingIntent can wrap several intents; the first must be an
            // ACTION_VIEW whose data is the button's URL.
            List<Intent> web = java.util.Arrays.asList(shadowOf(notification.actions[0].actionIntent).getSavedIntents());
            assertEquals(Intent.ACTION_VIEW, web.get(0).getAction());
            assertEquals("https://example.org/event", web.get(0).getDataString());
        }
    }

    @Test
    public void aNullContentTypeInTheExtensionGivesTheNormalStyle() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            Bundle data = new Bundle();
            data.putString("title", "Raid");
            data.putString("body", "The boss is up");
            // A JSON null contentType must still parse and give big text from extensionBody rather
            // than failing the message.
            data.putString("extension", "{\"contentType\":null,\"extensionBody\":\"Join before noon\"}");

            NXPNotificationMessage message = new NXPNotificationMessage(setup.game, data);
            Notification notification = new NXPNotificationBuilder(setup.game).build(setup.game, message, true, 7);
            assertEquals("Join before noon", notification.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString());
        }
    }
}
