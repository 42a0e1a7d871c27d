/*
 * Runs the per-provider sign-in jobs and holds the machinery the user scripts share. user() starts
 * a daemon thread with a User, whose onMain posts each step to the main looper and blocks until it
 * returns, while await polls for views every 50 ms. What an outside app or the device would do
 * (LINE, Google, Facebook, AppAuth's activities) is built here and handed back to the game as its
 * activity result. Web pages are answered by posting their forms with http, then passing the URL
 * they lead to to the dialog's WebViewClient. Robolectric is reached only by reflection, through
 * shadow, activity and call.
 */
package com.callalin.example;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.callalin.npaccount.R;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXRightClickableEditTextView;
import kr.co.callalin.npaccount.NPAccount;

/**
 * The sign-in provider jobs in the example: what a provider's sign-in answered, as printable data, and the
 * user's part on the e-mail sign-in screens (typing the address and password given as input).
 */
final class ExampleUserProviders {
    /**
     * Only static members live here, so no instance is ever made.
     */
    private ExampleUserProviders() { }

    /** A provider's answer: code, text and the bundle's entries. */
    static Map<String, Object> answer(int code, String text, Bundle bundle) {
        // The LinkedHashMap keeps insertion order, so errorCode and errorText print first, then
        // the bundle's entries. Values become strings, so a null entry prints as "null".
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errorCode", code);
        answer.put("errorText", text);
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                answer.put(key, String.valueOf(bundle.get(key)));
            }
        }
        return answer;
    }

    /**
     * Signs in with e-mail as the user would: types the address on the check screen, then the
     * password on the sign-in or sign-up screen that follows. A screen that refuses the input
     * ends the job with its message.
     */
    static void emailLogin(ExampleGame game, NPAccount account, String input, kr.co.callalin.toy.listener.NPListener listener) {
        String[] parts = input.split(",", 2);
        String address = parts[0].trim();
        String password = parts.length > 1 ? parts[1] : "";
        // The callbacks are registered before the sign-in starts, so the first screen's resume is
        // already seen. With recursive false, only fragments of the activity's own manager are
        // watched.
        game.getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                // Fragments without a view are passed over.
                View screen = f.getView();
                if (screen == null) {
                    return;
                }
                // The button a resumed screen holds picks the step, tried in this order:
                // btContinue is the address check, btSignUp a new account's password, btLogin an
                // existing one's.
                if (screen.findViewById(R.id.btContinue) != null) {
                    type(game, screen, R.id.etEmailInput, address, R.id.btContinue);
                } else if (screen.findViewById(R.id.btSignUp) != null) {
                    type(game, screen, R.id.etPasswordInput, password, R.id.btSignUp);
                } else if (screen.findViewById(R.id.btLogin) != null) {
                    type(game, screen, R.id.etPasswordInput, password, R.id.btLogin);
                }
            }
        }, false);
        account.loginWithType(game, NXToyLoginType.LoginTypeEmail.getValue(), listener);
    }

    /**
     * Signs in with Line; the LINE app's part (here: the user signs in as the account given as
     * input, "userId,displayName") comes back to the game as an activity result, which the game
     * hands to NPAccount as usual. 94000 is the request code NXPLine starts the LINE app with.
     */
    static void lineLogin(ExampleGame game, NPAccount account, String input, NPAuthListener listener) {
        String[] parts = input.split(",", 2);
        // The sign-in is started first, so the activity result below finds the SDK waiting for the
        // LINE answer.
        account.loginWithProvider(NXToyLoginType.LoginTypeLine.getValue(), listener);
        // "u1,Mina" gives id "u1" and display name "Mina"; "u1" alone uses "u1" for both. The
        // access token is a fresh random UUID.
        Intent answer = new Intent()
                .putExtra(LineLoginApi.EXTRA_CHANNEL_ID, NXPApplicationConfigManager.getInstance().getLineLoginChannelId())
                .putExtra(LineLoginApi.EXTRA_USER_ID, parts[0].trim())
                .putExtra(LineLoginApi.EXTRA_DISPLAY_NAME, parts.length > 1 ? parts[1].trim() : parts[0].trim())
                .putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, UUID.randomUUID().toString());
        game.onActivityResult(94000, Activity.RESULT_OK, answer);
    }

    /**
     * Signs in with Google as the game does (loginWithType 103: NPGoogleSignIn, then the toy
     * sign-in). Google Play services is the device's Google account answering: the account
     * chooser's pick (input "id,email,name") comes back as the activity result for RC_SIGN_IN,
     * which the game hands to NPAccount as usual. The manifest names no server web client id, so
     * no ID token is asked for and the account carries none.
     */
    static void googleLogin(ExampleGame game, NPAccount account, String input, kr.co.callalin.toy.listener.NPListener listener) {
        String[] in = (input + ",,").split(",");
        account.loginWithType(game, NXToyLoginType.LoginTypeGoogle.getValue(), listener);
        // System.currentTimeMillis() / 1000 + 3600 is one hour after now, in seconds. The first
        // field is passed in two places, and the scope set is empty.
        GoogleSignInAccount picked = GoogleSignInAccount.zaa(in[0].trim(), null, in[1].trim(), in[2].trim(), null, null, null,
                System.currentTimeMillis() / 1000 + 3600, in[0].trim(), new java.util.HashSet<>());
        // The sign-in is already waiting on RC_SIGN_IN, so the result is handed over as the
        // chooser's answer, with the account and a success status under these extra keys.
        game.onActivityResult(NPGoogleSignIn.RC_SIGN_IN, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", picked).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
    }

    /**
     * Arena as the user goes through it, input "flow,email,password[,new password]". Each flow
     * first creates the account on the sign-up page that the login screen's "create account"
     * opens (the user fills in its form), then: signin (log in, the code screen, the mailed code),
     * resend (the same, asking for a new code first), reset (forgot password: send a code, reset
     * the password with it, log in) or change (the operator demands a new password: log in, change
     * it, close, log in again with the new one and verify).
     */
    static void arena(ExampleGame game, NPAccount account, String input) {
        // Only the flow and the e-mail are trimmed; the passwords keep their spaces. The new
        // password defaults to the password plus "new": "password1" gives "password1new".
        String[] in = input.split(",");
        String flow = in[0].trim();
        String email = in.length > 1 ? in[1].trim() : "player@example.com";
        String password = in.length > 2 ? in[2] : "password1";
        String newPassword = in.length > 3 ? in[3] : password + "new";
        String server = game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER);
        int arena = NXToyLoginType.LoginTypeNXArena.getValue();
        // In the change flow, the first result comes from the login screen closing after the
        // password change. The flag makes only that first result start a second login, whose
        // result ends the job.
        java.util.concurrent.atomic.AtomicBoolean closed = new java.util.concurrent.atomic.AtomicBoolean();
        account.loginWithType(game, arena, result -> {
            if (flow.equals("change") && !closed.get()) {
                closed.set(true);
                game.print("arena login closed", result);
                account.loginWithType(game, arena, again -> game.done("arena " + flow, again));
            } else {
                game.done("arena " + flow, result);
            }
        });
        user(game, u -> {
            // The first login screen's view is kept so that a later wait can tell a new login
            // screen from this one by identity.
            View login = u.await(R.id.nexon_arena_login_create_account_button);
            u.press(R.id.nexon_arena_login_create_account_button);
            u.await(R.id.webViewContainer);
            // A screen without a "url" entry yields null here, so "null" is printed and posted to.
            String page = (String) u.onMain(() -> ExampleScreens.showing(game)).get("url");
            game.print("sign-up page", page);
            game.print("user signs up", http(page, "email=" + email + "&password=" + password));
            // The sign-up page is closed first, so the login screen beneath it is the one the
            // following steps use.
            u.onMain(() -> { ExampleScreens.close(game); return null; });
            // Reset sends a code to the address, types the mailed code and the new password twice,
            // waits until the send-code screen is gone, then logs in with the new password. It
            // returns early, so the code screen below is not awaited.
            if (flow.equals("reset")) {
                u.press(R.id.nexon_arena_login_reset_password_button);
                u.type(u.await(R.id.nexon_arena_send_code_id_edit_text), email);
                u.press(R.id.nexon_arena_send_code_send_code);
                u.type(u.await(R.id.nexon_arena_reset_password_code_edit_text), u.mail(server, email));
                u.type(u.await(R.id.nexon_arena_reset_password_password_edit_text), newPassword);
                u.type(u.await(R.id.nexon_arena_reset_password_confirm_edit_text), newPassword);
                u.press(R.id.nexon_arena_reset_password_reset);
                u.awaitGone(R.id.nexon_arena_send_code_send_code);
                u.type(u.await(R.id.nexon_arena_login_password_input_edit_view), newPassword);
                u.press(R.id.nexon_arena_login_button);
                return;
            }
            if (flow.equals("change")) {
                // The operator's demand is posted before logging in, so this login meets the
                // change-password alert.
                game.print("operator", http(server + "/arena/requirePasswordReset", "email=" + email));
            }
            u.type(u.await(R.id.nexon_arena_login_id_input_edit_view), email);
            u.type(u.await(R.id.nexon_arena_login_password_input_edit_view), password);
            u.press(R.id.nexon_arena_login_button);
            if (flow.equals("change")) {
                game.print("alert", u.text(u.await(R.id.alert_text_contents)));
                u.press(R.id.alert_btn_positive);
                u.type(u.await(R.id.nexon_arena_change_password_current_password_edit_text), password);
                u.type(u.await(R.id.nexon_arena_change_password_password_edit_text), newPassword);
                u.type(u.await(R.id.nexon_arena_change_password_confirm_password_edit_text), newPassword);
                u.press(R.id.nexon_arena_change_password_reset);
                u.awaitGone(R.id.nexon_arena_change_password_reset);
                u.press(R.id.closeBtn);
                // After the close a new login screen is built. The loop waits until await finds a
                // view other than the first one, since the old screen may still be in the tree for
                // a moment.
                while (u.await(R.id.nexon_arena_login_create_account_button) == login) {
                    Thread.sleep(50);
                }
                u.type(u.await(R.id.nexon_arena_login_id_input_edit_view), email);
                u.type(u.await(R.id.nexon_arena_login_password_input_edit_view), newPassword);
                u.press(R.id.nexon_arena_login_button);
            }
            // The remaining flows end on the code screen, which signs in with the code mailed
            // last.
            u.await(R.id.nexon_arena_verify_code_verify);
            if (flow.equals("resend")) {
                // The edit text's right button asks for a new code; the alert that follows is
                // read, then confirmed.
                u.press(R.id.nxp_common_edit_text_right_btn);
                game.print("alert", u.text(u.await(R.id.alert_text_contents)));
                u.press(R.id.alert_btn_positive);
            }
            u.type(u.await(R.id.nexon_arena_verify_code_code_edit_text), u.mail(server, email));
            u.press(R.id.nexon_arena_verify_code_verify);
        });
    }

    /**
     * E-mail password reset as the user goes through it, input "address,password": signs up
     * first, then signs in again, asks for a password reset on the sign-in screen, reads the
     * success screen, goes back and signs in.
     */
    static void emailReset(ExampleGame game, NPAccount account, String input) {
        String[] in = input.split(",", 2);
        String address = in[0].trim();
        String password = in.length > 1 ? in[1] : "secret99";
        int email = NXToyLoginType.LoginTypeEmail.getValue();
        // The first answer is the sign-up. Its callback prints it and starts the second sign-in,
        // whose answer ends the job.
        account.loginWithProvider(email, (code, text, bundle) -> {
            game.print("e-mail sign-up", answer(code, text, bundle));
            account.loginWithProvider(email, (c, t, b) -> game.done("e-mail login", answer(c, t, b)));
        });
        user(game, u -> {
            // The check screen's view is kept so the loop below can wait for the second sign-in's
            // own check screen, telling them apart by identity.
            View check = u.await(R.id.btContinue);
            u.type(u.await(R.id.etEmailInput), address);
            u.press(R.id.btContinue);
            u.type(u.await(R.id.etPasswordInput), password);
            u.press(R.id.btSignUp);
            while (u.await(R.id.btContinue) == check) {
                Thread.sleep(50);
            }
            u.type(u.await(R.id.etEmailInput), address);
            u.press(R.id.btContinue);
            // The sign-in screen's forgot button leads to the reset screen, where the reset is
            // asked.
            u.press(R.id.forgot_btn);
            u.press(R.id.btResetPasswd);
            u.await(R.id.btGoBack);
            game.print("reset password success screen", u.text(u.await(R.id.tvMainMessage)) + " " + u.text(u.await(R.id.tvMessageArea)));
            u.press(R.id.btGoBack);
            // Signs in with the password typed at sign-up.
            u.type(u.await(R.id.etPasswordInput), password);
            u.press(R.id.btLogin);
        });
    }

    /**
     * The nxcom sign-in form, input "id,password[,signup][,searchid][,searchpw]": the extras
     * come first (signup: the form's sign-up opens the member site in the browser, where the user
     * signs up; searchid / searchpw: the search page opens in its web dialog, and the user closes
     * it from the page), then the user signs in on the form; a refused sign-in ends the job with
     * the form's message.
     */
    static void nxcomForm(ExampleGame game, User u, String[] in) throws Exception {
        String server = game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER);
        u.await(R.id.nplogin_login_btn);
        // Extras from index 2 run in the given order, all before the sign-in; unknown words are
        // skipped.
        for (int i = 2; i < in.length; i++) {
            switch (in[i].trim()) {
                case "signup": // where the form offers no sign-up, the user goes to the member site itself
                    // The join button is pressed only if the form shows one; the sign-up is posted
                    // to the member site either way.
                    if (u.onMain(() -> ExampleScreens.view(game, R.id.nplogin_join_btn)) != null) {
                        u.press(R.id.nplogin_join_btn);
                    }
                    game.print("user signs up on the member site", http(server + "/mobile/join/mobilejoin.aspx", "id=" + in[0].trim() + "&password=" + in[1]));
                    break;
                case "searchid":
                case "searchpw":
                    u.press(in[i].trim().equals("searchid") ? R.id.nplogin_searchid_btn : R.id.nplogin_searchpw_btn);
                    u.await(R.id.webViewContainer);
                    game.print(in[i].trim() + " page", u.onMain(() -> ExampleScreens.showing(game)));
                    // The close URL is handed to the web dialog's client, and awaitGone waits
                    // until the dialog has left the screen before the next extra runs.
                    redirect(u, game, "nxp://webviewclose");
                    u.awaitGone(R.id.webViewContainer);
                    break;
                default:
                    break;
            }
        }
        // The id is trimmed but the password is typed as given.
        u.type(u.await(R.id.etIdInput), in[0].trim());
        View password = u.await(R.id.etPasswordInput);
        u.type(password, in[1]);
        u.press(R.id.nplogin_login_btn);
        // The refusal message lives inside the password input view. The loop polls it until the
        // job ends, and any non-empty message ends the job as "refused".
        TextView message = password.findViewById(R.id.tvMessageArea);
        while (!game.done) {
            String refused = u.text(message);
            if (!refused.isEmpty()) {
                u.onMain(() -> { game.done("refused", refused); return null; });
            }
            Thread.sleep(50);
        }
    }

    /** Hands a redirect to the web view of the screen shown last, as its page would. */
    static boolean redirect(User u, ExampleGame game, String url) throws Exception {
        // Needs a WebView in the top screen's window. Returns the client's decision whether it
        // handled the URL.
        return u.onMain(() -> {
            WebView web = web(ExampleScreens.top(game).getDialog().getWindow().getDecorView());
            return web.getWebViewClient().shouldOverrideUrlLoading(web, url);
        });
    }

    /**
     * The member SN look-up, input "nxcom,id,password[,signup]" (the nxcom form as in nxcomForm)
     * or "tpa,loginType,token": the user answers the screen the type's path shows, the TPA's web
     * page (its redirect carries the token) or the provider's OAuth page (see oauth; the token is
     * the account the user signs in as there, or deny). A refusal shows its alert, which the user reads.
     */
    static void nexonSN(ExampleGame game, NPAccount account, String input) {
        // "nxcom,id,pw" keeps tpa false; "tpa,102,tok" gives login type "102" and token "tok".
        // With fewer than three parts the token is "".
        String[] in = input.split(",");
        boolean tpa = in[0].trim().equals("tpa");
        String token = in.length > 2 ? in[2].trim() : "";
        user(game, u -> {
            if (tpa) {
                // The TPA path may open an OAuth page, so the device is set up before the look-up
                // starts.
                device(game, u);
            }
            u.onMain(() -> {
                account.getNexonSN(game, !tpa, result -> game.done("getNexonSN", result));
                return null;
            });
            // The close button shows that the look-up's type choice dialog is up.
            u.await(R.id.closeBtn);
            u.onMain(() -> {
                ((kr.co.callalin.android.sns.nxcom.ui.NPGetNexonSNDialog) game.getFragmentManager()
                        .findFragmentByTag(kr.co.callalin.android.sns.nxcom.ui.NPGetNexonSNDialog.TAG)).onClick(tpa ? in[1].trim() : "1");
                return null;
            });
            if (!tpa) {
                // Dropping the leading "nxcom" leaves nxcomForm's expected layout: id at 0,
                // password at 1, extras after.
                nxcomForm(game, u, java.util.Arrays.copyOfRange(in, 1, in.length));
                return;
            }
            Object host = u.onMain(() -> shadow(game, Activity.class));
            // Something must open within 10 seconds of this point; otherwise the user closes the
            // look-up.
            long end = System.currentTimeMillis() + 10_000;
            while (!game.done) {
                // A web dialog means the TPA page. Its redirect carries the token, handed over as
                // the page would hand it.
                if (u.onMain(() -> ExampleScreens.view(game, R.id.webViewContainer)) != null) {
                    game.print("TPA page", u.onMain(() -> ExampleScreens.showing(game)));
                    redirect(u, game, "nxp://NexonComTPAAuth?token=" + token);
                    break;
                }
                // Otherwise a start of AppAuth's activity means the provider's OAuth page,
                // answered by authorize with the token as the account, or "deny".
                Intent request = u.onMain(() -> appAuth(host));
                if (request != null) {
                    authorize(game, u, request, token);
                    break;
                }
                if (System.currentTimeMillis() > end) { // nothing opens: the user closes the look-up
                    game.print("nothing opens for login type", in[1].trim());
                    u.press(R.id.closeBtn);
                    break;
                }
                Thread.sleep(50);
            }
            // For up to 20 seconds past the first deadline, a refusal alert is watched for; its
            // text ends the job as "refused".
            while (!game.done && System.currentTimeMillis() < end + 20_000) {
                View alert = u.onMain(() -> ExampleScreens.view(game, R.id.alert_text_contents));
                if (alert != null) {
                    String refused = u.text(alert);
                    u.onMain(() -> { game.done("refused", refused); return null; });
                }
                Thread.sleep(50);
            }
        });
    }

    /**
     * An OAuth sign-in (NXPOAuthProvider on AppAuth) as the device and the user go through it:
     * the device set up (see device), start runs, then the user answers the provider's page as
     * answer says (the account to sign in as, or deny).
     */
    static void oauth(ExampleGame game, String answer, Runnable start) {
        user(game, u -> {
            device(game, u);
            // start runs only after the device is set up, so the provider sees the certificate,
            // the server setting and the browser.
            u.onMain(() -> { start.run(); return null; });
            Object host = u.onMain(() -> shadow(game, Activity.class));
            Intent request = null;
            // Polls the host's started activities until AppAuth's shows up. If the job ends first,
            // request stays null and nothing is answered.
            while (!game.done && (request = u.onMain(() -> appAuth(host))) == null) {
                Thread.sleep(50);
            }
            if (request != null) { // else the provider answered without starting AppAuth's activity
                authorize(game, u, request, answer);
            }
        });
    }

    /**
     * The device for an OAuth sign-in: it trusts the stand-in's certificate (as a CA the user
     * installed), the run's setting npaccount.oauth.server points the providers at the stand-in,
     * and a browser is installed (AppAuth opens its pages in one).
     */
    static void device(ExampleGame game, User u) throws Exception {
        // The server's /B/oauth answer, after "200 ", has two lines: the OAuth server's base URL,
        // then the certificate in base64.
        String[] server = http(game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER) + "/B/oauth", null).substring(4).split("\n");
        // The key store holds only this certificate, so HTTPS connections opened through
        // HttpsURLConnection afterwards trust it alone, across the whole process, since the
        // default socket factory is replaced.
        java.security.KeyStore trusted = java.security.KeyStore.getInstance(java.security.KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("standin", java.security.cert.CertificateFactory.getInstance("X.509")
                .generateCertificate(new java.io.ByteArrayInputStream(java.util.Base64.getDecoder().decode(server[1]))));
        javax.net.ssl.TrustManagerFactory trust = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        System.setProperty("npaccount.oauth.server", server[0]);
        // A browser without Custom Tabs is installed, so AppAuth opens its pages in a plain
        // browser view.
        browser(game, u, false);
    }

    /**
     * Installs the stand-in browser on the device: it views http and https pages; with customTabs
     * it also offers the Custom Tabs service (a browser that opens pages in a custom tab).
     */
    static void browser(ExampleGame game, User u, boolean customTabs) throws Exception {
        u.onMain(() -> {
            // Robolectric's package manager shadow is driven through call, by method name.
            Object packages = shadow(game.getPackageManager(), android.content.pm.PackageManager.class);
            android.content.pm.PackageInfo browser = new android.content.pm.PackageInfo();
            browser.packageName = "standin.browser";
            browser.applicationInfo = new android.content.pm.ApplicationInfo();
            browser.applicationInfo.packageName = browser.packageName;
            // Gives the package a signature, alongside its installation below.
            browser.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("00")};
            call(packages, "installPackage", browser);
            android.content.ComponentName page = new android.content.ComponentName(browser.packageName, "standin.browser.Page");
            android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_BROWSABLE);
            filter.addDataScheme("http");
            filter.addDataScheme("https");
            // The activity is registered first, then given a VIEW filter with BROWSABLE for http
            // and https, so a browsable web intent resolves to it.
            call(packages, "addActivityIfNotPresent", page);
            call(packages, "addIntentFilterForActivity", page, filter);
            // With customTabs, a service answering the Custom Tabs service action is added, so the
            // browser also counts as one offering custom tabs.
            if (customTabs) {
                android.content.ComponentName tabs = new android.content.ComponentName(browser.packageName, "standin.browser.CustomTabs");
                call(packages, "addServiceIfNotPresent", tabs);
                call(packages, "addIntentFilterForService", tabs, new android.content.IntentFilter("android.support.customtabs.action.CustomTabsService"));
            }
            return null;
        });
    }

    /**
     * The user's part of an OAuth sign-in once the game started AppAuth's activity for result:
     * the host runs that activity, which opens the authorization page in the browser; the user
     * signs in there as the account given (or denies), the page's redirect goes to AppAuth's
     * redirect activity, and the host hands AppAuth's answer back to the game as its activity result.
     */
    static void authorize(ExampleGame game, User u, Intent request, String answer) throws Exception {
        Object host = u.onMain(() -> shadow(game, Activity.class));
        // setup takes the management activity through its start; the next activity it starts is
        // read as the browser's intent, whose data is the authorization URL.
        Object appAuth = u.onMain(() -> call(activity(net.openid.appauth.AuthorizationManagementActivity.class, request), "setup"));
        Intent browser = u.onMain(() -> (Intent) call(host, "getNextStartedActivity"));
        game.print("authorization page", browser.getDataString());
        // Redirects are not followed, so the Location header, the page's redirect, can be read.
        // The answer is posted as deny=1 or as the URL-encoded account.
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getData().toString()).openConnection();
        page.setInstanceFollowRedirects(false);
        page.setDoOutput(true);
        page.getOutputStream().write((answer.equals("deny") ? "deny=1" : "account=" + URLEncoder.encode(answer, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        String redirect = page.getHeaderField("Location");
        game.print("page redirects to", redirect);
        u.onMain(() -> {
            // The redirect goes to AppAuth's receiver activity, which starts the management
            // activity again. That intent is delivered as newIntent between pause and resume, the
            // order in which an activity gets a new intent, and AppAuth then finishes with its
            // result.
            call(activity(net.openid.appauth.RedirectUriReceiverActivity.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(redirect))), "create");
            call(call(call(appAuth, "pause"), "newIntent", call(host, "getNextStartedActivity")), "resume");
            Object result = shadow(call(appAuth, "get"), Activity.class);
            // The result code and intent AppAuth finished with go to the game through the host,
            // for the original request.
            call(host, "receiveResult", request, call(result, "getResultCode"), call(result, "getResultIntent"));
            return null;
        });
    }

    /** The intent of the game's last start of AppAuth's activity for result, or null (other starts, and plain ones the host logs alike, are passed over). */
    private static Intent appAuth(Object host) throws Exception {
        Object started;
        // Drains the host's queue of starts for result: starts before AppAuth's are consumed and
        // lost, and the first AppAuth start is returned.
        while ((started = call(host, "getNextStartedActivityForResult")) != null) {
            Intent intent = (Intent) started.getClass().getField("intent").get(started);
            // A negative request code marks a plain start the host logs like the others, so it is
            // skipped.
            if (started.getClass().getField("requestCode").getInt(started) >= 0 && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(net.openid.appauth.AuthorizationManagementActivity.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** The host's (Robolectric's) shadow of an Android object, as its type. */
    static Object shadow(Object of, Class<?> type) throws Exception {
        // Looks up the shadowOf overload by its exact parameter type, so type must be one that
        // Shadows declares, such as Activity.class, not a subclass.
        return Class.forName("org.robolectric.Shadows").getMethod("shadowOf", type).invoke(null, of);
    }

    /** The host's controller of a new activity of the class, started by the intent. */
    private static Object activity(Class<?> type, Intent intent) throws Exception {
        // Returns Robolectric's controller for the new activity; nothing has been created until a
        // lifecycle method is called on it.
        return Class.forName("org.robolectric.Robolectric").getMethod("buildActivity", Class.class, Intent.class).invoke(null, type, intent);
    }

    /** Calls the host's public method of the name that takes as many arguments. */
    private static Object call(Object target, String method, Object... args) throws Exception {
        // Matches by name and argument count only, over public methods including inherited ones.
        // If two overloads share a count, whichever getMethods lists first is invoked.
        for (java.lang.reflect.Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /**
     * The nxcom user authentication page, input "appcrypt[,popup]": the page is shown; with
     * popup it opens the authentication pop-up, which ends on its success redirect (its answer
     * goes back to the page's callback function); then the page ends on its own success redirect.
     */
    static void nxcomUserAuth(ExampleGame game, NPAccount account, String input) {
        String[] in = input.split(",");
        // The first part, appcrypt, is passed to the page and also forms the ci value of the
        // success redirects, as "ci-" + appcrypt.
        account.showNXComUserAuth(game, in[0].trim(), (code, text, bundle) -> game.done("user auth", answer(code, text, bundle)));
        user(game, u -> {
            u.await(R.id.webViewContainer);
            game.print("user auth page", u.onMain(() -> ExampleScreens.showing(game)));
            if (in.length > 1 && in[1].trim().equals("popup")) {
                // The page's web view is kept now, so its URL can be read after the pop-up has
                // closed.
                WebView page = u.onMain(() -> web(ExampleScreens.top(game).getDialog().getWindow().getDecorView()));
                redirect(u, game, "nxp://authpopup/?openurl=" + game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER) + "/mobile/verify/popup.aspx?mode=phone&protocol=webkit");
                // Waits until the user auth dialog is no longer on top, which means the pop-up has
                // opened over it.
                while (u.onMain(() -> ExampleScreens.top(game).getTag()).equals(kr.co.callalin.android.sns.nxcom.ui.NPNXComUserAuthWebDialog.TAG)) {
                    Thread.sleep(50);
                }
                game.print("pop-up", u.onMain(() -> ExampleScreens.showing(game)));
                redirect(u, game, "nxp://authsuccess/?callbackfunc=onVerified&ci=ci-" + in[0].trim());
                // Waits until the pop-up's dialog has left the top, so its answer has reached the
                // page's onVerified callback before the page's URL is printed.
                while (u.onMain(() -> ExampleScreens.top(game).getTag()).equals("NPNXComSignUpUserAuthWebDialog")) {
                    Thread.sleep(50);
                }
                game.print("the page's callback", u.onMain(page::getUrl));
            }
            // Runs with or without the pop-up: the page's own success redirect ends the job
            // through the listener.
            redirect(u, game, "nxp://authsuccess/?callbackfunc=onUserAuth&ci=ci-" + in[0].trim());
        });
    }

    /**
     * A web sign-in (Apple, Japan) as the user goes through it: the sign-in page is shown (its URL
     * printed); Robolectric's web view loads no page, so the user's part ends where the page would,
     * on the redirect it navigates to, handed to the web view as the page would hand it.
     */
    static void webSignIn(ExampleGame game, String redirect) {
        user(game, u -> {
            u.await(R.id.webViewContainer);
            game.print("sign-in page", u.onMain(() -> ExampleScreens.showing(game)));
            // A null redirect means the user closes the page without signing in.
            if (redirect == null) {
                game.print("user closes the page", "");
                u.onMain(() -> { ExampleScreens.close(game); return null; });
                return;
            }
            game.print("page redirects to", redirect);
            redirect(u, game, redirect);
        });
    }

    /** Apple's redirect for input "sub,email" (the Apple ID the user signs in with), or its error ("fail:error"). */
    static String appleRedirect(String input) throws Exception {
        // "fail:cancel" gives an error of "cancel"; the text after "fail:" is trimmed, not
        // encoded.
        if (input.startsWith("fail:")) {
            return "nexon://apple-sign-in/fail?error=" + input.substring(5).trim();
        }
        String[] in = input.split(",");
        String payload = new JSONObject().put("sub", in[0].trim()).put("email", in.length > 1 ? in[1].trim() : "").toString();
        // The middle part of the ID token is the payload in base64, unwrapped and without padding.
        String idToken = "eyJhbGciOiJSUzI1NiJ9." + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.NO_PADDING) + ".c2ln";
        String token = new JSONObject().put("id_token", idToken).put("refresh_token", UUID.randomUUID().toString()).toString();
        // The token JSON holds the ID token and a random refresh token, and is URL-encoded into
        // the redirect's query.
        return "nexon://apple-sign-in/complete?token=" + URLEncoder.encode(token, "UTF-8");
    }

    /**
     * Depth-first search for the first WebView, checking the view itself first; null when there is
     * none.
     */
    private static WebView web(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = web(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page's answer to a form posted to it (or "" for no form: a GET), as a browser sends it. */
    static String http(String url, String form) {
        // A null form sends no body, so the request stays a GET. Any non-null form, even "", sets
        // doOutput, which makes HttpURLConnection send a POST.
        return http(url, java.util.Collections.emptyMap(), form);
    }

    /** The same, with the request headers given (those a web view loaded the page with). */
    static String http(String url, Map<String, String> headers, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Headers are set before any body is written, while the connection can still take
            // them.
            headers.forEach(connection::setRequestProperty);
            if (form != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            // Codes of 400 and up read the error stream, which may be null and then gives an empty
            // body. The answer is "<code> <body>", such as "200 ok", so callers strip four
            // characters.
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                return connection.getResponseCode() + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // A failed request never throws here: the exception's text is returned as the answer,
            // and it carries no status prefix.
            return String.valueOf(e);
        }
    }

    /** What the user does, step by step, on a thread of its own; each step runs on the main thread. */
    interface Script {
        /**
         * May throw; user() catches the exception and reports it.
         */
        void run(User user) throws Exception;
    }

    static void user(ExampleGame game, Script script) {
        // The script runs on its own thread, so its waits never block the main looper.
        Thread thread = new Thread(() -> {
            try {
                script.run(new User(game));
            } catch (Exception e) {
                // The failure is reported on the main thread as "user stopped". A script that
                // returns normally ends nothing here; the job's listeners do that.
                new Handler(Looper.getMainLooper()).post(() -> game.done("user stopped", String.valueOf(e)));
            }
        });
        // Daemon, so a script still waiting does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    /** The user in front of the screens: waits for a view, types, presses, reads the mail. */
    static final class User {
        private final ExampleGame game;

        User(ExampleGame game) {
            this.game = game;
        }

        <T> T onMain(java.util.concurrent.Callable<T> step) throws Exception {
            // Blocks the calling thread for up to 20 seconds until the main thread has run the
            // step. Called on the main thread, it would wait for itself and time out. A step's
            // exception comes back wrapped in ExecutionException.
            java.util.concurrent.CompletableFuture<T> result = new java.util.concurrent.CompletableFuture<>();
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    result.complete(step.call());
                } catch (Exception e) {
                    result.completeExceptionally(e);
                }
            });
            return result.get(20, java.util.concurrent.TimeUnit.SECONDS);
        }

        /** The shown view with the id, once one is shown (20 seconds at most). */
        View await(int id) throws Exception {
            // Polls on the main thread every 50 ms for 20 seconds, then throws with the id's
            // resource entry name, which stops the script.
            long end = System.currentTimeMillis() + 20_000;
            while (System.currentTimeMillis() < end) {
                View view = onMain(() -> ExampleScreens.view(game, id));
                if (view != null) {
                    return view;
                }
                Thread.sleep(50);
            }
            throw new IllegalStateException("not shown: " + game.getResources().getResourceEntryName(id));
        }

        void awaitGone(int id) throws Exception {
            // Has no deadline: it polls every 50 ms until no view with the id is shown.
            while (onMain(() -> ExampleScreens.view(game, id)) != null) {
                Thread.sleep(50);
            }
        }

        void type(View input, String text) throws Exception {
            onMain(() -> {
                // The input must be one of the two SDK input views; any other type throws
                // ClassCastException.
                EditText edit = input instanceof NXInputEditView ? ((NXInputEditView) input).editText : ((NXRightClickableEditTextView) input).editText;
                edit.setText(text);
                return null;
            });
        }

        /** Presses the button after a moment (a click too soon after the last one is dropped). */
        void press(int id) throws Exception {
            View button = await(id);
            // The pause runs on the user thread, before the click is posted.
            android.os.SystemClock.sleep(700);
            onMain(button::performClick);
        }

        String text(View view) throws Exception {
            // The view must be a TextView.
            return onMain(() -> ((TextView) view).getText().toString());
        }

        /** The code in the user's last mail (the stand-in server's mail box). */
        String mail(String server, String email) {
            // The inbox answer without its "200 " status is the code. The address goes into the
            // query unencoded.
            String code = http(server + "/arena/inbox?email=" + email, null).substring(4);
            game.print("mail: code", code);
            return code;
        }
    }

    /**
     * Runs on the main thread from the fragment callbacks. The message area is read right after
     * the click, so only a refusal shown synchronously by the click ends the job.
     */
    private static void type(ExampleGame game, View screen, int input, String text, int button) {
        NXInputEditView edit = screen.findViewById(input);
        game.print("user types", text);
        edit.editText.setText(text);
        screen.findViewById(button).performClick();
        String refused = ((TextView) edit.findViewById(R.id.tvMessageArea)).getText().toString();
        if (!refused.isEmpty()) {
            game.done("refused", refused);
        }
    }

    /**
     * Signs in with Facebook as the game does (loginWithType 101); the Facebook login activity's
     * part (here: the user signs in as the account given as input, its user id, granting what was
     * asked) comes back to the game as the activity result that activity gives, built with the
     * Facebook SDK's own classes from the request the SDK started it with (the host, Robolectric
     * here, keeps the started intent).
     */
    static void facebookLogin(ExampleGame game, NPAccount account, String input, kr.co.callalin.toy.listener.NPListener listener) throws Exception {
        account.loginWithType(game, NXToyLoginType.LoginTypeFaceBook.getValue(), listener);
        // Read right after loginWithType, so the SDK must have started the Facebook login activity
        // synchronously for it to be in the host's queue.
        Object started = call(shadow(game, Activity.class), "getNextStartedActivityForResult");
        if (started == null) {
            return; // the plugin answered without starting the login activity
        }
        Intent intent = (Intent) started.getClass().getField("intent").get(started);
        // The request the SDK started the activity with carries the application id and the
        // permissions asked, and the answer is built from it.
        LoginClient.Request request = intent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        // The token is granted for exactly the permissions asked. The trimmed input is the user
        // id, and the token string is a random UUID.
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), request.getApplicationId(), input.trim(),
                request.getPermissions(), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // Delivered under the Facebook SDK's login request code, as a token result for the same
        // request, so the SDK's callback manager accepts it.
        game.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_OK,
                new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token)));
    }
}
