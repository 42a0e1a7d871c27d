package com.callalin.example;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.npaccount.NPAccount;

/**
 * The player's part in part A2's job (second password): signs in as a guest, sets up the second
 * password on its screens, opens the link of the mail the server sent, then verifies the
 * password on its screen.
 */
final class ExampleUserA2 {
    private ExampleUserA2() {
    }

    /** input: email,password (six digits). */
    static void secondPassword(ExampleGame game, NPAccount account, String input) {
        String[] in = (input.isEmpty() ? "player@example.com,246810" : input).split(",");
        account.loginWithType(game, NPAccount.LoginTypeGuest, login -> {
            game.print("login", login);
            account.setupSecondPassword(game, setUp -> {
                game.print("setupSecondPassword", setUp);
                new Thread(() -> {
                    game.print("mail link", openMail(game));
                    new Handler(Looper.getMainLooper()).post(() -> {
                        account.verifySecondPassword(game, verified -> game.done("verifySecondPassword", verified));
                        when(() -> view(game, R.id.nxp_second_password_verify_password_edit_text) != null,
                                () -> ((EditText) view(game, R.id.nxp_second_password_verify_password_edit_text)).setText(in[1]));
                    });
                }).start();
            });
            // the registration screen: e-mail, password twice, register, confirm the e-mail; then close the pending screen
            when(() -> view(game, R.id.nxp_second_password_register_confirm) != null, () -> {
                type(game, R.id.nxp_second_password_register_input_email, in[0]);
                type(game, R.id.nxp_second_password_register_input_password, in[1]);
                type(game, R.id.nxp_second_password_register_input_confirm_password, in[1]);
                view(game, R.id.nxp_second_password_register_confirm).performClick();
                when(() -> view(game, R.id.nxp_second_password_register_confirm_confirm_button) != null,
                        () -> view(game, R.id.nxp_second_password_register_confirm_confirm_button).performClick());
                when(() -> view(game, R.id.nxp_second_password_pending_view_resend) != null,
                        () -> view(game, R.id.closeBtn).performClick());
            });
        });
    }

    /** Opens the link of the last mail in the player's mail box (the stand-in server's); answers its page. */
    private static String openMail(ExampleGame game) {
        try {
            String server = game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER);
            String link = read(server + "/2ndPassword/inbox?npsn=" + NXToySessionManager.getInstance().getSession().getUserId());
            return read(server + link);
        } catch (Exception e) {
            return String.valueOf(e);
        }
    }

    private static String read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The view with the id on the window shown last that has one shown, null while none does. */
    private static View view(Activity activity, int id) {
        activity.getFragmentManager().executePendingTransactions();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View root = windows.getRootView(names[i]);
            View view = root == null ? null : root.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    private static void type(Activity activity, int id, String text) {
        ((NXInputEditView) view(activity, id)).getEditable().append(text);
    }

    /** Runs then on the main thread once the condition holds there (checked every 50 ms, 20 s at most). */
    private static void when(BooleanSupplier condition, Runnable then) {
        Handler main = new Handler(Looper.getMainLooper());
        AtomicBoolean met = new AtomicBoolean();
        new Thread(() -> {
            long end = System.currentTimeMillis() + 20_000;
            while (!met.get() && System.currentTimeMillis() < end) {
                main.post(() -> {
                    if (!met.get() && condition.getAsBoolean()) {
                        met.set(true);
                        then.run();
                    }
                });
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }
}
