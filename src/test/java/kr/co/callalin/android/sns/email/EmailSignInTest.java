/*
 * Drives the e-mail sign-in fragments as a user would. Each test starts ExampleSetup in
 * try-with-resources and begins an e-mail login through setup.account(). screen waits for a
 * fragment by tag to be attached with a view, enter types into an input and clicks a button while
 * idling the main looper, and message reads the warning shown under an input. Accounts live in
 * RoutesProviders.accounts(server, 4): tests seed it before the login and read it afterwards to
 * see what a request did.
 */
package kr.co.callalin.android.sns.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.auth.model.NXPPendingAuthenticationInfo;
import com.callalin.example.ExampleSetup;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.android.sns.email.ui.NPEmailLoginCheckDialog;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import standin.server.RoutesProviders;

/**
 * The e-mail sign-in screens: the address and password rules refuse bad input before any
 * request, a new address goes on to sign-up, and a registered one to sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailSignInTest {

    static View screen(ExampleSetup setup, String tag) {
        // Each poll runs pending fragment transactions, since a committed fragment is only added
        // once they run, and accepts it only when it is added and has a view.
        setup.waitFor(() -> {
            setup.game.getFragmentManager().executePendingTransactions();
            Fragment f = setup.game.getFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null && f.isAdded();
        });
        return setup.game.getFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Types into an input view and presses a button, as the user would. */
    static void enter(View screen, int input, String text, int button) {
        ((NXInputEditView) screen.findViewById(input)).editText.setText(text);
        // Idling the main looper for a second lets tasks posted after the typing run before the
        // click; the idle after the click runs what the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An e-mail account the server knows, and the device ids that the SDK's start sets (sign-in sends them). */
    static void registered(ExampleSetup setup, String address, String password) {
        com.callalin.core.preference.NXToyCommonPreferenceController.getInstance().setUUID("device-uuid");
        com.callalin.core.preference.NXToyCommonPreferenceController.getInstance().setUUID2("device-uuid2");
        RoutesProviders.Account account = new RoutesProviders.Account();
        account.password = password;
        // Accounts are keyed by address, so putting the same address again replaces its password.
        RoutesProviders.accounts(setup.server, 4).put(address, account);
    }

    static String message(View screen, int input) {
        // The warning is read from the input view's own message area, which is empty until a
        // warning is shown.
        return ((TextView) screen.findViewById(input).findViewById(R.id.tvMessageArea)).getText().toString();
    }

    @Test
    public void badAddressAndShortPasswordAreRefusedBeforeAnyRequest() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            AtomicReference<Integer> answer = new AtomicReference<>();
            // Only the result code is kept; it stays null until the login ends.
            setup.account().loginWithProvider(NXToyLoginType.LoginTypeEmail.getValue(), (code, text, bundle) -> answer.set(code));

            View check = screen(setup, NPEmailLoginCheckDialog.TAG);
            enter(check, R.id.etEmailInput, "no-at-sign.example.com", R.id.btContinue);
            assertEquals("The e-mail format warning", setup.game.getString(R.string.np_email_login_check_email_format_warning_msg),
                    message(check, R.id.etEmailInput));
            // No sign-up screen means the malformed address was refused before any request was
            // sent.
            assertNull("no sign-up screen without a request", setup.game.getFragmentManager().findFragmentByTag("NPEmailLoginDialog"));

            enter(check, R.id.etEmailInput, "new.user@example.com", R.id.btContinue);
            View signUp = screen(setup, "NPEmailLoginDialog");
            // Five characters are refused and the six below accepted, so six is the shortest
            // password taken.
            enter(signUp, R.id.etPasswordInput, "abcde", R.id.btSignUp);
            assertEquals(setup.game.getString(R.string.np_email_login_password_length_warning_msg), message(signUp, R.id.etPasswordInput));
            assertTrue("no account made by a refused sign-up", RoutesProviders.accounts(setup.server, 4).isEmpty());

            enter(signUp, R.id.etPasswordInput, "abcdef", R.id.btSignUp);
            setup.waitFor(() -> answer.get() != null);
            assertEquals(NXToyErrorCode.SUCCESS.getCode(), (int) answer.get());
            // The server holds the password typed on the sign-up screen, so the sign-up went
            // through with it.
            assertEquals("abcdef", RoutesProviders.accounts(setup.server, 4).get("new.user@example.com").password);
        }
    }

    @Test
    public void aRegisteredAddressSignsInAndTheResultKeepsThePassword() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            registered(setup, "known@example.com", "secret99");
            AtomicReference<Bundle> answer = new AtomicReference<>();
            setup.account().loginWithProvider(NXToyLoginType.LoginTypeEmail.getValue(), (code, text, bundle) -> {
                assertEquals(NXToyErrorCode.SUCCESS.getCode(), code);
                answer.set(bundle);
            });

            enter(screen(setup, NPEmailLoginCheckDialog.TAG), R.id.etEmailInput, "known@example.com", R.id.btContinue);
            View signIn = screen(setup, "NPEmailLoginDialog");
            enter(signIn, R.id.etPasswordInput, "wrong-one", R.id.btLogin);
            // The warning appears only after the server answers, so the test waits for it; the
            // sign-in screen stays open.
            setup.waitFor(() -> message(signIn, R.id.etPasswordInput).length() > 0);
            assertEquals(setup.game.getString(R.string.np_email_login_check_password_msg), message(signIn, R.id.etPasswordInput));

            enter(signIn, R.id.etPasswordInput, "secret99", R.id.btLogin);
            setup.waitFor(() -> answer.get() != null);
            // The password typed comes back in the result bundle, under this key, as the pending
            // authentication info's password characters.
            NXPPendingAuthenticationInfo pending = answer.get().getParcelable("legacy_auth_info_for_email_and_arena");
            assertEquals("secret99", new String(pending.getProviderAuthenticationInfo().getPasswordChars()));
        }
    }

    @Test
    public void theGameSignsInOnceWithTheDialogsAnswerAndTheSessionHoldsIt() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            registered(setup, "known@example.com", "secret99");
            AtomicReference<NXToyResult> answer = new AtomicReference<>();
            // loginWithType answers with a result object rather than a code, and its success must
            // leave a session behind.
            setup.account().loginWithType(setup.game, NXToyLoginType.LoginTypeEmail.getValue(), answer::set);

            enter(screen(setup, NPEmailLoginCheckDialog.TAG), R.id.etEmailInput, "known@example.com", R.id.btContinue);
            enter(screen(setup, "NPEmailLoginDialog"), R.id.etPasswordInput, "secret99", R.id.btLogin);
            setup.waitFor(() -> answer.get() != null);
            assertEquals(NXToyErrorCode.SUCCESS.getCode(), answer.get().errorCode);
            NXToySession session = NXToySessionManager.getInstance().getSession();
            assertEquals(NXToyLoginType.LoginTypeEmail.getValue(), session.getType());
            // The session's token equals the one the server issued for that user id, so the
            // session came from this dialog's sign-in.
            assertEquals("the dialog's sign-in is the session", setup.server.state.get("token." + session.getUserId()), session.getNptoken());
        }
    }

    @Test
    public void forgotPasswordMailsTheResetAndItsSuccessScreenGoesBackToSignIn() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            // The account is put in without the device ids that registered sets, as this test
            // never signs in.
            RoutesProviders.Account account = new RoutesProviders.Account();
            account.password = "secret99";
            RoutesProviders.accounts(setup.server, 4).put("known@example.com", account);
            setup.account().loginWithProvider(NXToyLoginType.LoginTypeEmail.getValue(), (code, text, bundle) -> { });
            enter(screen(setup, NPEmailLoginCheckDialog.TAG), R.id.etEmailInput, "known@example.com", R.id.btContinue);
            View signIn = screen(setup, "NPEmailLoginDialog");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            signIn.findViewById(R.id.forgot_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The reset dialog sends the mail for the address entered on the first screen.
            screen(setup, "NPEmailResetPasswordDialog").findViewById(R.id.btResetPasswd).performClick();

            View success = screen(setup, "NPEmailResetPasswordSuccessDialog");
            assertTrue(((TextView) success.findViewById(R.id.tvMessageArea)).getText().toString().contains("known@example.com"));
            // The server counts exactly one reset mail for the address.
            assertEquals(1, (int) RoutesProviders.resetMails(setup.server).get("known@example.com"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            success.findViewById(R.id.btGoBack).performClick();
            // Going back shows a fresh sign-in screen, not the view from before the reset.
            assertTrue(screen(setup, "NPEmailLoginDialog") != signIn);
        }
    }
}
