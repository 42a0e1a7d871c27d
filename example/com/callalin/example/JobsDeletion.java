/*
 * Runs account deletion jobs. The worker posts the service's environment fields to the server,
 * initializes again, signs in as a guest or through a provider whose answer
 * ExampleUserAccount.lineAnswers supplies, and records the member's games. It then starts
 * deleteAccount as a future and drives the screens the deletion opens: a notice, the deletion
 * alert, and, for confirmed deletions outside arena, the unregister page with an optional OTP
 * step. finish always waits for the deletion answer and prints the session's type and token after
 * it.
 */
package com.callalin.example;

import android.view.View;
import android.webkit.WebView;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import kr.co.callalin.npaccount.NPAccount;

/**
 * Account deletion in the service's sign-in environments: the operator sets the environment, the
 * game initialises again, the user signs in and deletes the account (NPAccount.deleteAccount).
 */
final class JobsDeletion {
    /** The key the OTP member shared with its authenticator app. */
    private static final String KEY = "12345678901234567890";

    /**
     * Holds static jobs only and is never instantiated.
     */
    private JobsDeletion() {
    }

    /**
     * Input "env,answer[,otp|wrong]": env krpc, tpa or arena (the service's fields the operator
     * sets); answer confirm or cancel on the deletion alert; in krpc and tpa, otp: the member signs
     * with OTP, which the unregister page asks (wrong: the user types a wrong code). Or "guest": a
     * guest in krpc; "nodelete": a TPA service whose game settings do not allow deleting the account.
     */
    static void deleteAccount(ExampleGame game, NPAccount account, String input) {
        // Appending ",," with limit -1 guarantees at least three fields, so "guest" yields env
        // guest with an empty answer and otp.
        String[] in = (input + ",,").split(",", -1);
        String env = in[0].trim(), answer = in[1].trim(), otp = in[2].trim();
        String server = game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER);
        // arena and tpa/nodelete get their own fields; every other env, guest included, gets the
        // krpc fields.
        String fields = env.equals("arena") ? "{\"useGbNpsn\":1,\"useGbArena\":1}"
                : env.equals("tpa") || env.equals("nodelete") ? "{\"useGbNpsn\":0,\"useTPA\":1}"
                : "{\"useGbNpsn\":1,\"useGbKrpc\":1,\"useRegionLock\":1}";
        ExampleUserProviders.user(game, u -> {
            game.print("operator", ExampleUserProviders.http(server + "/A/service", fields));
            if (env.equals("nodelete")) { // the game's settings: no Nexon account deletion in this game
                // The config is replaced before initialize runs, so the initialization reads the
                // disabled deletion setting.
                NXPApplicationConfigManager.getInstance().setApplicationConfig(new ExampleGameConfig(server) {
                    @Override
                    public boolean getNexonAccountWithdrawalEnabled() {
                        return false;
                    }
                });
            }
            JobsKakao.step(game, u, "init", done -> account.initialize(game, done::accept));
            // step hands back the login answer, which gives the member number below.
            Object login = JobsKakao.step(game, u, "login", done -> {
                if (env.equals("guest")) {
                    account.loginWithType(game, NPAccount.LoginTypeGuest, done::accept);
                } else { // a main provider: the user signs in with LINE (the LINE app answers the account)
                    account.loginWithType(game, NXToyLoginType.LoginTypeLine.getValue(), done::accept);
                    ExampleUserAccount.lineAnswers(game, "line-member-" + env);
                }
            });
            if (!env.equals("guest")) {
                long npsn = ((kr.co.callalin.npaccount.auth.result.NXToyLoginResult) login).result.npSN;
                // The member record lists two PC games, and with an otp argument it also gets the
                // key, which makes the unregister page ask for a code.
                game.print("operator", ExampleUserProviders.http(server + "/A/member", "npsn=" + npsn + "&pcGames=Example PC Game,Example PC Game 2"
                        + (otp.isEmpty() ? "" : "&otpKey=" + KEY)));
            }
            CompletableFuture<Object> deleted = JobsKakao.start(u, done -> account.deleteAccount(game, done::accept));
            // A guest's deletion needs no screens here; the answer is read directly.
            if (env.equals("guest")) {
                finish(game, deleted);
                return;
            }
            if (env.equals("nodelete")) {
                game.print("notice", u.text(u.await(R.id.alert_text_contents)));
                u.press(R.id.alert_btn_positive);
                finish(game, deleted);
                return;
            }
            // The game list marks the deletion alert as laid out.
            u.await(R.id.play_game_list);
            game.print("deletion alert", u.onMain(() -> alert(game)));
            u.press(answer.equals("confirm") ? R.id.alert_btn_positive : R.id.alert_btn_negative);
            // A cancel, or the arena environment, goes straight to finish without the unregister
            // page.
            if (answer.equals("confirm") && !env.equals("arena")) {
                unregisterPage(game, u, otp.equals("wrong"));
            }
            finish(game, deleted);
        });
    }

    /** The deletion alert's texts and both game lists (the PC games first), as laid out on a screen. */
    private static Map<String, Object> alert(ExampleGame game) {
        View screen = ExampleScreens.top(game).getDialog().getWindow().getDecorView();
        // The alert is measured and laid out at 1080 by 1920 so that showing reads laid-out views.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        return ExampleScreens.showing(game);
    }

    /**
     * The unregister page: the user confirms on it; where it asks for OTP (nxp://nexonotppopup) the
     * OTP page opens, the user types the code, and the unregister page's callback gets the token,
     * which the page sends on; its answer leads back to the SDK, which closes the page.
     */
    private static void unregisterPage(ExampleGame game, ExampleUserProviders.User u, boolean wrong) throws Exception {
        u.await(R.id.webViewContainer);
        Map<String, Object> page = u.onMain(() -> ExampleScreens.showing(game));
        game.print("unregister page", page);
        String url = String.valueOf(page.get("url"));
        String answer = ExampleUserProviders.http(url, "confirm=1");
        game.print("user confirms, the page answers", answer);
        // Answers start with a three-digit status and a space, so substring(4) is the URL the page
        // leads to.
        if (answer.startsWith("200 nxp://nexonotppopup")) {
            WebView unregister = u.onMain(() -> ExampleScreens.find(ExampleScreens.top(game).getDialog().getWindow().getDecorView(), WebView.class));
            // The web view is taken before the redirect, while the unregister page is still on
            // top, so its last script can be read later.
            ExampleUserProviders.redirect(u, game, answer.substring(4));
            awaitTop(game, u, true);
            String otpPage = String.valueOf(u.onMain(() -> ExampleScreens.showing(game)).get("url"));
            game.print("OTP page", otpPage);
            // wrong types 000000; otherwise a time-based code is computed from the shared key and
            // the current time.
            String code = wrong ? "000000" : standin.authenticator.Authenticator.code(KEY.getBytes(StandardCharsets.UTF_8), System.currentTimeMillis());
            String otpAnswer = ExampleUserProviders.http(otpPage, "code=" + code);
            game.print("user types " + code + ", the OTP page answers", otpAnswer);
            ExampleUserProviders.redirect(u, game, otpAnswer.substring(4));
            // A failure answer ends here after its redirect, skipping the token step and the final
            // redirect.
            if (otpAnswer.startsWith("200 nexonotp://failure")) {
                return;
            }
            String script = null;
            // Polls every 50 ms for up to 20 seconds for the script the SDK ran on the unregister
            // page.
            for (long end = System.currentTimeMillis() + 20_000; script == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
                script = u.onMain(() -> lastScript(unregister));
            }
            game.print("the unregister page's callback", script);
            // The token is the first quoted argument; for example, a script of cb('abc',1) gives
            // abc.
            String token = script.substring(script.indexOf("('") + 2, script.indexOf("',"));
            awaitTop(game, u, false); // the OTP page closed: the unregister page is on top again
            answer = ExampleUserProviders.http(url, "confirm=1&otpToken=" + token);
            game.print("the page sends the token, it answers", answer);
        }
        ExampleUserProviders.redirect(u, game, answer.substring(4));
    }

    /** Waits (20 seconds at most) until the OTP page is on top (otp) or the unregister page is again. */
    private static void awaitTop(ExampleGame game, ExampleUserProviders.User u, boolean otp) throws Exception {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            // otp is compared with whether the top tag is the OTP page's: true waits for the OTP
            // page, false for any other top. Pending transactions run first so the tag is current.
            if (otp == "NXPNexonOtp".equals(u.onMain(() -> {
                game.getFragmentManager().executePendingTransactions();
                return ExampleScreens.top(game) == null ? null : ExampleScreens.top(game).getTag();
            }))) {
                return;
            }
        }
    }

    /** The script the SDK ran last on the web view (the host, Robolectric here, keeps it). */
    private static String lastScript(WebView web) throws Exception {
        // The web view's shadow is fetched and called by reflection.
        Object shadow = ExampleUserProviders.shadow(web, WebView.class);
        return (String) shadow.getClass().getMethod("getLastEvaluatedJavascript").invoke(shadow);
    }

    private static void finish(ExampleGame game, CompletableFuture<Object> deleted) throws Exception {
        // Waits up to 30 seconds for the deletion answer before reading the session it left
        // behind.
        Object answer = deleted.get(30, TimeUnit.SECONDS);
        NXToySession session = NXToySessionManager.getInstance().getSession();
        Map<String, Object> after = new LinkedHashMap<>();
        after.put("type", session.getType());
        after.put("npToken", session.getNptoken());
        game.print("session", after);
        game.done("deleteAccount", answer);
    }
}
