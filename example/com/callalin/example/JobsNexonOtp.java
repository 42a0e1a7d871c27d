/*
 * Runs a LINE sign-in against the server named in the intent, with Nexon OTP switched on by
 * operator HTTP calls made first from the worker. Initialization and login then start on the main
 * thread, and the login listener ends the job. Unless the input is none, the worker plays the user
 * on the OTP page: it posts to the page's own URL with the headers the web view loaded it with,
 * then hand passes a successful answer back to the web view's client so the sign-in goes on.
 */
package com.callalin.example;

import android.webkit.WebView;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.npaccount.R;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.services.NXPService;

/**
 * A sign-in in KRPC with the Nexon OTP (NXPNexonPlayOtpProvider, the step the provider
 * manager adds to a provider's sign-in there).
 */
final class JobsNexonOtp {
    private JobsNexonOtp() {
    }

    /**
     * The operator turns KRPC with Nexon OTP on for the service and, but for input none, OTP on for
     * the user's LINE account (with a mobile device registered before, but for input register);
     * the game starts again and signs in with LINE. On the OTP security page the user: register,
     * registers this device, then the page is done; success, types the code of the Nexon Play app;
     * failure, types a wrong code until the page gives up; close, closes the page. With none the
     * account's security state needs no step and the sign-in goes straight on.
     */
    static void nexonOtp(ExampleGame game, NPAccount account, String input) {
        // A blank input means "success"; that word, and any other word not matched below, runs the
        // default branch of the switch.
        String step = input.trim().isEmpty() ? "success" : input.trim();
        String server = game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER);
        String user = "krpc-otp-user";
        String key = "12345678901234567890"; // the key of the user's Nexon Play app
        ExampleUserProviders.user(game, u -> {
            game.print("operator", ExampleUserProviders.http(server + "/A/service", "{\"useGbNpsn\":1,\"useGbKrpc\":1,\"useRegionLock\":1,\"useNexonOTP\":1}"));
            // Only "register" leaves out device=1, so that user starts without a registered device
            // and the page asks to register one.
            if (!"none".equals(step)) {
                game.print("operator", ExampleUserProviders.http(server + "/A/nexonotp", "loginType=" + NXToyLoginType.LoginTypeLine.getValue()
                        + "&id=" + user + "&key=" + key + ("register".equals(step) ? "" : "&device=1")));
            }
            // Login starts from the init listener so it always follows initialization; its
            // listener calls game.done, and lineAnswers is started right after the login.
            u.onMain(() -> { account.initialize(game, init -> { game.print("init", init);
                game.print("environment", NXPService.getInstance().getAuthenticationEnvironment() + ", useNexonOTP " + NXPService.getInstance().useNexonOTP());
                account.loginWithType(game, NXToyLoginType.LoginTypeLine.getValue(), result -> game.done("nexonOtp", result));
                ExampleUserAccount.lineAnswers(game, user); }); return null; });
            // With none no page is expected, so the worker ends here and completion comes only
            // from the login listener.
            if ("none".equals(step)) {
                return;
            }
            // Waiting for webViewContainer blocks the worker until the OTP page is shown.
            u.await(R.id.webViewContainer);
            WebView web = u.onMain(() -> ExampleUserAccount.web(ExampleScreens.top(game).getDialog().getWindow().getDecorView()));
            String url = u.onMain(web::getUrl);
            // The headers are read reflectively through the web view's shadow, via
            // getLastAdditionalHttpHeaders, so every HTTP post below carries what the page was
            // loaded with.
            @SuppressWarnings("unchecked")
            Map<String, String> headers = u.onMain(() -> (Map<String, String>) ExampleUserProviders.shadow(web, WebView.class).getClass()
                    .getMethod("getLastAdditionalHttpHeaders").invoke(ExampleUserProviders.shadow(web, WebView.class)));
            game.print("OTP security page", url);
            game.print("the page shows", ExampleUserProviders.http(url, headers, null));
            String answer;
            switch (step) {
                case "close":
                    game.print("user", "closes the page");
                    u.onMain(() -> { ExampleScreens.close(game); return null; });
                    // Close returns before hand, so the web view is never led on and the sign-in
                    // ends through the page's closing.
                    return;
                case "register":
                    answer = ExampleUserProviders.http(url, headers, "action=register");
                    game.print("user registers this device, the page answers", answer);
                    hand(u, web, answer);
                    // The loop polls "action=done" every 100 ms for up to 20 seconds until an
                    // answer starts with "200 ". After the deadline the last answer is used as it
                    // is, and hand ignores it unless it is a 200.
                    long end = System.currentTimeMillis() + 20_000;
                    do { // the page is done once the app has registered the device
                        Thread.sleep(100);
                        answer = ExampleUserProviders.http(url, headers, "action=done");
                    } while (!answer.startsWith("200 ") && System.currentTimeMillis() < end);
                    game.print("user presses done, the page answers", answer);
                    break;
                case "failure":
                    do {
                        answer = ExampleUserProviders.http(url, headers, "code=000000");
                        game.print("user types 000000, the page answers", answer);
                    } while (answer.startsWith("400 "));
                    break;
                default:
                    // The code comes from the same key given to the operator call and the current
                    // time, so it matches what the server expects for this user.
                    String code = standin.authenticator.Authenticator.code(key.getBytes(StandardCharsets.UTF_8), System.currentTimeMillis());
                    answer = ExampleUserProviders.http(url, headers, "code=" + code);
                    game.print("user types " + code + ", the page answers", answer);
            }
            // Every branch except close reaches this point with its last page answer.
            hand(u, web, answer);
        });
    }

    /** The page's answer leads the web view on (to the provider's scheme). */
    private static void hand(ExampleUserProviders.User u, WebView web, String answer) throws Exception {
        // Only a "200 " answer moves the web view. substring(4) drops those four characters, and
        // the rest of the answer is treated as the URL the client would load.
        if (answer.startsWith("200 ")) {
            u.onMain(() -> web.getWebViewClient().shouldOverrideUrlLoading(web, answer.substring(4)));
        }
    }
}
