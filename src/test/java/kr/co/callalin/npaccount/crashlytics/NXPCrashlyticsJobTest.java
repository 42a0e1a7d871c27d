/*
 * Checks that NXPCrashlytics passes logs, exceptions, custom keys and the user id on to
 * FirebaseCrashlytics, and reads back what that instance recorded. Each call returns whether the
 * value was sent, and empty text is refused.
 */
package kr.co.callalin.npaccount.crashlytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NXPCrashlyticsJobTest {

    @Test
    public void reportsReachCrashlyticsAndAForcedUserStays() {
        // FirebaseApp is initialized with the application before either getInstance call.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        NXPCrashlytics crashlytics = NXPCrashlytics.getInstance();
        FirebaseCrashlytics recorded = FirebaseCrashlytics.getInstance();

        assertTrue(crashlytics.log("boss fight"));
        assertFalse("an empty line is dropped", crashlytics.log(""));
        // The refused empty line leaves boss fight as the last recorded log.
        assertEquals("boss fight", last(recorded.getLogs()));
        IllegalStateException crash = new IllegalStateException("stage 3");
        assertTrue(crashlytics.recordException(crash));
        assertEquals(crash, last(recorded.getRecordedExceptions()));

        assertTrue(crashlytics.setCustomKey("stage", 3));
        // A value past int range keeps its type: 9_000_000_000 is recorded as a Long, and 1.5f as
        // a Float.
        assertTrue(crashlytics.setCustomKey("score", 9_000_000_000L));
        assertTrue(crashlytics.setCustomKey("speed", 1.5f));
        assertTrue(crashlytics.setCustomKey("rate", 0.25));
        assertTrue(crashlytics.setCustomKey("hard", true));
        assertTrue(crashlytics.setCustomKey("hero", "Sally"));
        assertFalse("an empty text value is not sent", crashlytics.setCustomKey("empty", ""));
        assertEquals(9_000_000_000L, recorded.getCustomKeys().get("score"));
        assertEquals(1.5f, recorded.getCustomKeys().get("speed"));
        assertFalse(recorded.getCustomKeys().containsKey("empty"));

        // Once a forced id is set, an unforced call returns false and leaves it, while another
        // forced call replaces it.
        assertTrue(crashlytics.setUserID("player-42", true));
        assertFalse("a forced id is not replaced unforced", crashlytics.setUserID("guest", false));
        assertEquals("player-42", recorded.getUserId());
        assertTrue("a forced id replaces it", crashlytics.setUserID("player-43", true));
        assertEquals("player-43", recorded.getUserId());
    }

    /**
     * Returns the last element of a list; throws on an empty list, which here would mean nothing
     * was recorded.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
