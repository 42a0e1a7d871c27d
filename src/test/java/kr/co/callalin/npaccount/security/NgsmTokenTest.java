/*
 * Gives each test a fresh ExampleSetup, opened in @Before and closed in @After. ngsm() applies an
 * NGSM option and initialises the account again; token() asks the NXPNgsm singleton for a token
 * and awaits the result. With NGSM enabled, a request before sign-in is refused as not
 * authenticated. After signing in with login type 9999, the token's prefix names the session's
 * user id. With NGSM disabled, a signed-in request gets NGSM_NOT_ENABLED.
 */
package kr.co.callalin.npaccount.security;

import static org.junit.Assert.assertEquals;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.example.ExampleSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.npaccount.security.ngsm.result.NXPGetNgsmTokenResult;
import kr.co.callalin.npaccount.setting.NPOptions;

/** The NGSM token for the game's server (NXPNgsm.getNgsmToken) on the native stand-in: made for the user the sign-in's run verified. */
@RunWith(RobolectricTestRunner.class)
public class NgsmTokenTest {
    private ExampleSetup setup;

    @Before
    public void start() throws Exception {
        setup = ExampleSetup.start();
    }

    @After
    public void stop() {
        setup.close();
    }

    private NXPGetNgsmTokenResult token() {
        return setup.await(done -> NXPNgsm.getInstance().getNgsmToken(done::accept));
    }

    private void ngsm(int option) {
        // initialize is awaited after setOptions, so the account starts up with the NGSM option
        // already in place before any token is asked for.
        setup.account().setOptions(new NPOptions(null, -1, option));
        setup.await(done -> setup.account().initialize(setup.game, done::accept));
    }

    @Test
    public void theSignedInUserGetsATokenOfItsOwn() {
        ngsm(NPOptions.NgsmOption.Enabled);
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), token().errorCode); // not signed in yet
        setup.await(done -> setup.account().loginWithType(setup.game, 9999, done::accept));
        // The expected token prefix comes from the user id of the session that this sign-in
        // created.
        String npsn = com.callalin.core.session.NXToySessionManager.getInstance().getSession().getUserId();
        NXPGetNgsmTokenResult token = token();
        assertEquals(0, token.errorCode);
        // Cuts the last two dot-separated parts off the token. For "ngsm.123.a.b", the outer
        // lastIndexOf finds the dot before "b" and the inner search, starting one place earlier,
        // finds the dot before "a", which leaves "ngsm.123" to compare with "ngsm." + npsn.
        assertEquals("ngsm." + npsn, token.result.ngsmToken.substring(0, token.result.ngsmToken.lastIndexOf('.', token.result.ngsmToken.lastIndexOf('.') - 1)));
    }

    @Test
    public void noTokenWhileTheGuardIsOff() {
        ngsm(NPOptions.NgsmOption.Disabled);
        setup.await(done -> setup.account().loginWithType(setup.game, 9999, done::accept));
        // The refusal comes from the option alone, since the user is signed in here.
        assertEquals(NXToyErrorCode.NGSM_NOT_ENABLED.getCode(), token().errorCode);
    }
}
