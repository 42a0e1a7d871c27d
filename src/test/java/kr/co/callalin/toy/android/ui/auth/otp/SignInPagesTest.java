/*
 * Covers two sign-ins that finish in a web page the SDK shows. Each test first changes the
 * server's stored settings and calls initialize again so the SDK picks them up. It then starts the
 * sign-in, reads the shown page's URL and posts a form to it directly with post(). The redirect
 * the server answers is handed to the web view's client as if the page had navigated there. The
 * OTP test checks that a wrong code is refused and that the login callback fires only after the
 * redirect; the sign-up test checks that the flow moves on to the code verification screen.
 */
package kr.co.callalin.toy.android.ui.auth.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.example.ExampleSetup;
import com.callalin.npaccount.R;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sign-ins through a web page the service turns on (its settings change, the game initialises
 * again): OTP (Japan membership, the Google Authenticator provider) and InSign's simple sign-up.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInPagesTest {
    private ExampleSetup setup;

    @Before
    public void start() throws Exception {
        setup = ExampleSetup.start();
    }

    @After
    public void stop() {
        setup.close();
    }

    /**
     * Sends form as a POST body encoded in the platform default charset; the caller reads the
     * response code or body, which completes the request.
     */
    private static java.net.HttpURLConnection post(String url, String form) throws Exception {
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        page.setDoOutput(true);
        page.getOutputStream().write(form.getBytes());
        return page;
    }

    @Test
    public void otpSignInWaitsForTheAuthenticatorsCode() throws Exception {
        String key = "12345678901234567890";
        setup.server.state.put("0.service", JsonParser.parseString("{useGbNpsn:1,useGbJppc:1,useRegionLock:1}"));
        // The OTP entries are keyed by the same user id the Line login result below carries, and
        // hold that user's secret key.
        setup.server.state.put("A.otp.A.account.9003:line-otp-user", 1);
        setup.server.state.put("A.otpKey.A.account.9003:line-otp-user", key);
        setup.await(done -> setup.account().initialize(setup.game, done::accept)); // the service's new settings: Japan membership
        NXToyResult[] answer = new NXToyResult[1];
        // The login is started without await because it stays open until the OTP page redirects;
        // its result is captured in answer[0].
        setup.account().loginWithType(setup.game, NXToyLoginType.LoginTypeLine.getValue(), r -> answer[0] = r);
        // Feeding back the Line sign-in's activity result with a user id and token moves the flow
        // on to the OTP page.
        setup.account().onActivityResult(94000, android.app.Activity.RESULT_OK, new android.content.Intent()
                .putExtra(com.linecorp.linesdk.auth.LineLoginApi.EXTRA_USER_ID, "line-otp-user").putExtra(com.linecorp.linesdk.auth.LineLoginApi.EXTRA_ACCESS_TOKEN, "t"));
        setup.waitFor(() -> com.callalin.example.ExampleScreens.showing(setup.game).get("url") != null);
        String page = (String) com.callalin.example.ExampleScreens.showing(setup.game).get("url");

        // A wrong code is refused with HTTP 400.
        assertEquals(400, post(page, "code=000000").getResponseCode());
        // The right code is computed from the same key and the current time, so the server's check
        // passes; the body read back is the redirect URL.
        String redirect = new String(post(page, "code=" + standin.authenticator.Authenticator.code(key.getBytes(), System.currentTimeMillis())).getInputStream().readAllBytes());
        assertEquals("no sign-in before the right code", null, answer[0]);
        // The OTP page's WebView is the first child of the webViewContainer in the top dialog.
        android.view.ViewGroup container = com.callalin.example.ExampleScreens.top(setup.game).getDialog().findViewById(R.id.webViewContainer);
        android.webkit.WebView web = (android.webkit.WebView) container.getChildAt(0);
        // Handing the redirect to shouldOverrideUrlLoading plays the page navigating there, and
        // this is what completes the sign-in.
        web.getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        setup.waitFor(() -> answer[0] != null);
        assertEquals(0, answer[0].errorCode);
    }

    @Test
    public void inSignSignsInWithTheAccountItsPageMade() throws Exception {
        setup.server.state.put("0.insign", JsonParser.parseString("{useSimpleSignup:1}"));
        setup.await(done -> setup.account().initialize(setup.game, done::accept)); // the service's new settings: simple sign-up
        com.callalin.core.preference.NXToyCommonPreferenceController.getInstance().setUUID2("device-uuid2"); // the test device has no Android ID here
        // The provider callback is ignored; the test follows the screens instead.
        setup.account().loginWithProvider(NXToyLoginType.LoginTypeNXArena.getValue(), (code, text, bundle) -> { });
        setup.waitFor(() -> setup.shown(R.id.nexon_arena_login_create_account_button) != null);
        setup.shown(R.id.nexon_arena_login_create_account_button).performClick();
        setup.waitFor(() -> setup.shown(R.id.webViewContainer) != null);
        String page = (String) com.callalin.example.ExampleScreens.showing(setup.game).get("url");
        // The sign-up page URL carries type=ingame-mobile and a gid parameter.
        assertTrue(page, page.contains("/signup?type=ingame-mobile&gid="));

        // Posting e-mail and password makes the page answer with the redirect that hands them back
        // to the SDK.
        String redirect = new String(post(page, "email=new@example.com&password=password1").getInputStream().readAllBytes());
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) setup.shown(R.id.webViewContainer)).getChildAt(0);
        web.getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        // the SDK signed in with the page's e-mail and password: a new Arena account's first sign-in asks the mailed code
        setup.waitFor(() -> setup.shown(R.id.nexon_arena_verify_code_verify) != null);
    }
}
