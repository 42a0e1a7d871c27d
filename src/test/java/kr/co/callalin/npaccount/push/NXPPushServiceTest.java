/*
 * Registers the push token "token-1" with NXPPushServiceImplV2 three times against the example
 * server. The first call succeeds, records the token in the server's "push.tokens" map and fills
 * the local cache. The second fails because the "push.unavailable" flag is set, and it must empty
 * that cache. The third succeeds and caches again. hasCache matches on both the push token and the
 * second token argument.
 */
package kr.co.callalin.npaccount.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.example.ExampleSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The push token registration: remembered for a day when it succeeds, sent again after a failure. */
@RunWith(RobolectricTestRunner.class)
public class NXPPushServiceTest {

    @Test
    public void aFailedRegistrationIsForgottenSoTheNextOneIsSent() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            Context context = setup.game;
            NXPPushServiceImplV2 service = new NXPPushServiceImplV2();

            // The null third argument is the same value hasCache is later asked about; the entry
            // is stored for the pair ("token-1", null).
            NXToyResult first = setup.await(done -> service.registerPush(context, "token-1", null, done::accept));
            assertEquals(0, first.errorCode);
            assertTrue(((Map<?, ?>) setup.server.state.get("push.tokens")).containsKey("token-1"));
            assertTrue(service.hasCache(context, "token-1", null));
            assertFalse(service.hasCache(context, "token-2", null));
            // A different second token misses even with the same push token, so each cache entry
            // belongs to one exact pair.
            assertFalse(service.hasCache(context, "token-1", "np-token-of-someone"));

            setup.server.state.put("push.unavailable", true);
            NXToyResult failed = setup.await(done -> service.registerPush(context, "token-1", null, done::accept));
            // With the server flag set the call ends in error 120004, and the cache entry from the
            // first success is gone afterwards.
            assertEquals(120004, failed.errorCode);
            assertFalse(service.hasCache(context, "token-1", null));

            setup.server.state.remove("push.unavailable");
            // The flag is removed, so this call reaches the server and succeeds, which shows that
            // the failed attempt left nothing to skip on.
            NXToyResult again = setup.await(done -> service.registerPush(context, "token-1", null, done::accept));
            assertEquals(0, again.errorCode);
            assertTrue(service.hasCache(context, "token-1", null));
        }
    }
}
