/*
 * Drives the second password flows end to end. Each test starts ExampleSetup and logs in as a
 * guest, then seeds or reads the current user's record in the server's state map. It opens a flow
 * through setup.account() and types into and clicks views of the top screen, answering pop-ups on
 * the way. Flow results come back through answer, which result() waits for and then clears, so
 * each callback is read once. mailLink() plays the user opening the mailed link by requesting the
 * server's mail URL with the key the server stored.
 */
package kr.co.callalin.toy.android.ui.secondpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.example.ExampleScreens;
import com.callalin.example.ExampleSetup;
import com.callalin.npaccount.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.npaccount.secondpassword.result.NXToySecondPasswordResult;

/**
 * The second password through NPAccount and its screens against the stand-in server: register,
 * the mail, verify, change, reset (forgot it), lock, register pending; with the presenters'
 * branches: wrong password, lock, the pending states and their resend.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondPasswordTest {
    /**
     * Created fresh before each test and closed after it; it gives access to the game, the server
     * and its state, and the account calls.
     */
    private ExampleSetup setup;
    /**
     * The last result a flow's callback handed back; result() takes it and resets it to null.
     */
    private final AtomicReference<NXToyResult> answer = new AtomicReference<>();

    @Before
    public void start() throws Exception {
        setup = ExampleSetup.start();
        // Every second password call below needs a logged-in session, and the server keys below
        // use that session's user id; errorCode 0 means the login succeeded.
        NXToyResult login = setup.await(done -> setup.account().loginWithType(setup.game, NXToyLoginType.LoginTypeGuest.getValue(), done::accept));
        assertEquals(0, login.errorCode);
    }

    @After
    public void stop() {
        setup.close();
    }

    private JsonObject user() {
        // The current user's record is stored under "A.2pw." plus the session user id; the tests
        // read its status, failures and password fields.
        return (JsonObject) setup.server.state.get("A.2pw." + NXToySessionManager.getInstance().getSession().getUserId());
    }

    /** A user whose second password is registered, as the confirmed mail leaves it. */
    private void registered(String password) {
        JsonObject user = new JsonObject();
        // Status 3 is what the tests later expect of a user whose registration went through, and
        // failures 0 leaves every try available.
        user.addProperty("status", 3);
        user.addProperty("failures", 0);
        user.addProperty("email", "player@example.com");
        user.addProperty("password", password);
        setup.server.state.put("A.2pw." + NXToySessionManager.getInstance().getSession().getUserId(), user);
    }

    private View screen(int id) {
        // Polls until the topmost screen's dialog contains the view, because screens open only
        // after a request or a click has been handled.
        setup.waitFor(() -> ExampleScreens.top(setup.game) != null
                && ExampleScreens.top(setup.game).getDialog().findViewById(id) != null);
        return ExampleScreens.top(setup.game).getDialog().findViewById(id);
    }

    private void type(int id, String text) {
        View view = screen(id);
        // Some fields are NXInputEditView and others plain EditText. Both are edited by appending
        // to their Editable, which adds to any text already there.
        if (view instanceof NXInputEditView) {
            ((NXInputEditView) view).getEditable().append(text);
        } else {
            ((EditText) view).getText().append(text);
        }
        setup.waitFor(() -> true);
    }

    /** Presses a button of the message box (or confirm dialog) shown last. */
    private void answerBox(int buttonId) {
        setup.waitFor(() -> {
            // getLatestDialog returns the dialog shown most recently, so this waits for a showing
            // pop-up that holds the requested button.
            Dialog box = ShadowDialog.getLatestDialog();
            return box != null && box.isShowing() && box.findViewById(buttonId) != null;
        });
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        setup.waitFor(() -> true);
    }

    private NXToySecondPasswordResult result() {
        // Blocks until a flow's callback sets answer; getAndSet(null) clears it so the next call
        // waits for a new callback.
        setup.waitFor(() -> answer.get() != null);
        return (NXToySecondPasswordResult) answer.getAndSet(null);
    }

    private String errorText() {
        // The verify screen shows both its description and its error messages in this single
        // TextView.
        return ((TextView) screen(R.id.nxp_second_password_verify_description_or_error)).getText().toString();
    }

    private void verifyScreen() {
        setup.account().verifySecondPassword(setup.game, answer::set);
    }

    private void mailLink() throws Exception {
        String guid = NXToySessionManager.getInstance().getSession().getUserId();
        // The link carries npsn, the session user id, and the key the server saved under
        // "A2.mail." plus that id when it sent the mail; a 200 means the server accepted it.
        HttpURLConnection link = (HttpURLConnection) new URL(setup.server.url() + "/2ndPassword/mail?npsn=" + guid
                + "&key=" + setup.server.state.get("A2.mail." + guid)).openConnection();
        assertEquals(200, link.getResponseCode());
    }

    @Test
    public void registerThenConfirmTheMailThenVerify() throws Exception {
        // Registration needs an email and a matching password typed twice; the confirm pop-up must
        // then be accepted.
        setup.account().setupSecondPassword(setup.game, answer::set);
        type(R.id.nxp_second_password_register_input_email, "player@example.com");
        type(R.id.nxp_second_password_register_input_password, "246810");
        type(R.id.nxp_second_password_register_input_confirm_password, "246810");
        screen(R.id.nxp_second_password_register_confirm).performClick();
        answerBox(R.id.nxp_second_password_register_confirm_confirm_button);
        // registered pending its mail: the register pending screen; closing it ends set up
        screen(R.id.nxp_second_password_pending_view_resend);
        screen(R.id.closeBtn).performClick();
        NXToySecondPasswordResult setUp = result();
        assertEquals(0, setUp.errorCode);
        // Before the mail link is opened the status reads Processing; once the link is opened,
        // verifying with the same password reports Registered.
        assertEquals(NXPSecondPasswordState.Processing.getValue(), setUp.result.authStatus);

        mailLink();
        verifyScreen();
        // No button is pressed: typing the password is enough for the verify screen to send it,
        // and result() waits for its answer.
        type(R.id.nxp_second_password_verify_password_edit_text, "246810");
        NXToySecondPasswordResult verified = result();
        assertEquals(0, verified.errorCode);
        assertEquals(NXPSecondPasswordState.Registered.getValue(), verified.result.authStatus);
    }

    @Test
    public void wrongPasswordsCountDownThenLock() throws Exception {
        registered("135790");
        verifyScreen();
        type(R.id.nxp_second_password_verify_password_edit_text, "000000");
        // Waits for both the server's count and the screen's error text, since the text appears
        // only once the response has been handled.
        setup.waitFor(() -> user().get("failures").getAsInt() == 1 && !errorText().isEmpty());
        // One miss leaves 4 tries; the loop below makes misses 2 through 5, and the fifth locks
        // the password.
        assertEquals("The password is wrong. 4 tries left.", errorText());
        assertNull("the screen stays open", answer.get());
        for (int failures = 2; failures <= 5; failures++) {
            int count = failures;
            type(R.id.nxp_second_password_verify_password_edit_text, "000000");
            setup.waitFor(() -> user().get("failures").getAsInt() == count);
            // After misses 2 to 4 the screen empties the field for the next try. The fifth miss
            // opens the lock screen instead, so no empty field is awaited then.
            if (count < 5) {
                setup.waitFor(() -> ((TextView) screen(R.id.nxp_second_password_verify_password_edit_text)).length() == 0);
            }
        }
        // the lock pending screen, then the user closes it
        screen(R.id.nxp_second_password_pending_view_resend);
        screen(R.id.closeBtn).performClick();
        NXToySecondPasswordResult locked = result();
        assertEquals(NXToyErrorCode.SECOND_PASSWORD_VERIFY_LOCKED_CANCELLED.getCode(), locked.errorCode);
        assertEquals(NXPSecondPasswordState.Locked.getValue(), locked.result.authStatus);

        // a locked password asks for no password: the lock screen straight away; its resend sends
        // the reset mail, whose link leads to a new password
        verifyScreen();
        // Resend on the lock screen asks for confirmation, and its positive button sends the mail
        // whose link the test opens next.
        screen(R.id.nxp_second_password_pending_view_resend).performClick();
        answerBox(R.id.alert_btn_positive);
        mailLink();
        SystemClock.sleep(1000); // past the repeated-tap guard
        screen(R.id.closeBtn).performClick();
        // Closing the lock screen after the mail was sent still reports the locked-cancel error.
        assertEquals(NXToyErrorCode.SECOND_PASSWORD_VERIFY_LOCKED_CANCELLED.getCode(), result().errorCode);
        verifyScreen();
        // Once the link has been opened, verifying shows the new password form instead of the
        // password entry; the test ends when that field appears.
        screen(R.id.nxp_second_password_register_input_password);
    }

    @Test
    public void forgottenPasswordResetsThroughTheMail() throws Exception {
        registered("135790");
        verifyScreen();
        // The change password link on the verify screen leads to the pending screen; closing it
        // reports RESET_CANCELLED.
        screen(R.id.nxp_second_password_verify_change_password).performClick();
        screen(R.id.nxp_second_password_pending_view_resend);
        screen(R.id.closeBtn).performClick();
        assertEquals(NXToyErrorCode.SECOND_PASSWORD_VERIFY_RESET_CANCELLED.getCode(), result().errorCode);

        // the reset mail's link; next time: the change password screen, then the password is asked with the new one
        mailLink();
        verifyScreen();
        type(R.id.nxp_second_password_register_input_password, "112233");
        type(R.id.nxp_second_password_register_input_confirm_password, "112233");
        screen(R.id.nxp_second_password_register_confirm).performClick();
        // Two pop-ups in turn: the first confirms the new password, then an alert's positive
        // button, after which the verify screen asks for the new one.
        answerBox(R.id.nxp_second_password_register_confirm_confirm_button);
        answerBox(R.id.alert_btn_positive);
        type(R.id.nxp_second_password_verify_password_edit_text, "112233");
        NXToySecondPasswordResult verified = result();
        assertEquals(0, verified.errorCode);
        // The server record is back at status 3 once the new password is set and verified.
        assertEquals(3, user().get("status").getAsInt());
    }

    @Test
    public void changeOnTheSetupScreen() throws Exception {
        registered("135790");
        setup.account().setupSecondPassword(setup.game, answer::set);
        // On the setup screen, the change button also leads to the pending screen. Here the link
        // is opened while that screen still shows, and closing it reports error 0 rather than a
        // cancel error.
        screen(R.id.nxp_second_password_setup_change_password_button).performClick();
        screen(R.id.nxp_second_password_pending_view_resend);
        mailLink();
        screen(R.id.closeBtn).performClick();
        assertEquals(0, result().errorCode);

        // Since the link was opened, a second setup goes straight to the new password form.
        setup.account().setupSecondPassword(setup.game, answer::set);
        type(R.id.nxp_second_password_register_input_password, "112233");
        type(R.id.nxp_second_password_register_input_confirm_password, "112233");
        screen(R.id.nxp_second_password_register_confirm).performClick();
        answerBox(R.id.nxp_second_password_register_confirm_confirm_button);
        answerBox(R.id.alert_btn_positive);
        // The setup screen's change button shows again once the new password is saved, so waiting
        // for it marks the end of the change.
        screen(R.id.nxp_second_password_setup_change_password_button);
        screen(R.id.closeBtn).performClick();
        assertEquals(NXPSecondPasswordState.Registered.getValue(), result().result.authStatus);
        assertEquals("112233", user().get("password").getAsString());
    }

    @Test
    public void setupUnregistersAfterThePassword() {
        registered("135790");
        setup.account().setupSecondPassword(setup.game, answer::set);
        // Unregister asks for the current password first, and an alert then needs its positive
        // button before the result arrives.
        screen(R.id.nxp_second_password_setup_unregister_button).performClick();
        type(R.id.nxp_second_password_verify_password_edit_text, "135790");
        answerBox(R.id.alert_btn_positive);
        NXToySecondPasswordResult unregistered = result();
        assertEquals(0, unregistered.errorCode);
        assertEquals(NXPSecondPasswordState.Unregistered.getValue(), unregistered.result.authStatus);
        assertEquals(0, user().get("status").getAsInt());
    }

    @Test
    public void registerPendingCancelFailsOnlyWhereRequired() throws Exception {
        // With "A.2pw.required" set and status 2, verifying opens the register pending screen at
        // once.
        setup.server.state.put("A.2pw.required", true);
        JsonObject user = new JsonObject();
        user.addProperty("status", 2);
        user.addProperty("failures", 0);
        user.addProperty("email", "player@example.com");
        setup.server.state.put("A.2pw." + NXToySessionManager.getInstance().getSession().getUserId(), user);
        verifyScreen();
        screen(R.id.nxp_second_password_pending_view_resend).performClick();
        answerBox(R.id.alert_btn_positive);
        SystemClock.sleep(1000); // past the repeated-tap guard
        screen(R.id.closeBtn).performClick();
        // While the flag is set, closing the pending screen reports PROCESSING_CANCELLED.
        assertEquals(NXToyErrorCode.SECOND_PASSWORD_VERIFY_PROCESSING_CANCELLED.getCode(), result().errorCode);

        // With the flag removed, setup on the same pending user closes with error 0 and state
        // Processing.
        setup.server.state.remove("A.2pw.required");
        setup.account().setupSecondPassword(setup.game, answer::set);
        screen(R.id.nxp_second_password_pending_view_resend);
        screen(R.id.closeBtn).performClick();
        NXToySecondPasswordResult notRequired = result();
        assertEquals(0, notRequired.errorCode);
        assertEquals(NXPSecondPasswordState.Processing.getValue(), notRequired.result.authStatus);
        mailLink(); // the resent registration mail registers
        assertEquals(3, user().get("status").getAsInt());
    }
}
