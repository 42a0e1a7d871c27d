package kr.co.callalin.mdev.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.example.ExampleSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.npaccount.NPAccount;

/**
 * A reset of the application drops the session that a sign-in made.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPDisposalUtilJobTest {

    @Test
    public void aResetForgetsTheSignedInUserAndStartsAgain() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NPAccount account = setup.account();
            assertEquals(0, setup.<NXToyResult>await(done -> account.loginWithType(setup.game, NPAccount.LoginTypeGuest, done::accept)).errorCode);
            // Initializing again after a sign-in keeps the session, so the reset below is what
            // clears it.
            assertEquals("the session is kept", 0, setup.<NXToyResult>await(done -> account.initialize(setup.game, done::accept)).errorCode);

            assertTrue(NXPDisposalUtil.resetApplication());
            // A fresh instance after the reset finds no session, so initialize answers
            // TOYSERVER_AUTH_NOT_VALID.
            NXToyResult after = setup.await(done -> NPAccount.getInstance(setup.game).initialize(setup.game, done::accept));
            assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), after.errorCode);
        }
    }
}
