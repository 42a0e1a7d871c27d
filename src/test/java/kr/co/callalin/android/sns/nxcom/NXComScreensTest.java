/*
 * Runs the nxcom account screens under Robolectric, reusing the Arena test's type, press and
 * message helpers. It covers the sign-in form's client-side and server-side refusals, a member SN
 * look-up started from a TPA page, and the user-authentication page passing a pop-up's answer back
 * into its own script. screen waits for a dialog fragment's window to be shown and returns its
 * decor view. web digs the WebView out of that view, and redirect sends a URL through the
 * WebView's client so the code reacts as if the page had navigated there.
 */
package kr.co.callalin.android.sns.nxcom;

import static kr.co.callalin.android.sns.nxarena.ArenaScreensTest.message;
import static kr.co.callalin.android.sns.nxarena.ArenaScreensTest.press;
import static kr.co.callalin.android.sns.nxarena.ArenaScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.example.ExampleSetup;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.android.sns.nxcom.ui.NPGetNexonSNDialog;
import kr.co.callalin.android.sns.nxcom.ui.NPNXComWebDialog;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;
import standin.server.RoutesProviders;

/**
 * The nxcom screens through NPAccount: the sign-in form's refusals, the member SN look-up by a
 * TPA's page, and the user authentication page handing its pop-up's answer to its callback.
 */
@RunWith(RobolectricTestRunner.class)
public class NXComScreensTest {

    /**
     * Waits until the fragment with this tag has a dialog whose decor view is shown, then returns
     * that decor view. The decor view covers the whole window, including content that is not under
     * the fragment's getView.
     */
    static View screen(ExampleSetup setup, String tag) {
        setup.waitFor(() -> {
            setup.game.getFragmentManager().executePendingTransactions();
            DialogFragment f = (DialogFragment) setup.game.getFragmentManager().findFragmentByTag(tag);
            return f != null && f.getDialog() != null && f.getDialog().getWindow().getDecorView().isShown();
        });
        return ((DialogFragment) setup.game.getFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null if the tree has
     * none.
     */
    static WebView web(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = web(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Calls the WebView client's shouldOverrideUrlLoading directly, so the dialog handles the URL
     * as a page navigation. The return value is ignored.
     */
    static void redirect(WebView web, String url) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void signInFormRefusesNoIdAndAWrongPasswordThenSignsTheMemberIn() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            RoutesProviders.Account member = new RoutesProviders.Account();
            // Unlike the Arena accounts, this member's password is stored as typed, with no hash.
            member.password = "pass1234";
            member.guid = "g-1";
            RoutesProviders.members(setup.server).put("nxuser", member);
            AtomicReference<NXToyResult> result = new AtomicReference<>();
            setup.account().loginWithType(setup.game, 1, result::set);
            View form = screen(setup, "NXPNXComSignInDialog");

            // An ID of a single space counts as no ID, and that refusal shows under the password
            // field.
            type(form, R.id.etIdInput, " ");
            type(form, R.id.etPasswordInput, "pass1234");
            press(form, R.id.nplogin_login_btn);
            assertEquals(setup.game.getString(R.string.nplogin_need_id), message(form, R.id.etPasswordInput, R.id.tvMessageArea));

            type(form, R.id.etIdInput, "nxuser");
            type(form, R.id.etPasswordInput, "wrong");
            press(form, R.id.nplogin_login_btn);
            // A wrong password reaches the server; its refusal shows under the password field, and
            // the login result stays empty.
            setup.waitFor(() -> message(form, R.id.etPasswordInput, R.id.tvMessageArea).equals("The ID or password is wrong."));
            assertNull(result.get());

            type(form, R.id.etPasswordInput, "pass1234");
            press(form, R.id.nplogin_login_btn);
            setup.waitFor(() -> result.get() != null);
            assertEquals(0, result.get().errorCode);
        }
    }

    @Test
    public void nexonSNByATpaPageIsTheMemberOfItsToken() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            AtomicReference<NXToyResult> result = new AtomicReference<>();
            setup.account().getNexonSN(setup.game, false, result::set);
            screen(setup, NPGetNexonSNDialog.TAG);
            ((NPGetNexonSNDialog) setup.game.getFragmentManager().findFragmentByTag(NPGetNexonSNDialog.TAG)).onClick("104");
            redirect(web(screen(setup, "NPDialogBase")), "nxp://NexonComTPAAuth?token=naver-token-1");
            setup.waitFor(() -> result.get() != null);
            // The SN handed back is the npsn the server keeps for the member keyed "tpa:" plus the
            // token from the redirect.
            assertEquals(RoutesProviders.members(setup.server).get("tpa:naver-token-1").npsn, ((NXToyNexonSNResult) result.get()).result.nexonSN);
        }
    }

    @Test
    public void userAuthHandsThePopUpsAnswerEscapedToThePageThenItsCloseToTheListener() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            AtomicReference<Bundle> closed = new AtomicReference<>();
            setup.account().showNXComUserAuth(setup.game, "ac-1", (code, text, bundle) -> {
                assertEquals(0, code);
                closed.set(bundle);
            });
            WebView page = web(screen(setup, "NPNXComUserAuthWebDialog"));
            // The authpopup URL opens a second web dialog for the pop-up, and the test finds it by
            // its own tag.
            redirect(page, "nxp://authpopup/?openurl=https://verify.example/popup.aspx?mode=phone&protocol=webkit");
            redirect(web(screen(setup, "NPNXComSignUpUserAuthWebDialog")), "nxp://authsuccess/?callbackfunc=onVerified&name=O'Brien");
            // The pop-up's success answer becomes a call to the named callback on the first page,
            // with the apostrophe in the name escaped by a backslash.
            setup.waitFor(() -> "javascript:onVerified('O\\'Brien');".equals(page.getUrl()));

            redirect(page, "nxp://webviewclose");
            setup.waitFor(() -> closed.get() != null);
            // Closing the page ends with code 0 and a bundle with no KEY_RESULT.
            assertNull(closed.get().getString(NPNXComWebDialog.KEY_RESULT));
        }
    }
}
