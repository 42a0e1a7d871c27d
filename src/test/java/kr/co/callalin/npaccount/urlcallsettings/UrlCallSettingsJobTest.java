/*
 * Checks PLCC placements through NPAccount: getPLCCInfo fetches settings for a list of placement
 * ids and needs a session, and showPLCC opens only placements fetched earlier. showPLCC picks the
 * way to open each placement by its link type: the in-app NXPWebDialog, the device browser, or a
 * Custom Tab. Each case it cannot handle answers its own error code. The first test runs with no
 * browser on the device. The second installs a browser package through Robolectric's package
 * manager shadow, so the browser and Custom Tab paths can succeed.
 */
package kr.co.callalin.npaccount.urlcallsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXPGetUrlCallSettingsResult;

@RunWith(RobolectricTestRunner.class)
public class UrlCallSettingsJobTest {

    @Test
    public void placementsAreFetchedCheckedAndOpenedByTheirLinkType() throws Exception {
        // Each test starts and closes its own setup with try-with-resources, so sessions and
        // fetched placements do not cross tests.
        try (ExampleSetup setup = ExampleSetup.start()) {
            NPAccount account = setup.account();
            // Clearing the session user makes the first fetch run signed out, which answers
            // TOYSERVER_AUTH_NOT_VALID.
            NXToySessionManager.getInstance().onUpdateUser(null);
            NXPGetUrlCallSettingsResult signedOut = setup.await(done -> account.getPLCCInfo(setup.game, Collections.singletonList("web1"), done::accept));
            assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), signedOut.errorCode);

            // The guest user is set straight into the session manager instead of signing in
            // through the server.
            NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder()
                    .setUserId("8001").setNpToken("token-8001").setLoginType(NXToyLoginType.LoginTypeGuest.getValue()).build());
            // A single blank id spoils the whole request: INVALID_PARAMETER comes back even though
            // web1 sits in the same list.
            NXPGetUrlCallSettingsResult blank = setup.await(done -> account.getPLCCInfo(setup.game, Arrays.asList("web1", " "), done::accept));
            assertEquals(NXToyErrorCode.URL_CALL_SETTINGS_INVALID_PARAMETER.getCode(), blank.errorCode);
            // No fetch has succeeded yet, so even web1 is unknown to showPLCC and answers
            // EMPTY_DATA.
            NXToyResult notFetched = setup.await(done -> account.showPLCC(setup.game, "web1", done::accept));
            assertEquals(NXToyErrorCode.URL_CALL_SETTINGS_EMPTY_DATA.getCode(), notFetched.errorCode);

            // Five ids are asked and four settings come back; none1 is the one missing, which is
            // why showing it below gives EMPTY_DATA like an unfetched id.
            NXPGetUrlCallSettingsResult fetched = setup.await(done -> account.getPLCCInfo(setup.game, Arrays.asList("web1", "browser1", "other1", "nourl1", "none1"), done::accept));
            assertEquals(0, fetched.errorCode);
            assertEquals(4, fetched.result.urlCallSettings.size());

            assertEquals(NXToyErrorCode.URL_CALL_SETTINGS_EMPTY_DATA.getCode(), ((NXToyResult) setup.await(done -> account.showPLCC(setup.game, "none1", done::accept))).errorCode);
            // nourl1 and other1 are both in the fetched list, yet they answer different errors:
            // nourl1 gives INVALID_PARAMETER and other1 gives INVALID_LINK_TYPE, so the checks run
            // per placement after the lookup.
            assertEquals(NXToyErrorCode.URL_CALL_SETTINGS_INVALID_PARAMETER.getCode(), ((NXToyResult) setup.await(done -> account.showPLCC(setup.game, "nourl1", done::accept))).errorCode);
            assertEquals(NXToyErrorCode.URL_CALL_SETTINGS_INVALID_LINK_TYPE.getCode(), ((NXToyResult) setup.await(done -> account.showPLCC(setup.game, "other1", done::accept))).errorCode);
            // no browser is installed on this host
            assertEquals(NXToyErrorCode.URL_CALL_SETTINGS_BROWSER_NOT_FOUND.getCode(), ((NXToyResult) setup.await(done -> account.showPLCC(setup.game, "browser1", done::accept))).errorCode);

            // With a null callback nothing is reported back; idling the main looper runs the
            // pending fragment transaction so the NXPWebDialog tag can be found.
            account.showPLCC(setup.game, "web1", null);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull("the web view placement opens the in-app web", setup.game.getFragmentManager().findFragmentByTag("NXPWebDialog"));
        }
    }

    @Test
    public void withABrowserBrowserPlacementsOpenInItAndCustomOnesInACustomTab() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NPAccount account = setup.account();
            NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder()
                    .setUserId("8002").setNpToken("token-8002").setLoginType(NXToyLoginType.LoginTypeGuest.getValue()).build());
            // The fetch result is not checked; the call only has to succeed so that showPLCC finds
            // both placements.
            setup.<NXPGetUrlCallSettingsResult>await(done -> account.getPLCCInfo(setup.game, Arrays.asList("browser1", "custom1"), done::accept));
            // Before any browser package exists, the custom placement answers
            // CUSTOM_TAB_NOT_SUPPORTED.
            assertEquals("no browser, no custom tab", NXToyErrorCode.URL_CALL_SETTINGS_CUSTOM_TAB_NOT_SUPPORTED.getCode(),
                    ((NXToyResult) setup.await(done -> account.showPLCC(setup.game, "custom1", done::accept))).errorCode);

            // the device's browser: views http and https pages, offers the Custom Tabs service
            org.robolectric.shadows.ShadowPackageManager packages = shadowOf(setup.game.getPackageManager());
            android.content.pm.PackageInfo browser = new android.content.pm.PackageInfo();
            browser.packageName = "standin.browser";
            browser.applicationInfo = new android.content.pm.ApplicationInfo();
            browser.applicationInfo.packageName = browser.packageName;
            packages.installPackage(browser);
            android.content.ComponentName page = new android.content.ComponentName(browser.packageName, "standin.browser.Page");
            android.content.IntentFilter view = new android.content.IntentFilter(android.content.Intent.ACTION_VIEW);
            view.addCategory(android.content.Intent.CATEGORY_BROWSABLE);
            view.addDataScheme("http");
            view.addDataScheme("https");
            // The activity needs both its registration and the VIEW/BROWSABLE filter on http and
            // https, so a page intent resolves to this package.
            packages.addActivityIfNotPresent(page);
            packages.addIntentFilterForActivity(page, view);
            android.content.ComponentName tabs = new android.content.ComponentName(browser.packageName, "standin.browser.CustomTabs");
            packages.addServiceIfNotPresent(tabs);
            // The service filter with the Custom Tabs action is what lets the custom placement
            // find a provider; the tab intent below is then aimed at this package.
            packages.addIntentFilterForService(tabs, new android.content.IntentFilter("android.support.customtabs.action.CustomTabsService"));

            // browser1 now answers 0 at once, and the started intent carries the server's web page
            // for that placement as its data.
            assertEquals(0, ((NXToyResult) setup.await(done -> account.showPLCC(setup.game, "browser1", done::accept))).errorCode);
            android.content.Intent opened = shadowOf(setup.game).getNextStartedActivity();
            assertEquals(setup.server.url() + "/web?page=browser1", opened.getDataString());

            AtomicReference<NXToyResult> custom = new AtomicReference<>();
            // The Custom Tab is started for result, so the callback stays unset until that result
            // comes back.
            account.showPLCC(setup.game, "custom1", custom::set);
            org.robolectric.shadows.ShadowActivity.IntentForResult tab = shadowOf(setup.game).getNextStartedActivityForResult();
            assertEquals("standin.browser", tab.intent.getPackage());
            assertEquals(setup.server.url() + "/web?page=custom1", tab.intent.getDataString());
            assertNull("answers once the tab is closed", custom.get());
            // A RESULT_CANCELED result, as a closed tab returns, still completes the call with
            // error code 0.
            shadowOf(setup.game).receiveResult(tab.intent, android.app.Activity.RESULT_CANCELED, null);
            setup.waitFor(() -> custom.get() != null);
            assertEquals(0, custom.get().errorCode);
        }
    }
}
