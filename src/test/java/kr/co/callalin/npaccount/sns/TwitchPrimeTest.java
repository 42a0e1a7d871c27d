package kr.co.callalin.npaccount.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.example.ExampleSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeMembershipResult;

/** NXPTwitchPrimeManager over the Amazon connect, against the stand-in server's Twitch Prime paths. */
@RunWith(RobolectricTestRunner.class)
public class TwitchPrimeTest {
    private ExampleSetup setup;
    private final NXPTwitchPrimeManager twitch = NXPTwitchPrimeManager.getInstance();

    @Before
    public void start() throws Exception {
        setup = ExampleSetup.start();
        operator("/sns/twitch/offers", "example-game:offer-gold");
        setup.await(done -> setup.account().loginWithType(setup.game, NPAccount.LoginTypeGuest, done::accept));
    }

    @After
    public void stop() {
        setup.close();
    }

    @Test
    public void aMemberGetsTheRewardOnce() throws Exception {
        operator("/sns/twitch/member", NXToySessionManager.getInstance().getSession().getUserId());
        NXPToyTwitchPrimeMembershipResult membership = setup.await(done -> twitch.verifyTwitchPrimeMembership(setup.game, done::accept));
        assertTrue(membership.result.isPrimeMember);
        assertEquals(0, setup.<NXToyResult>await(done -> twitch.notifyTwitchPrimeReward(setup.game, "offer-gold", done::accept)).errorCode);
        assertEquals(31204, setup.<NXToyResult>await(done -> twitch.notifyTwitchPrimeReward(setup.game, "offer-gold", done::accept)).errorCode);
    }

    @Test
    public void noRewardWithoutMembership() {
        NXPToyTwitchPrimeMembershipResult membership = setup.await(done -> twitch.verifyTwitchPrimeMembership(setup.game, done::accept));
        assertFalse(membership.result.isPrimeMember);
        assertEquals(31204, setup.<NXToyResult>await(done -> twitch.notifyTwitchPrimeReward(setup.game, "offer-gold", done::accept)).errorCode);
    }

    @Test
    public void noRewardBeforeTheAmazonSignIn() {
        NXToyResult refused = setup.await(done -> twitch.notifyTwitchPrimeReward(setup.game, "offer-gold", done::accept));
        assertEquals(com.callalin.core.requestpostman.constants.NXToyErrorCode.AMAZON_GET_TOKEN_FAILED.getCode(), refused.errorCode);
    }

    private void operator(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(setup.server.url() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }
}
