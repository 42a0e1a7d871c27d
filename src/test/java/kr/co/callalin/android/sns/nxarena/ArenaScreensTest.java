/*
 * Drives the Arena verification-code, reset-password, change-password, login and send-code dialogs
 * under Robolectric against accounts seeded into the test server, by typing into their fields,
 * pressing their buttons and reading back the message areas and result callbacks. seed puts one
 * account and one pending code under EMAIL into the server's maps. show, type, press and message
 * are the shared drivers, and NXComScreensTest also imports them statically. Each test checks the
 * text on screen, and after a request it also checks the server-side account object. Every test
 * opens its own ExampleSetup with try-with-resources, so the server and the game activity last
 * only for that test.
 */
package kr.co.callalin.android.sns.nxarena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.example.ExampleSetup;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.android.sns.nxarena.ui.NXPArenaChangePasswordDialog;
import kr.co.callalin.android.sns.nxarena.ui.NXPArenaResetPasswordDialog;
import kr.co.callalin.android.sns.nxarena.ui.NXPArenaVerificationCodeDialog;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXRightClickableEditTextView;
import standin.server.RoutesProviders;

/**
 * The Arena code and password-reset screens against the stand-in's Arena accounts: what each
 * server error code does to the screen, and which input is refused before any request.
 */
@RunWith(RobolectricTestRunner.class)
public class ArenaScreensTest {
    /**
     * Every seeded account, code and assertion is keyed by this address; the tests that need an
     * unknown account type a different address instead.
     */
    private static final String EMAIL = "player@example.com";

    /**
     * Gives the stored form of a password: SHA-512 through NXCrypto over the password's characters
     * turned into bytes. seed stores this value, and the password tests compare account.password
     * with hash of the new password, so both sides must go through this same method.
     */
    static String hash(String password) {
        return NXCrypto.sha512(NXByteUtil.charArrayToBytes(password.toCharArray()));
    }

    /**
     * Replaces whatever the server holds under EMAIL with a fresh Account and sets that address's
     * pending code. It returns the very object the server map holds, so after a dialog acts, a
     * test can read account.verified or account.password to see what the server changed.
     */
    static RoutesProviders.Account seed(ExampleSetup setup, String password, boolean verified, String code) {
        RoutesProviders.Account account = new RoutesProviders.Account();
        account.password = hash(password);
        account.verified = verified;
        RoutesProviders.accounts(setup.server, 107).put(EMAIL, account);
        RoutesProviders.codes(setup.server).put(EMAIL, code);
        return account;
    }

    /**
     * showDialog only queues a fragment transaction, so the wait runs executePendingTransactions
     * on each poll until the dialog has a view; without it getView could stay null. The cast means
     * only NXPDialogFragment subclasses can be shown this way.
     */
    static View show(ExampleSetup setup, android.app.DialogFragment dialog, String tag) {
        ((kr.co.callalin.mdev.android.view.dialog.NXPDialogFragment) dialog).showDialog(setup.game, tag);
        setup.waitFor(() -> {
            setup.game.getFragmentManager().executePendingTransactions();
            return dialog.getView() != null;
        });
        return dialog.getView();
    }

    /**
     * An input id points at either an NXInputEditView or an NXRightClickableEditTextView, and both
     * keep the real text in their editText field; any other view type makes the cast throw
     * ClassCastException.
     */
    public static void type(View screen, int id, String text) {
        View input = screen.findViewById(id);
        EditText edit = input instanceof NXInputEditView ? ((NXInputEditView) input).editText : ((NXRightClickableEditTextView) input).editText;
        edit.setText(text);
    }

    /**
     * The looper clock moves one second before the click, so work the screen posted with a delay
     * of up to a second has run. The idle after the click runs what the click posted before the
     * caller asserts. Server answers can still come later, which is why the tests follow press
     * with setup.waitFor.
     */
    public static void press(View screen, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the message TextView nested inside one input view. The area id differs by field: most
     * use tvMessageArea, but the reset screen's code field uses
     * nxp_common_edit_text_tvMessageArea.
     */
    public static String message(View screen, int input, int area) {
        return ((TextView) screen.findViewById(input).findViewById(area)).getText().toString();
    }

    @Test
    public void aWrongCodeStaysOnTheScreenAndTheRightOneVerifies() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            RoutesProviders.Account account = seed(setup, "password1", false, "123456");
            AtomicReference<Bundle> verified = new AtomicReference<>();
            AtomicReference<Integer> code = new AtomicReference<>();
            NXPArenaVerificationCodeDialog dialog = NXPArenaVerificationCodeDialog.newInstance(setup.game, EMAIL);
            // Both references stay null until the dialog reports, so a null after the wrong code
            // shows the dialog stayed open without calling back.
            dialog.setResultListener((c, text, bundle) -> { code.set(c); verified.set(bundle); });
            View screen = show(setup, dialog, "verify");

            type(screen, R.id.nexon_arena_verify_code_code_edit_text, "000000");
            press(screen, R.id.nexon_arena_verify_code_verify);
            // Looked up from the screen root, so this is the first tvMessageArea found under the
            // whole dialog, not one tied to a named input.
            TextView area = screen.findViewById(R.id.tvMessageArea);
            setup.waitFor(() -> area.getText().length() > 0);
            assertEquals("The verification code is wrong.", area.getText().toString());
            assertNull("a wrong code reports nothing", code.get());

            type(screen, R.id.nexon_arena_verify_code_code_edit_text, "123456");
            press(screen, R.id.nexon_arena_verify_code_verify);
            setup.waitFor(() -> code.get() != null);
            assertEquals(NXToyErrorCode.SUCCESS.getCode(), (int) code.get());
            assertEquals(EMAIL, verified.get().getString("KEY_EMAIL_ID"));
            // The seeded object itself is now verified, which shows the server marked the account
            // and did not only answer with success.
            assertEquals(true, account.verified);
        }
    }

    @Test
    public void resetPasswordRefusesShortAndUnequalPasswordsThenMapsServerCodes() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            RoutesProviders.Account account = seed(setup, "oldpassword", true, "654321");
            AtomicReference<Integer> code = new AtomicReference<>();
            NXPArenaResetPasswordDialog dialog = NXPArenaResetPasswordDialog.newInstance(setup.game, 0, EMAIL);
            dialog.setResultListener((c, text, bundle) -> code.set(c));
            View screen = show(setup, dialog, "reset");
            int codeInput = R.id.nexon_arena_reset_password_code_edit_text;
            int password = R.id.nexon_arena_reset_password_password_edit_text;
            int confirm = R.id.nexon_arena_reset_password_confirm_edit_text;
            int reset = R.id.nexon_arena_reset_password_reset;

            // This round is refused on the client: "short" has five characters, and the assertion
            // runs right after press with no wait for a server answer.
            type(screen, codeInput, "654321");
            type(screen, password, "short");
            type(screen, confirm, "short");
            press(screen, reset);
            assertEquals(setup.game.getString(R.string.npres_auth_arena_need_pw_length_less_than_eight), message(screen, password, R.id.tvMessageArea));

            type(screen, password, "newpassword1");
            type(screen, confirm, "newpassword2");
            press(screen, reset);
            assertEquals(setup.game.getString(R.string.npres_auth_arena_passwords_do_not_match), message(screen, confirm, R.id.tvMessageArea));
            // The seeded code is still in the server's map, so neither the short nor the unequal
            // passwords sent a request.
            assertEquals("nothing was sent: the code is still unused", "654321", RoutesProviders.codes(setup.server).get(EMAIL));

            // the server refuses the password in use: shown under the confirm field
            type(screen, codeInput, "654321");
            type(screen, password, "oldpassword");
            type(screen, confirm, "oldpassword");
            press(screen, reset);
            // The server answers asynchronously, so the test polls until the refusal shows under
            // the confirm field, not the password field.
            setup.waitFor(() -> message(screen, confirm, R.id.tvMessageArea).equals("This password is in use now."));

            // a wrong code: shown under the code field
            type(screen, codeInput, "111111");
            type(screen, password, "newpassword1");
            type(screen, confirm, "newpassword1");
            press(screen, reset);
            // A wrong code shows under the code field, whose message view has a different id from
            // the other fields.
            setup.waitFor(() -> message(screen, codeInput, R.id.nxp_common_edit_text_tvMessageArea).equals("The verification code is wrong."));
            // None of the refused attempts, on the client or on the server, reached the result
            // listener.
            assertNull(code.get());

            type(screen, codeInput, "654321");
            type(screen, password, "newpassword1");
            type(screen, confirm, "newpassword1");
            press(screen, reset);
            setup.waitFor(() -> code.get() != null);
            assertEquals(NXToyErrorCode.SUCCESS.getCode(), (int) code.get());
            // The server stores the new password hashed, the same way seed stored the old one.
            assertEquals(hash("newpassword1"), account.password);
        }
    }

    @Test
    public void changePasswordShowsAWrongCurrentPasswordOnItsFieldThenChanges() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            RoutesProviders.Account account = seed(setup, "oldpassword", true, "000001");
            AtomicReference<Bundle> changed = new AtomicReference<>();
            NXPArenaChangePasswordDialog dialog = NXPArenaChangePasswordDialog.newInstance(setup.game, 2, EMAIL);
            // The listener checks for success itself, so any other result code it gets fails the
            // test.
            dialog.setResultListener((c, text, bundle) -> {
                assertEquals(NXToyErrorCode.SUCCESS.getCode(), c);
                changed.set(bundle);
            });
            View screen = show(setup, dialog, "change");
            int current = R.id.nexon_arena_change_password_current_password_edit_text;
            int password = R.id.nexon_arena_change_password_password_edit_text;
            int confirm = R.id.nexon_arena_change_password_confirm_password_edit_text;

            type(screen, current, "notmypassword");
            type(screen, password, "newpassword1");
            type(screen, confirm, "newpassword1");
            press(screen, R.id.nexon_arena_change_password_reset);
            // The wrong current password shows under the current-password field, and no change is
            // reported.
            setup.waitFor(() -> message(screen, current, R.id.tvMessageArea).equals("The current password is wrong."));

            type(screen, current, "oldpassword");
            type(screen, password, "newpassword1");
            type(screen, confirm, "newpassword1");
            press(screen, R.id.nexon_arena_change_password_reset);
            setup.waitFor(() -> changed.get() != null);
            assertEquals(EMAIL, changed.get().getString("KEY_EMAIL_ID"));
            assertEquals(hash("newpassword1"), account.password);
        }
    }

    @Test
    public void arenaLoginAsksAnUnverifiedAccountForItsCodeAndSignsInAVerifiedOne() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            com.callalin.core.preference.NXToyCommonPreferenceController.getInstance().setUUID("device-uuid");
            com.callalin.core.preference.NXToyCommonPreferenceController.getInstance().setUUID2("device-uuid2");
            RoutesProviders.Account account = seed(setup, "password1", false, "999999");
            AtomicReference<Integer> code = new AtomicReference<>();
            // Arena login through the account opens NXPArenaLoginDialog, which the test then finds
            // by its fragment tag.
            setup.account().loginWithProvider(com.callalin.core.requestpostman.constants.NXToyLoginType.LoginTypeNXArena.getValue(), (c, text, bundle) -> code.set(c));
            setup.waitFor(() -> {
                setup.game.getFragmentManager().executePendingTransactions();
                android.app.Fragment f = setup.game.getFragmentManager().findFragmentByTag("NXPArenaLoginDialog");
                return f != null && f.getView() != null;
            });
            View login = setup.game.getFragmentManager().findFragmentByTag("NXPArenaLoginDialog").getView();
            type(login, R.id.nexon_arena_login_id_input_edit_view, EMAIL);
            type(login, R.id.nexon_arena_login_password_input_edit_view, "password1");
            press(login, R.id.nexon_arena_login_button);

            // not verified yet: the code screen comes up, and its code signs in
            setup.waitFor(() -> {
                setup.game.getFragmentManager().executePendingTransactions();
                android.app.Fragment f = setup.game.getFragmentManager().findFragmentByTag("NXPArenaVerificationCodeDialog");
                return f != null && f.getView() != null;
            });
            // While the account is unverified, the login has not finished: the callback is still
            // empty when the code screen appears.
            assertNull(code.get());
            View verify = setup.game.getFragmentManager().findFragmentByTag("NXPArenaVerificationCodeDialog").getView();
            // The code comes from the server's map, so it is the one seeded for this account.
            type(verify, R.id.nexon_arena_verify_code_code_edit_text, RoutesProviders.codes(setup.server).get(EMAIL));
            press(verify, R.id.nexon_arena_verify_code_verify);
            setup.waitFor(() -> code.get() != null);
            assertEquals(NXToyErrorCode.SUCCESS.getCode(), (int) code.get());
            assertEquals(true, account.verified);
        }
    }

    @Test
    public void arenaLoginShowsAnUnknownIdAndAWrongPasswordOnTheirFieldsAndCloseCancels() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            com.callalin.core.preference.NXToyCommonPreferenceController.getInstance().setUUID("device-uuid");
            com.callalin.core.preference.NXToyCommonPreferenceController.getInstance().setUUID2("device-uuid2");
            seed(setup, "password1", true, "000002");
            AtomicReference<Bundle> closed = new AtomicReference<>();
            setup.account().loginWithProvider(com.callalin.core.requestpostman.constants.NXToyLoginType.LoginTypeNXArena.getValue(), (c, text, bundle) -> {
                // Every callback must carry 90201, so a sign-in or any other result reaching the
                // listener fails the test.
                assertEquals(90201, c);
                closed.set(bundle);
            });
            setup.waitFor(() -> {
                setup.game.getFragmentManager().executePendingTransactions();
                android.app.Fragment f = setup.game.getFragmentManager().findFragmentByTag("NXPArenaLoginDialog");
                return f != null && f.getView() != null;
            });
            View login = setup.game.getFragmentManager().findFragmentByTag("NXPArenaLoginDialog").getView();
            int id = R.id.nexon_arena_login_id_input_edit_view;
            int password = R.id.nexon_arena_login_password_input_edit_view;
            type(login, id, "nobody@example.com");
            type(login, password, "password1");
            press(login, R.id.nexon_arena_login_button);
            // An unknown ID is reported under the ID field, and a wrong password under the
            // password field.
            setup.waitFor(() -> message(login, id, R.id.tvMessageArea).equals("No account uses this ID."));

            type(login, id, EMAIL);
            type(login, password, "password2");
            press(login, R.id.nexon_arena_login_button);
            setup.waitFor(() -> message(login, password, R.id.tvMessageArea).equals("The password is wrong."));

            press(login, R.id.closeBtn);
            setup.waitFor(() -> closed.get() != null);
            // The bundle's toyresult JSON carries the same error code as the callback's code.
            assertEquals(90201, new org.json.JSONObject(closed.get().getString("toyresult")).getInt("errorCode"));
        }
    }

    @Test
    public void sendCodeRefusesABadAddressBeforeAnyRequestAndShowsAnUnknownOneOnItsField() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            seed(setup, "password1", true, "000003");
            View screen = show(setup, kr.co.callalin.android.sns.nxarena.ui.NXPArenaSendCodeDialog.newInstance(setup.game), "send");
            int id = R.id.nexon_arena_send_code_id_edit_text;
            type(screen, id, "not-an-address");
            press(screen, R.id.nexon_arena_send_code_send_code);
            // The address check runs before any request: the message is there right after press,
            // with no wait.
            assertEquals(setup.game.getString(R.string.npres_auth_arena_need_id), message(screen, id, R.id.tvMessageArea));
            // The seeded code is unchanged, so the refused address sent no request for a new code.
            assertEquals("no code was sent", "000003", RoutesProviders.codes(setup.server).get(EMAIL));

            type(screen, id, "nobody@example.com");
            press(screen, R.id.nexon_arena_send_code_send_code);
            setup.waitFor(() -> message(screen, id, R.id.tvMessageArea).equals("No account uses this ID."));
        }
    }
}
