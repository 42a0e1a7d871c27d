package kr.co.callalin.npaccount.security.device;

import static org.junit.Assert.assertEquals;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.example.ExampleScreens;
import com.callalin.example.ExampleSetup;
import com.callalin.npaccount.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.npaccount.security.device.result.NXPTrustedDeviceSettingsResult;
import kr.co.callalin.npaccount.security.device.result.NXPTrustedDeviceStatusResult;
import kr.co.callalin.npaccount.security.device.result.model.NXPTrustedDeviceStatus;

/** The trusted device settings screen (NPAccount.showTrustedDeviceSettings): its InSign SSO page, the scheme the page leads to, its answer. */
@RunWith(RobolectricTestRunner.class)
public class TrustedDeviceSettingsTest {
    /**
     * A new setup is made by start before each test and closed by stop after it.
     */
    private ExampleSetup setup;

    @Before
    public void start() throws Exception {
        setup = ExampleSetup.start();
    }

    @After
    public void stop() {
        setup.close();
    }

    /** What the page answers to a request (a form posted where one is given). */
    private static String page(String url, String form) throws Exception {
        // A non-null form turns on output, so the raw form bytes are sent in a POST. Otherwise the
        // request is a GET. The whole body is returned, decoded with the platform default charset.
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        if (form != null) {
            page.setDoOutput(true);
            page.getOutputStream().write(form.getBytes());
        }
        return new String(page.getInputStream().readAllBytes());
    }

    private void follow(String url) {
        // The WebView is taken as the first child of the container the screen shows.
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) setup.shown(R.id.webViewContainer)).getChildAt(0);
        // The return value is ignored; only the client's handling of the URL matters.
        web.getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void theDeviceRegisteredOnTheScreenIsTrusted() throws Exception {
        setup.await(done -> setup.account().loginWithType(setup.game, NXToyLoginType.LoginTypeKakao.getValue(), done::accept));
        NXPTrustedDeviceSettingsResult[] answer = new NXPTrustedDeviceSettingsResult[1];
        setup.account().showTrustedDeviceSettings(setup.game, r -> answer[0] = r);
        setup.waitFor(() -> setup.shown(R.id.webViewContainer) != null);
        // The body of the page the screen shows is itself the URL of the registration page.
        String registration = page((String) ExampleScreens.showing(setup.game).get("url"), null); // the SSO leads to the registration page
        // Posting "register" returns the next URL, which is followed in the WebView.
        follow(page(registration, "register"));
        follow("safetydevice://close");
        setup.waitFor(() -> answer[0] != null);

        assertEquals(NXPTrustedDeviceStatus.REGISTERED, answer[0].result.status);
        // The status asked for afterwards must agree with the answer the screen gave.
        NXPTrustedDeviceStatusResult status = setup.await(done -> setup.account().getTrustedDeviceStatus(done::accept));
        assertEquals(NXPTrustedDeviceStatus.REGISTERED, status.result.status);
    }

    @Test
    public void theScreenOpenedAgainFromTheAnswerClosesToo() {
        setup.await(done -> setup.account().loginWithType(setup.game, NXToyLoginType.LoginTypeKakao.getValue(), done::accept));
        java.util.List<NXPTrustedDeviceSettingsResult> answers = new java.util.ArrayList<>();
        setup.account().showTrustedDeviceSettings(setup.game, r -> {
            answers.add(r);
            // Opening the screen again from inside the first answer must also produce a second
            // screen and a second answer.
            setup.account().showTrustedDeviceSettings(setup.game, answers::add); // the status is cached now
        });
        setup.waitFor(() -> setup.shown(R.id.webViewContainer) != null);
        android.view.View first = setup.shown(R.id.webViewContainer);
        follow("safetydevice://close");
        // Waits for a container that is not the first one, which shows the screen was opened
        // again.
        setup.waitFor(() -> setup.shown(R.id.webViewContainer) != null && setup.shown(R.id.webViewContainer) != first);
        follow("safetydevice://close");
        setup.waitFor(() -> answers.size() == 2);

        assertEquals(2, answers.size());
        // Nothing was registered, so the second answer reports that no device is registered.
        assertEquals(NXPTrustedDeviceStatus.NOT_REGISTERED_ANY_DEVICE, answers.get(1).result.status);
    }

    @Test
    public void aGuestGetsNoScreenButAnAlert() {
        // Logging in with type 9999 makes the request show an alert instead of the WebView.
        setup.await(done -> setup.account().loginWithType(setup.game, 9999, done::accept));
        NXPTrustedDeviceSettingsResult[] answer = new NXPTrustedDeviceSettingsResult[1];
        setup.account().showTrustedDeviceSettings(setup.game, r -> answer[0] = r);
        setup.waitFor(() -> setup.shown(R.id.alert_btn_positive) != null);
        setup.shown(R.id.alert_btn_positive).performClick();
        setup.waitFor(() -> answer[0] != null);
        // After the positive button is clicked, the callback answers with error code 9302.
        assertEquals(9302, answer[0].errorCode);
    }
}
