/*
 * Drives the three social manager singletons against the example server that ExampleSetup starts
 * before each test and closes after it. Each test either signs in through setup.account() or
 * deliberately does not. It then calls one manager through setup.await, which blocks until the
 * callback passed as done::accept fires and returns that result. The Facebook tests instead store
 * the result in an array slot and finish the flow by hand, either by feeding a cancel back through
 * onActivityResult or by cancelling the web dialog. The NXPTwitchPrimeManager tests first post
 * operator data straight to the server's HTTP paths, so the offer and membership exist before the
 * manager calls.
 */
package kr.co.callalin.npaccount.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.example.ExampleSetup;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.WebDialog;
import com.facebook.internal.NativeProtocol;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeMembershipResult;
import kr.co.callalin.npaccount.auth.result.NXToyShareResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The social managers as the game calls them: Play Games through NXPGameCenterManager after the
 * LoginTypeGameCenter sign-in (Play Games stand-in), SNS links through NXPSNSManager (Amazon
 * stand-in), its Facebook calls on the served Facebook SDK, and NXPTwitchPrimeManager against the
 * stand-in server's Twitch Prime paths.
 */
@RunWith(RobolectricTestRunner.class)
public class SnsManagersTest {
    /**
     * Rebuilt for every test in start(), so server state and sessions do not carry over between
     * tests; the three manager fields below are singletons shared by all tests.
     */
    private ExampleSetup setup;
    private final NXPGameCenterManager gc = NXPGameCenterManager.getInstance();
    private final NXPSNSManager sns = NXPSNSManager.getInstance();
    private final NXPTwitchPrimeManager twitch = NXPTwitchPrimeManager.getInstance();

    @Before
    public void start() throws Exception {
        setup = ExampleSetup.start();
    }

    @After
    public void stop() {
        // JUnit runs @After even when the test failed, so the server is always closed before the
        // next test starts its own.
        setup.close();
    }

    @Test
    public void signedInPlayerKeepsStepsAndBestScore() {
        // The game-center sign-in must come first: without it the same manager answers
        // GOOGLE_NOT_CONNECTED, as playGamesRefusesCallsWithoutTheSignIn shows.
        NXToyResult login = setup.await(done -> setup.account().loginWithType(setup.game, NPAccount.LoginTypeGameCenter, done::accept));
        assertEquals(0, login.errorCode);
        setup.await(done -> gc.incrementAchievementImmediate(setup.game, "win.steps", 30, done::accept));
        // An immediate increment of 30 and then setting steps to 45 must load back as 45, not 75.
        // setStepsAchievement takes no callback, so the test relies on it having taken effect by
        // the time the following load answers.
        gc.setStepsAchievement(setup.game, "win.steps", 45);
        NXToyResult achievements = setup.await(done -> gc.loadAchievementData(setup.game, true, done::accept));
        assertTrue(NXJsonUtil.toJsonString(achievements).contains("\"currentSteps\":45"));
        // 900 is submitted first and 400 later, yet the loaded player score is 900, so a lower
        // later submission does not replace the kept best.
        gc.submitScore(setup.game, "board", 900);
        setup.await(done -> gc.submitScoreImmediate(setup.game, "board", 400, done::accept));
        NXToyResult score = setup.await(done -> gc.loadCurrentPlayerLeaderboardScore(setup.game, "board", 2, 0, done::accept));
        assertTrue(NXJsonUtil.toJsonString(score).contains("\"rawScore\":900"));
    }

    @Test
    public void playGamesRefusesCallsWithoutTheSignIn() {
        NXToyResult refused = setup.await(done -> gc.submitScoreImmediate(setup.game, "board", 900, done::accept));
        // Nothing signed in during this test, so the call is refused at once with
        // GOOGLE_NOT_CONNECTED.
        assertEquals(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), refused.errorCode);
    }

    @Test
    public void amazonIsLinkedToTheGuestAndUnlinked() {
        setup.await(done -> setup.account().loginWithType(setup.game, NPAccount.LoginTypeGuest, done::accept));
        // A guest session is enough to link the SnsTypeAmazon type.
        NXToyResult connected = setup.await(done -> sns.connectToNpsn(setup.game, NPAccount.SnsTypeAmazon, done::accept));
        assertEquals(0, connected.errorCode);
        NXToyResult status = setup.await(done -> sns.queryAllConnectionStatus(setup.game, done::accept));
        // The status is matched as JSON text, so field order and values must match exactly;
        // isConnect reads 1 here and 0 after the disconnect below.
        assertTrue(NXJsonUtil.toJsonString(status).contains("{\"name\":\"amazon\",\"type\":9005,\"isConnect\":1}"));
        setup.await(done -> sns.disconnectFromNpsn(setup.game, NPAccount.SnsTypeAmazon, done::accept));
        status = setup.await(done -> sns.queryAllConnectionStatus(setup.game, done::accept));
        assertTrue(NXJsonUtil.toJsonString(status).contains("{\"name\":\"amazon\",\"type\":9005,\"isConnect\":0}"));
    }

    @Test
    public void withoutASignInNoSnsIsLinked() {
        NXToyResult refused = setup.await(done -> sns.connectToNpsn(setup.game, NPAccount.SnsTypeAmazon, done::accept));
        // With no session at all, the link is refused with TOYSERVER_AUTH_NOT_VALID.
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), refused.errorCode);
    }

    @Test
    public void aShareClosedByTheUserIsAFacebookCancel() {
        shadowOf(setup.game.getApplication()).grantPermissions(Manifest.permission.INTERNET); // as a device grants it at install
        // A one-slot array lets the lambda hand out its result; await is not used because the
        // share only ends once the started activity's result is fed back below.
        NXToyResult[] shared = new NXToyResult[1];
        sns.fbShare(setup.game, "title", "content", "https://example.com/share", null, r -> shared[0] = r);
        // The share starts a Facebook activity for result; its request code and intent are taken
        // from the shadow so the cancel can be routed back to it.
        ShadowActivity.IntentForResult dialog = shadowOf(setup.game).getNextStartedActivityForResult();
        // The cancel intent is built with the Facebook SDK's NativeProtocol, in the same shape the
        // SDK's own activity returns, and goes through the account's onActivityResult, which must
        // route it to the share callback.
        setup.account().onActivityResult(dialog.requestCode, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(dialog.intent, null, new FacebookOperationCanceledException("closed")));
        setup.waitFor(() -> shared[0] != null);
        // A user-closed share arrives as LOGIN_USER_CANCELED, and its share result still carries
        // shareAppNo 1.
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), shared[0].errorCode);
        assertEquals(1, ((NXToyShareResult) shared[0]).result.shareAppNo);
    }

    @Test
    public void anInviteCancelledInTheWebDialogIsAnInviteError() {
        NXToyResult[] invited = new NXToyResult[1];
        // An invite with the Facebook login type opens a WebDialog rather than an activity, so the
        // test cancels the dialog directly.
        sns.invite(setup.game, NXToyLoginType.LoginTypeFaceBook.getValue(), Arrays.asList("1000123", "1000456"), "Come and play", "https://example.com/game", r -> invited[0] = r);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebDialog);
        dialog.cancel();
        setup.waitFor(() -> invited[0] != null);
        // Cancelling the invite dialog gives FACEBOOK_APP_INVITE_ERROR, not the user-cancel code
        // the share above reports.
        assertEquals(NXToyErrorCode.FACEBOOK_APP_INVITE_ERROR.getCode(), invited[0].errorCode);
    }

    @Test
    public void friendsNeedTheFacebookSignIn() {
        NXToyResult friends = setup.await(done -> sns.fbGetFriends(setup.game, 0, done::accept));
        // No Facebook sign-in happened in this test, so the friends call answers
        // FACEBOOK_NOT_CONNECT.
        assertEquals(NXToyErrorCode.FACEBOOK_NOT_CONNECT.getCode(), friends.errorCode);
    }

    @Test
    public void aMemberGetsTheRewardOnce() throws Exception {
        twitchGuest();
        // The member entry uses the user id read from the session, so it must follow twitchGuest's
        // sign-in.
        operator("/sns/twitch/member", NXToySessionManager.getInstance().getSession().getUserId());
        NXPToyTwitchPrimeMembershipResult membership = setup.await(done -> twitch.verifyTwitchPrimeMembership(setup.game, done::accept));
        assertTrue(membership.result.isPrimeMember);
        // The first notice for offer-gold succeeds; the same notice again answers 31204, the code
        // a non-member also gets in noRewardWithoutMembership.
        assertEquals(0, setup.<NXToyResult>await(done -> twitch.notifyTwitchPrimeReward(setup.game, "offer-gold", done::accept)).errorCode);
        assertEquals(31204, setup.<NXToyResult>await(done -> twitch.notifyTwitchPrimeReward(setup.game, "offer-gold", done::accept)).errorCode);
    }

    @Test
    public void noRewardWithoutMembership() throws Exception {
        twitchGuest();
        // No operator member entry was posted, so the verify reports isPrimeMember false.
        NXPToyTwitchPrimeMembershipResult membership = setup.await(done -> twitch.verifyTwitchPrimeMembership(setup.game, done::accept));
        assertFalse(membership.result.isPrimeMember);
        assertEquals(31204, setup.<NXToyResult>await(done -> twitch.notifyTwitchPrimeReward(setup.game, "offer-gold", done::accept)).errorCode);
    }

    @Test
    public void noRewardBeforeTheAmazonSignIn() throws Exception {
        twitchGuest();
        // Unlike the two tests above, membership is not verified first, and the reward call fails
        // with AMAZON_GET_TOKEN_FAILED instead of reaching the 31204 refusal.
        NXToyResult refused = setup.await(done -> twitch.notifyTwitchPrimeReward(setup.game, "offer-gold", done::accept));
        assertEquals(com.callalin.core.requestpostman.constants.NXToyErrorCode.AMAZON_GET_TOKEN_FAILED.getCode(), refused.errorCode);
    }

    /** The operator lists the game's Twitch Prime offer; a guest signs in. */
    private void twitchGuest() throws Exception {
        // The offer is registered as the game id and the offer id joined by a colon, before the
        // guest signs in.
        operator("/sns/twitch/offers", "example-game:offer-gold");
        setup.await(done -> setup.account().loginWithType(setup.game, NPAccount.LoginTypeGuest, done::accept));
    }

    /**
     * Posts body raw as UTF-8 to an operator path of the example server and fails the test unless
     * it answers 200. Reading the response code completes the exchange, so the server state is in
     * place before this method returns.
     */
    private void operator(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(setup.server.url() + path).openConnection();
        // With doOutput set, HttpURLConnection sends the body as a POST request.
        connection.setDoOutput(true);
        // try-with-resources closes the body stream before the response code is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }
}
