/*
 * Drives the second password flows as a scripted player. Each public job first calls register,
 * which signs in as a guest, starts setupSecondPassword and fills the registration screen once its
 * views appear. Every SDK call is made first, and the screen steps are queued after it with
 * ExampleScreens.when, so they act only once the SDK's screen shows. Callbacks chain one flow into
 * the next. Mail links are fetched over HTTP on a background thread, and the next step is posted
 * back to the main looper. The jobs share only the NPAccount, the game activity and the signed-in
 * session, whose user id picks the mail box that is read.
 */
package com.callalin.example;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.npaccount.NPAccount;

/**
 * The player's part in the second password jobs: signs in as a guest, registers the second
 * password on its screens and opens the link of the mail the server sent; then verifies it,
 * changes it, resets it (forgot it), locks it with wrong tries, or leaves it pending its mail.
 */
final class ExampleUserSecondPassword {
    /**
     * Holds static jobs only and is never instantiated.
     */
    private ExampleUserSecondPassword() {
    }

    /** input: email,password (six digits). */
    static void secondPassword(ExampleGame game, NPAccount account, String input) {
        // An empty input falls back to the default address and password; any other input needs
        // both comma-separated parts, since in[1] is read directly.
        String[] in = (input.isEmpty() ? "player@example.com,246810" : input).split(",");
        // openMail is true, so the mail link is opened before verify runs with the same password.
        register(game, account, in[0], in[1], true, () -> verify(game, account, in[1]));
    }

    /** input: old,new (six digits each): registers old, changes it on the set-up screen to new, verifies new. */
    static void change(ExampleGame game, NPAccount account, String input) {
        // An empty input uses 246810 as the old password and 135790 as the new one.
        String[] in = (input.isEmpty() ? "246810,135790" : input).split(",");
        register(game, account, "player@example.com", in[0], true, () -> {
            // This callback runs only when the change request answers; inside it a second
            // setupSecondPassword starts, and its own answer leads to verifying the new password.
            account.setupSecondPassword(game, asked -> {
                game.print("setupSecondPassword (change asked)", asked);
                account.setupSecondPassword(game, changed -> {
                    game.print("setupSecondPassword (new password)", changed);
                    verify(game, account, in[1]);
                });
                // the change screen, then the set-up screen again: the player closes it
                newPassword(game, in[1], () -> ExampleScreens.when(() -> ExampleScreens.view(game, R.id.nxp_second_password_setup_change_password_button) != null,
                        () -> ExampleScreens.view(game, R.id.closeBtn).performClick()));
            });
            // This is queued after setupSecondPassword so it acts only once the set-up screen
            // shows; tapping its change button asks for the change.
            ExampleScreens.when(() -> ExampleScreens.view(game, R.id.nxp_second_password_setup_change_password_button) != null,
                    () -> ExampleScreens.view(game, R.id.nxp_second_password_setup_change_password_button).performClick());
            // The change request brings up the reset pending screen, whose mail link must be
            // opened before the flow goes on to the change screen.
            resetMail(game);
        });
    }

    /** input: old,new (six digits each): registers old, forgets it on the verify screen, resets it to new through the mail, verifies new. */
    static void reset(ExampleGame game, NPAccount account, String input) {
        String[] in = (input.isEmpty() ? "246810,135790" : input).split(",");
        register(game, account, "player@example.com", in[0], true, () -> {
            // The forgot answer arrives after the mail's link was opened; a new verification is
            // then started without typing, because the change screen comes before the verify
            // screen.
            account.verifySecondPassword(game, forgot -> {
                game.print("verifySecondPassword (forgot)", forgot);
                // A null password only starts the verification and ends the job on its answer; the
                // typing is done by newPassword's follow-up once the change screen is through.
                verify(game, account, null);
                newPassword(game, in[1], () -> typeVerify(game, in[1]));
            });
            // Tapping the verify screen's change password link is the forgot path, which leads to
            // the reset pending screen handled by resetMail.
            ExampleScreens.when(() -> ExampleScreens.view(game, R.id.nxp_second_password_verify_change_password) != null,
                    () -> ExampleScreens.view(game, R.id.nxp_second_password_verify_change_password).performClick());
            resetMail(game);
        });
    }

    /** input: password,wrong (six digits each): registers password, then tries wrong until it locks. */
    static void lock(ExampleGame game, NPAccount account, String input) {
        // An empty input tries 000000 as the wrong password against 246810.
        String[] in = (input.isEmpty() ? "246810,000000" : input).split(",");
        register(game, account, "player@example.com", in[0], true, () -> {
            // This callback runs once the wrong tries have locked the password and the lock screen
            // was closed.
            account.verifySecondPassword(game, locked -> {
                game.print("verifySecondPassword", locked);
                // a locked password asks for none: the lock screen straight away
                account.verifySecondPassword(game, again -> game.done("verifySecondPassword (locked)", again));
                // The second verification opens the lock screen at once; closing it lets that call
                // answer and end the job.
                closePending(game, "lock screen");
            });
            // wrongTry keeps typing the wrong password until the screen turns into the lock
            // screen.
            wrongTry(game, in[1]);
        });
    }

    /** input: email,password (six digits): registers but never opens the mail; verifying shows the pending screen. */
    static void pending(ExampleGame game, NPAccount account, String input) {
        String[] in = (input.isEmpty() ? "player@example.com,246810" : input).split(",");
        // openMail is false, so the registration stays pending and then runs without any mail
        // being read.
        register(game, account, in[0], in[1], false, () -> {
            // Verifying before the mail is opened shows the pending screen; closing it makes this
            // verification answer and end the job.
            account.verifySecondPassword(game, r -> game.done("verifySecondPassword (pending)", r));
            closePending(game, "register pending screen");
        });
    }

    /** Signs in as a guest, registers the second password on the set-up screens (the mail's link opened or not), then runs then. */
    private static void register(ExampleGame game, NPAccount account, String email, String password, boolean openMail, Runnable then) {
        // The steps run in order: the guest login, then setupSecondPassword, then the registration
        // screen; then runs only after setupSecondPassword has answered.
        account.loginWithType(game, NPAccount.LoginTypeGuest, login -> {
            game.print("login", login);
            account.setupSecondPassword(game, setUp -> {
                game.print("setupSecondPassword", setUp);
                if (openMail) {
                    // mail runs then on the main thread, after the link page was fetched.
                    mail(game, then);
                } else {
                    then.run();
                }
            });
            // the registration screen: e-mail, password twice, register, confirm the e-mail; then close the pending screen
            ExampleScreens.when(() -> ExampleScreens.view(game, R.id.nxp_second_password_register_confirm) != null, () -> {
                // type appends to the field's text, so it relies on the registration fields being
                // empty when the screen opens.
                type(game, R.id.nxp_second_password_register_input_email, email);
                type(game, R.id.nxp_second_password_register_input_password, password);
                type(game, R.id.nxp_second_password_register_input_confirm_password, password);
                ExampleScreens.view(game, R.id.nxp_second_password_register_confirm).performClick();
                // Register brings up a confirmation of the e-mail, and its confirm button finishes
                // the registration.
                ExampleScreens.when(() -> ExampleScreens.view(game, R.id.nxp_second_password_register_confirm_confirm_button) != null,
                        () -> ExampleScreens.view(game, R.id.nxp_second_password_register_confirm_confirm_button).performClick());
                // When the mail will be opened, the pending screen is closed without printing
                // (name null); otherwise its texts are printed before closing.
                closePending(game, openMail ? null : "register pending screen");
            });
        });
    }

    /** Verifies the second password on its screen (typing the password, when given); ends the job. */
    private static void verify(ExampleGame game, NPAccount account, String password) {
        // The call comes first so the verify screen opens, and the typing then waits for its
        // field.
        account.verifySecondPassword(game, verified -> game.done("verifySecondPassword", verified));
        if (password != null) {
            // Only the text is set here; no confirm button is tapped.
            typeVerify(game, password);
        }
    }

    /**
     * Replaces the verify field's whole text, unlike type, which appends.
     */
    private static void typeVerify(ExampleGame game, String password) {
        ExampleScreens.when(() -> ExampleScreens.view(game, R.id.nxp_second_password_verify_password_edit_text) != null,
                () -> ((EditText) ExampleScreens.view(game, R.id.nxp_second_password_verify_password_edit_text)).setText(password));
    }

    /** The change password screen: the new password twice, register, confirm, then the message that it changed. */
    private static void newPassword(ExampleGame game, String password, Runnable then) {
        // The change screen reuses the registration screen's views, so the same confirm button
        // marks it; no e-mail is typed here.
        ExampleScreens.when(() -> ExampleScreens.view(game, R.id.nxp_second_password_register_confirm) != null, () -> {
            type(game, R.id.nxp_second_password_register_input_password, password);
            type(game, R.id.nxp_second_password_register_input_confirm_password, password);
            ExampleScreens.view(game, R.id.nxp_second_password_register_confirm).performClick();
            ExampleScreens.when(() -> ExampleScreens.view(game, R.id.nxp_second_password_register_confirm_confirm_button) != null,
                    () -> ExampleScreens.view(game, R.id.nxp_second_password_register_confirm_confirm_button).performClick());
            // then runs only after the alert that the password changed is read and dismissed.
            ExampleScreens.when(() -> ExampleScreens.view(game, R.id.alert_btn_positive) != null, () -> {
                game.print("message", text(game, R.id.alert_text_contents));
                ExampleScreens.view(game, R.id.alert_btn_positive).performClick();
                then.run();
            });
        });
    }

    /** The reset pending screen: the player opens the reset mail's link, then closes the screen. */
    private static void resetMail(ExampleGame game) {
        // The resend button marks the pending screen; the same view is how closePending and
        // wrongTry know a pending or lock screen is up.
        ExampleScreens.when(() -> ExampleScreens.view(game, R.id.nxp_second_password_pending_view_resend) != null, () -> {
            game.print("reset pending screen", shown(game));
            // The close tap is the follow-up of mail, so the screen closes only after the link
            // page was fetched.
            mail(game, () -> ExampleScreens.view(game, R.id.closeBtn).performClick());
        });
    }

    /** Types a wrong password until the lock screen shows; prints what the screens show. */
    private static void wrongTry(ExampleGame game, String wrong) {
        // Each round waits for an empty field, so it starts only when the screen is ready for a
        // fresh try.
        int input = R.id.nxp_second_password_verify_password_edit_text;
        ExampleScreens.when(() -> ExampleScreens.view(game, input) != null && ((EditText) ExampleScreens.view(game, input)).length() == 0, () -> {
            // The message before the try is kept, so a changed message shows that the try was
            // rejected.
            String before = text(game, R.id.nxp_second_password_verify_description_or_error);
            ((EditText) ExampleScreens.view(game, input)).setText(wrong);
            // && binds tighter than ||: the wait ends on the lock screen, or on an empty field
            // whose message differs from before. For example, if the message changes from the
            // prompt to a wrong-password error, the round ends and the next one starts.
            ExampleScreens.when(() -> ExampleScreens.view(game, R.id.nxp_second_password_pending_view_resend) != null || ExampleScreens.view(game, input) != null
                    && ((EditText) ExampleScreens.view(game, input)).length() == 0 && !before.equals(text(game, R.id.nxp_second_password_verify_description_or_error)), () -> {
                // A field still present means another rejection, so the function recurses; a
                // missing field means the lock screen replaced the verify screen.
                if (ExampleScreens.view(game, input) != null) {
                    game.print("wrong password", text(game, R.id.nxp_second_password_verify_description_or_error));
                    wrongTry(game, wrong);
                } else {
                    closePending(game, "lock screen");
                }
            });
        });
    }

    /** Once a pending screen (register, reset or lock) shows: prints what it shows (when named), closes it. */
    private static void closePending(ExampleGame game, String name) {
        // Waits for the resend button; the close button then dismisses whichever pending screen is
        // up.
        ExampleScreens.when(() -> ExampleScreens.view(game, R.id.nxp_second_password_pending_view_resend) != null, () -> {
            if (name != null) {
                game.print(name, shown(game));
            }
            ExampleScreens.view(game, R.id.closeBtn).performClick();
        });
    }

    /** What the pending screen shows: title | description | e-mail. */
    private static String shown(Activity activity) {
        // Missing views give empty strings through text, so a partial screen prints as, for
        // example, "Title |  | ".
        return text(activity, R.id.title) + " | " + text(activity, R.id.nxp_second_password_pending_confirm_description)
                + " | " + text(activity, R.id.nxp_second_password_pending_email);
    }

    private static String text(Activity activity, int id) {
        View view = ExampleScreens.view(activity, id);
        // Returns "" when the view is absent, and otherwise the view's text as a string.
        return view == null ? "" : String.valueOf(((android.widget.TextView) view).getText());
    }

    /** Opens the mail's link in a thread (as the player's mail app), prints its page, then runs then on the main thread. */
    private static void mail(ExampleGame game, Runnable then) {
        // The network calls run off the main thread, which Android forbids for networking; then is
        // posted back to the main looper because it touches views.
        new Thread(() -> {
            game.print("mail link", openMail(game));
            new Handler(Looper.getMainLooper()).post(then);
        }).start();
    }

    /** Opens the link of the last mail in the player's mail box (the stand-in server's); answers its page. */
    private static String openMail(ExampleGame game) {
        try {
            // The server base URL comes from the intent extra the game was started with.
            String server = game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER);
            // The inbox answer is a path, and it is appended to the server URL to open the mail's
            // link.
            String link = read(server + "/2ndPassword/inbox?npsn=" + NXToySessionManager.getInstance().getSession().getUserId());
            return read(server + link);
        } catch (Exception e) {
            // Any failure becomes the exception's text, printed as the page, so the chain still
            // runs then.
            return String.valueOf(e);
        }
    }

    private static String read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Statuses of 400 and above read the error stream, which can be null; a null stream gives
        // "".
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Appends to the input view's editable rather than replacing its text.
     */
    private static void type(Activity activity, int id, String text) {
        ((NXInputEditView) ExampleScreens.view(activity, id)).getEditable().append(text);
    }

}
