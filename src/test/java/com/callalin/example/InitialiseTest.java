package com.callalin.example;

import static org.junit.Assert.assertEquals;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.auth.NXPUpdatedUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.npaccount.auth.result.NXPToyInitialInfoResult;

/** Initialise through NPAccount as the example does, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class InitialiseTest {
    @Test
    public void initialiseReadsTheServiceAndAsksForASignInUntilThereIsOne() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NXPToyInitialInfoResult first = (NXPToyInitialInfoResult) setup.game.initResult;
            assertEquals(NXToyRequestTag.EnterToy.getValue(), first.requestTag);
            // With no user in the session yet, initialise answers with the not-valid auth code
            // rather than success.
            assertEquals("no one signed in yet", NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), first.errorCode);
            NXToyCommonPreferenceController preferences = NXToyCommonPreferenceController.getInstance();
            assertEquals("Example Game 1234", preferences.getServiceTitle());
            assertEquals(setup.server.url(), preferences.getEveDomain());

            // The second call differs from the first only by this session user (an id, a token and
            // the guest login type), so its success follows from the user being set.
            NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder().setUserId("1001")
                    .setNpToken("token-a").setLoginType(NXToyLoginType.LoginTypeGuest.getValue()).build());
            // await hands initialize a listener that stores the answer, then runs the looper until
            // that answer is no longer null.
            NXPToyInitialInfoResult signedIn = setup.await(done -> setup.account().initialize(setup.game, done::accept));
            assertEquals(NXToyErrorCode.SUCCESS.getCode(), signedIn.errorCode);
        }
    }
}
