/*
 * Robolectric tests of the push jobs as the example game runs them, checked against the example
 * server's state map under "push.tokens", "push.events" and "push.logs". Remote pushes arrive by
 * starting the messaging service with an FCM intent. Local pushes are checked through the shadow
 * AlarmManager and the records ToyLocalPushService keeps. Notifications are looked up by title.
 * Most of the work happens on other threads, so each test polls with setup.waitFor instead of
 * asserting at once.
 */
package kr.co.callalin.npaccount.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.auth.NXPUpdatedUser;
import com.callalin.example.ExampleGame;
import com.callalin.example.ExampleSetup;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Map;

import kr.co.callalin.mdev.android.push.local.NPNotification;
import kr.co.callalin.mdev.android.push.local.NPNotificationData;
import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.gcm.NPFcmUtil;
import kr.co.callalin.npaccount.gcm.NXPBaseFcmMessagingService;

/**
 * The push jobs as the example game runs them through NPAccount: the token, a received push and
 * its notification, the push settings, a local push.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    /**
     * Scans every notification posted through the shadow manager and returns the first whose
     * EXTRA_TITLE equals title exactly, or null when none does. Posting happens asynchronously, so
     * callers poll this inside waitFor.
     */
    private static Notification shown(Context context, String title) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            CharSequence t = n.extras.getCharSequence(NotificationCompat.EXTRA_TITLE);
            if (t != null && t.toString().equals(title)) {
                return n;
            }
        }
        return null;
    }

    /** The host hands FCM's message to the app's messaging service. */
    private static void deliver(ExampleSetup setup, String title, String pushId) {
        // The extras are what the messaging service reads. The message id is "m-" plus pushId, so
        // "p-8" gives "m-p-8", which the click test looks for in the server's events.
        setup.game.startService(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .setClass(setup.game, NXPBaseFcmMessagingService.class)
                .putExtra("google.message_id", "m-" + pushId).putExtra("senderNPSN", "0").putExtra("pushId", pushId)
                .putExtra("title", title).putExtra("body", "Starts in 10 minutes")
                .putExtra("meta", "{\"force\":true}"));
    }

    @Test
    public void theTokenIsRegisteredAndAReceivedPushIsShown() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            String token = setup.await(done -> setup.account().getPushToken(done::accept));
            // The test expects every token it is handed to begin with "fcm:".
            assertTrue(token.startsWith("fcm:"));
            // Registration with the server can finish after getPushToken answers, so the test
            // waits for the token to appear as a key.
            setup.waitFor(() -> ((Map<?, ?>) setup.server.state.get("push.tokens")).containsKey(token));

            // the host hands FCM's message to the app's messaging service
            deliver(setup, "Guild war", "p-7");
            setup.waitFor(() -> shown(setup.game, "Guild war") != null);
            assertEquals("Starts in 10 minutes", shown(setup.game, "Guild war").extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
            // the server heard of its delivery
            setup.waitFor(() -> ((java.util.List<?>) setup.server.state.get("push.events")).toString().contains("p-7"));
        }
    }

    @Test
    public void pushSettingsAreSentAndReadBackAndNightNeedsAd() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            // a signed-in (guest) user, whose settings the push server keeps
            NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder().setUserId("9001")
                    .setNpToken("np-9001").setLoginType(NXToyLoginType.LoginTypeGuest.getValue()).build());
            // Night pushes switched on while ad pushes are off must be refused with
            // PushSettingNightPushViolation.
            NXToyResult violation = setup.await(done -> {
                NXPPushPolicies night = new NXPPushPolicies();
                night.setEnableAdPolicy(false);
                night.setEnableNightPolicy(true);
                setup.account().setPushPolicy(night, done::accept);
            });
            assertEquals(NXPPushErrorCode.PushSettingNightPushViolation.getValue(), violation.errorCode);

            NXToyResult changed = setup.await(done -> {
                NXPPushPolicies both = new NXPPushPolicies();
                both.setEnableAdPolicy(true);
                both.setEnableNightPolicy(true);
                // Game policy "101" is sent disabled, and the read-back below checks that it stays
                // disabled.
                both.putGamePolicy(new NXPPushPolicy("101", false, "Stamina refilled"));
                setup.account().setPushPolicy(both, done::accept);
            });
            assertEquals(0, changed.errorCode);

            // await returns the base result type, so the cast is needed to reach the policies.
            NXToyGetPushPolicyResult read = (NXToyGetPushPolicyResult) setup.<NXToyResult>await(done -> setup.account().getPushPolicy(done::accept));
            assertTrue(read.result.policies.getAdPolicy().isEnabled());
            assertTrue(read.result.policies.getNightPolicy().isEnabled());
            assertFalse(read.result.policies.getGamePolicy("101").isEnabled());
        } finally {
            NXToySessionManager.getInstance().onUpdateUser(null);
        }
    }

    @Test
    public void aLocalPushIsStoredScheduledAndShownWhenDue() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            // The record has pushType 1 with only its minute set to 30, a delay from now.
            setup.account().dispatchLocalPush(localPush(42, "Stamina full", 30));

            ShadowAlarmManager alarms = shadowOf((AlarmManager) setup.game.getSystemService(Context.ALARM_SERVICE));
            setup.waitFor(() -> alarms.peekNextScheduledAlarm() != null);   // the local push service's thread sets it
            // Stored records are keyed by notificationID, so this push is at key 42.
            NPNotificationData stored = kr.co.callalin.npaccount.push.service.ToyLocalPushService.getLocalNotifications(setup.game).get(42);
            assertEquals(0, stored.pushType);   // turned into a date and time
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            // The alarm is 30 minutes out. Integer division by 60000 floors, and the time spent
            // scheduling can bring it under 30, for example 29.99 minutes becomes 29. That is why
            // both 29 and 30 are accepted.
            long inMinutes = (alarm.triggerAtTime - System.currentTimeMillis()) / 60000;
            assertTrue(inMinutes >= 29 && inMinutes <= 30);

            // the alarm fires
            new NPNotification().onReceive(setup.game, shadowOf(alarm.operation).getSavedIntent());
            setup.waitFor(() -> shown(setup.game, "Stamina full") != null);
        }
    }

    /**
     * Builds a local push record with pushType 1, a fixed message, empty meta JSON and only the
     * minute field of its time set.
     */
    private static NPNotificationData localPush(int id, String title, int minutes) {
        NPNotificationData data = new NPNotificationData();
        data.notificationID = id;
        data.title = title;
        data.message = "Come back and play";
        data.meta = "{}";
        data.pushType = 1;
        data.time = new NPNotificationData.Time();
        data.time.minute = minutes;
        return data;
    }

    @Test
    public void localPushesAreCancelledOneAListAndAllAndTheirRecordsStay() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            ShadowAlarmManager alarms = shadowOf((AlarmManager) setup.game.getSystemService(Context.ALARM_SERVICE));
            // Three pushes due in 10, 20 and 30 minutes must produce three scheduled alarms.
            setup.account().dispatchLocalPushList(java.util.Arrays.asList(localPush(1, "Push 1", 10), localPush(2, "Push 2", 20), localPush(3, "Push 3", 30)));
            setup.waitFor(() -> alarms.getScheduledAlarms().size() == 3);

            // Cancelling push 2 removes its alarm. Its record stays, with time set to null, while
            // push 3 keeps its time.
            setup.account().cancelLocalPush(2);
            setup.waitFor(() -> alarms.getScheduledAlarms().size() == 2);
            android.util.SparseArray<NPNotificationData> stored = kr.co.callalin.npaccount.push.service.ToyLocalPushService.getLocalNotifications(setup.game);
            assertEquals(null, stored.get(2).time);
            assertTrue(stored.get(3).time != null);

            // Cancelling a list and then all removes every alarm. Afterwards all three records are
            // still stored, each without a time.
            setup.account().cancelLocalPushList(new int[] {3});
            setup.waitFor(() -> alarms.getScheduledAlarms().size() == 1);
            setup.account().cancelAllLocalPush();
            setup.waitFor(() -> alarms.getScheduledAlarms().isEmpty());
            stored = kr.co.callalin.npaccount.push.service.ToyLocalPushService.getLocalNotifications(setup.game);
            assertEquals(3, stored.size());
            assertEquals(null, stored.get(1).time);

            // a cancelled push's alarm that fires anyway shows nothing
            new NPNotification().onReceive(setup.game, new Intent().putExtra("id", 1));
            assertEquals(null, shown(setup.game, "Push 1"));
        }
    }

    @Test
    public void aTappedPushOpensTheGameWhichAcknowledgesTheClick() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            deliver(setup, "Boss", "p-8");
            setup.waitFor(() -> shown(setup.game, "Boss") != null);
            // The notification's content intent is expected to open ExampleGame.
            Intent opened = shadowOf(shown(setup.game, "Boss").contentIntent).getSavedIntent();
            assertEquals(ExampleGame.class.getName(), opened.getComponent().getClassName());

            setup.account().onNewIntent(new Intent(setup.game, ExampleGame.class));   // not from a notification: nothing to tell
            // Only the intent taken from the notification leads to a click event.
            setup.account().onNewIntent(opened);
            java.util.List<?> events = (java.util.List<?>) setup.server.state.get("push.events");
            setup.waitFor(() -> events.toString().contains("\"event\":\"click\""));
            // Exactly one click is counted: the plain intent added none and the opened intent
            // added one.
            assertEquals(1, events.stream().filter(e -> e.toString().contains("\"event\":\"click\"")).count());
            // The click event carries pushId and messageId in this order, with the "m-" id built
            // in deliver.
            assertTrue(events.toString().contains("\"pushId\":\"p-8\",\"messageId\":\"m-p-8\",\"event\":\"click\""));
            // its receive log reached the analytics region the settings name (its scheme kept)
            setup.waitFor(() -> setup.server.state.get("push.logs").toString().contains("\"pushid\":\"p-8\""));
        }
    }

    @Test
    public void aDroppedTokenIsReplacedByANewOneWhichIsRegistered() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            String first = setup.await(done -> setup.account().getPushToken(done::accept));
            // Dropping the instance id makes the stored registration token change. The test waits
            // for that before asking for a token again.
            NPFcmUtil.deleteInstanceId();
            setup.waitFor(() -> !new NPFcmUtil().getRegistrationToken(setup.game).equals(first));
            String renewed = setup.await(done -> setup.account().getPushToken(done::accept));
            assertNotEquals(first, renewed);
            // The renewed token, not the first one, must reach the server's token map.
            setup.waitFor(() -> ((Map<?, ?>) setup.server.state.get("push.tokens")).containsKey(renewed));
        }
    }

    @Test
    public void aDroppedTokenIsNotReportedAgainBeforeFirebaseNamesTheNewOne() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            String first = setup.await(done -> setup.account().getPushToken(done::accept));
            NPFcmUtil.deleteInstanceId();
            // the main looper runs, the messaging service (the new token's intent) does not
            for (int i = 0; i < 300 && new NPFcmUtil().getRegistrationToken(setup.game).equals(first); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals("", new NPFcmUtil().getRegistrationToken(setup.game));
            // Even before a new token is named, getPushToken must not answer with the dropped one.
            assertNotEquals(first, setup.<String>await(done -> setup.account().getPushToken(done::accept)));
        }
    }

    @Test
    public void theDeviceNotificationStatusFollowsTheUsersSetting() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NotificationManager manager = (NotificationManager) setup.game.getSystemService(Context.NOTIFICATION_SERVICE);
            shadowOf(manager).setNotificationsEnabled(false);
            // Notifications turned off at the manager read as status 0, and turned on read as 1.
            assertEquals(Integer.valueOf(0), setup.<Integer>await(done -> setup.account().getDeviceNotificationStatus(done::accept)));
            shadowOf(manager).setNotificationsEnabled(true);
            assertEquals(Integer.valueOf(1), setup.<Integer>await(done -> setup.account().getDeviceNotificationStatus(done::accept)));
        }
    }
}
