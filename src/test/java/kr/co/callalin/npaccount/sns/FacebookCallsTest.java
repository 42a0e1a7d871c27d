package kr.co.callalin.npaccount.sns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.example.ExampleSetup;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import kr.co.callalin.npaccount.auth.result.NXToyShareResult;

/** NXPSNSManager's Facebook calls on the served Facebook SDK. */
@RunWith(RobolectricTestRunner.class)
public class FacebookCallsTest {
    private ExampleSetup setup;
    private final NXPSNSManager sns = NXPSNSManager.getInstance();

    @Before
    public void start() throws Exception {
        setup = ExampleSetup.start();
    }

    @After
    public void stop() {
        setup.close();
    }

    @Test
    public void aShareClosedByTheUserIsAFacebookCancel() {
        shadowOf(setup.game.getApplication()).grantPermissions(Manifest.permission.INTERNET); // as a device grants it at install
        NXToyResult[] shared = new NXToyResult[1];
        sns.fbShare(setup.game, "title", "content", "https://example.com/share", null, r -> shared[0] = r);
        ShadowActivity.IntentForResult dialog = shadowOf(setup.game).getNextStartedActivityForResult();
        setup.account().onActivityResult(dialog.requestCode, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(dialog.intent, null, new FacebookOperationCanceledException("closed")));
        setup.waitFor(() -> shared[0] != null);
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), shared[0].errorCode);
        assertEquals(1, ((NXToyShareResult) shared[0]).result.shareAppNo);
    }

    @Test
    public void friendsNeedTheFacebookSignIn() {
        NXToyResult friends = setup.await(done -> sns.fbGetFriends(setup.game, 0, done::accept));
        assertEquals(NXToyErrorCode.FACEBOOK_NOT_CONNECT.getCode(), friends.errorCode);
    }
}
