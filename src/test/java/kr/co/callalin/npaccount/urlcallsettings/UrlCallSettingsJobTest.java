package kr.co.callalin.npaccount.urlcallsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.example.ExampleSetup;
import com.callalin.platform.auth.NXPUpdatedUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXPGetUrlCallSettingsResult;

@RunWith(RobolectricTestRunner.class)
public class UrlCallSettingsJobTest {

    @Test
    public void placementsAreFetchedCheckedAndOpenedByTheirLinkType() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NPAccount account = setup.account();
            NXToySessionManager.getInstance().onUpdateUser(null);
            NXPGetUrlCallSettingsResult signedOut = setup.await(done -> account.getPLCCInfo(setup.game, Collections.singletonList("web1"), done::accept));
            assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), signedOut.errorCode);

            NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder()
                    .setUserId("8001").setNpToken("token-8001").setLoginType(NXToyLoginType.LoginTypeGuest.getValue()).build());
            NXPGetUrlCallSettingsResult blank = setup.await(done -> account.getPLCCInfo(setup.game, Arrays.asList("web1", " "), done::accept));
            assertEquals(NXToyErrorCode.URL_CALL_SETTINGS_INVALID_PARAMETER.getCode(), blank.errorCode);
            NXToyResult notFetched = setup.await(done -> account.showPLCC(setup.game, "web1", done::accept));
            assertEquals(NXToyErrorCode.URL_CALL_SETTINGS_EMPTY_DATA.getCode(), notFetched.errorCode);

            NXPGetUrlCallSettingsResult fetched = setup.await(done -> account.getPLCCInfo(setup.game, Arrays.asList("web1", "browser1", "other1", "nourl1", "none1"), done::accept));
            assertEquals(0, fetched.errorCode);
            assertEquals(4, fetched.result.urlCallSettings.size());

            assertEquals(NXToyErrorCode.URL_CALL_SETTINGS_EMPTY_DATA.getCode(), ((NXToyResult) setup.await(done -> account.showPLCC(setup.game, "none1", done::accept))).errorCode);
            assertEquals(NXToyErrorCode.URL_CALL_SETTINGS_INVALID_PARAMETER.getCode(), ((NXToyResult) setup.await(done -> account.showPLCC(setup.game, "nourl1", done::accept))).errorCode);
            assertEquals(NXToyErrorCode.URL_CALL_SETTINGS_INVALID_LINK_TYPE.getCode(), ((NXToyResult) setup.await(done -> account.showPLCC(setup.game, "other1", done::accept))).errorCode);
            // no browser is installed on this host
            assertEquals(NXToyErrorCode.URL_CALL_SETTINGS_BROWSER_NOT_FOUND.getCode(), ((NXToyResult) setup.await(done -> account.showPLCC(setup.game, "browser1", done::accept))).errorCode);

            account.showPLCC(setup.game, "web1", null);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull("the web view placement opens the in-app web", setup.game.getFragmentManager().findFragmentByTag("NXPWebDialog"));
        }
    }
}
