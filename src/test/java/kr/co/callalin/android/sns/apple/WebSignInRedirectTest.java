/*
 * Drives the web sign-in dialogs with redirect URLs and checks what each flow reports back. Each
 * test starts a sign-in through the account's loginWithProvider, or for the TPA flow shows the
 * dialog itself. It then waits until the dialog's window holds a WebView, hands a redirect URL to
 * that view's WebViewClient as the page would, and waits for the callback. Listener results travel
 * back to the test thread through an AtomicReference. redirect must follow the call that opens the
 * dialog, because it waits for that dialog to appear.
 */
package kr.co.callalin.android.sns.apple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.example.ExampleSetup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.android.sns.NPAuthListener;

/**
 * The web sign-in dialogs (Apple, Japan): the redirect the sign-in page ends on is read into the
 * result the listener gets, and a cancel or failure redirect into its error code.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSignInRedirectTest {

    /**
     * Snapshot of the three listener arguments, so the assertions can read them after the callback
     * has returned.
     */
    static final class Answer {
        int code;
        String text;
        Bundle bundle;
    }

    /**
     * Each callback stores a fresh Answer, so a later call replaces an earlier one; the reference
     * turning non-null is the signal redirect waits for.
     */
    static NPAuthListener into(AtomicReference<Answer> ref) {
        return (code, text, bundle) -> {
            Answer a = new Answer();
            a.code = code;
            a.text = text;
            a.bundle = bundle;
            ref.set(a);
        };
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree
     * holds none.
     */
    static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The sign-in page navigates to a redirect URL, as the web view would hand it over. */
    static Answer redirect(ExampleSetup setup, AtomicReference<Answer> answer, String url) {
        // All three checks must pass before the lookups below run: the fragment exists, its Dialog
        // has been created, and its window contains a WebView. Otherwise those lookups could throw
        // NullPointerException.
        setup.waitFor(() -> {
            setup.game.getFragmentManager().executePendingTransactions();
            Fragment f = setup.game.getFragmentManager().findFragmentByTag("NXPWebDialog");
            return f != null && ((DialogFragment) f).getDialog() != null && find(((DialogFragment) f).getDialog().getWindow().getDecorView()) != null;
        });
        DialogFragment dialog = (DialogFragment) setup.game.getFragmentManager().findFragmentByTag("NXPWebDialog");
        WebView web = find(dialog.getDialog().getWindow().getDecorView());
        // The client returning true means it consumed the URL instead of letting the web view load
        // it, so the assertion fails for a redirect the dialog does not recognise.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        // The listener may be called after shouldOverrideUrlLoading returns, so the answer is
        // polled for.
        setup.waitFor(() -> answer.get() != null);
        return answer.get();
    }

    /**
     * Builds a three-part, dot-separated token whose middle part is the Base64 of a JSON payload
     * with sub and email claims, between fixed first and last parts; NO_WRAP keeps line breaks out
     * of it.
     */
    static String idToken(String sub, String email) throws Exception {
        String payload = new JSONObject().put("sub", sub).put("email", email).toString();
        return "eyJhbGciOiJSUzI1NiJ9." + Base64.encodeToString(payload.getBytes("UTF-8"), Base64.NO_WRAP) + ".c2ln";
    }

    @Test
    public void appleCompleteRedirectSignsInAsTheTokensUser() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NXPAppleSignIn apple = new NXPAppleSignIn(setup.game);
            AtomicReference<Answer> answer = new AtomicReference<>();
            setup.account().loginWithProvider(NXToyLoginType.LoginTypeApple.getValue(), into(answer));
            // The token parameter carries JSON with braces, quotes and colons, so it is
            // URL-encoded to survive as a single query value.
            String token = new JSONObject().put("id_token", idToken("001234.abcd", "me@privaterelay.example"))
                    .put("refresh_token", "r-1").toString();
            Answer signedIn = redirect(setup, answer, "nexon://apple-sign-in/complete?token=" + URLEncoder.encode(token, "UTF-8"));

            assertEquals(NXToyErrorCode.SUCCESS.getCode(), signedIn.code);
            // KEY_ID is read from the sub claim inside id_token, KEY_EMAIL from its email claim
            // and KEY_REFRESH_TOKEN from refresh_token.
            assertEquals("001234.abcd", signedIn.bundle.getString("KEY_ID"));
            assertEquals("me@privaterelay.example", signedIn.bundle.getString("KEY_EMAIL"));
            assertEquals("r-1", signedIn.bundle.getString("KEY_REFRESH_TOKEN"));
            // Connection may be recorded after the listener fires, so it is awaited rather than
            // asserted.
            setup.waitFor(apple::isConnected);
        }
    }

    @Test
    public void appleFailRedirectsMapToCancelServerErrorAndParseError() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NXPAppleSignIn apple = new NXPAppleSignIn(setup.game);
            // Each case pairs a redirect URL with the expected error code as a string: a cancel
            // error, another error value, and a complete redirect whose id_token "x" has no
            // payload part to read.
            String[][] cases = {
                    {"nexon://apple-sign-in/fail?error=user_cancelled_authorize", String.valueOf(NXToyErrorCode.APPLE_AUTH_USER_CANCELED.getCode())},
                    {"nexon://apple-sign-in/fail?error=invalid_client", String.valueOf(NXToyErrorCode.APPLE_AUTH_SERVER_ERROR.getCode())},
                    {"nexon://apple-sign-in/complete?token=" + URLEncoder.encode("{\"id_token\":\"x\"}", "UTF-8"), String.valueOf(NXToyErrorCode.APPLE_AUTH_PARSE_ERROR.getCode())},
            };
            for (String[] c : cases) {
                AtomicReference<Answer> answer = new AtomicReference<>();
                setup.account().loginWithProvider(NXToyLoginType.LoginTypeApple.getValue(), into(answer));
                // The URL doubles as the assertion message, naming the failing case.
                assertEquals(c[0], Integer.parseInt(c[1]), redirect(setup, answer, c[0]).code);
                // The previous dialog must be gone before the next case, or redirect would find it
                // and deliver the URL to the old dialog.
                setup.waitFor(() -> {
                    setup.game.getFragmentManager().executePendingTransactions();
                    return setup.game.getFragmentManager().findFragmentByTag("NXPWebDialog") == null;
                });
            }
            // None of the three redirects may leave Apple connected.
            assertFalse(apple.isConnected());
        }
    }

    @Test
    public void japanSuccessRedirectGivesTheMemberAndCloseACancel() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            AtomicReference<Answer> answer = new AtomicReference<>();
            setup.account().loginWithProvider(NXToyLoginType.LoginTypeNXJapan.getValue(), into(answer));
            // memberSN becomes KEY_ID; the email value is percent-encoded as a query value would
            // be.
            Answer signedIn = redirect(setup, answer, "nxptoy://authhost.example/authsuccess?memberSN=77001&email=jp%40example.com");
            assertEquals(NXToyErrorCode.SUCCESS.getCode(), signedIn.code);
            assertEquals("77001", signedIn.bundle.getString("KEY_ID"));

            // The first dialog must be removed before the second sign-in, for the same reason as
            // in the Apple cases.
            setup.waitFor(() -> {
                setup.game.getFragmentManager().executePendingTransactions();
                return setup.game.getFragmentManager().findFragmentByTag("NXPWebDialog") == null;
            });
            AtomicReference<Answer> closed = new AtomicReference<>();
            setup.account().loginWithProvider(NXToyLoginType.LoginTypeNXJapan.getValue(), into(closed));
            // A close redirect with no parameters is expected to end the sign-in with code 90201.
            assertEquals(90201, redirect(setup, closed, "nxptoy://authhost.example/webviewclose").code);
        }
    }

    @Test
    public void nxcomTpaRedirectGivesTheTokenWithTheStateItSentAndNoTokenAFailure() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            // One URL carries a token and the other only an error, so each branch of the callback
            // is reached once.
            for (String url : new String[]{"nxp://NexonComTPAAuth?token=tpa-token-1", "nxp://NexonComTPAAuth?error=denied"}) {
                AtomicReference<String> result = new AtomicReference<>();
                kr.co.callalin.android.sns.nxcom.ui.NXPNXComLoginByTPADialog dialog =
                        kr.co.callalin.android.sns.nxcom.ui.NXPNXComLoginByTPADialog.newInstance(setup.game, "google");
                dialog.setResultListener(new kr.co.callalin.android.sns.nxcom.ui.NXPNXComLoginByTPADialog.WebTPACallback() {
                    @Override
                    public void onSuccess(String token, String state) {
                        // Packs the token, whether the returned state equals the KEY_TPA_STATE
                        // argument the dialog was created with, and the state's length into one
                        // string, so a single comparison checks all three.
                        result.set(token + " " + state.equals(dialog.getArguments().getString(kr.co.callalin.android.sns.nxcom.ui.NXPNXComLoginByTPADialog.KEY_TPA_STATE)) + " " + state.length());
                    }

                    @Override
                    public void onFailure(String message) {
                        result.set(message);
                    }
                });
                // Shown directly rather than through loginWithProvider, so the wait below checks
                // this instance instead of looking the dialog up by tag.
                dialog.showDialog(setup.game, "tpa");
                setup.waitFor(() -> {
                    setup.game.getFragmentManager().executePendingTransactions();
                    return dialog.getDialog() != null && find(dialog.getDialog().getWindow().getDecorView()) != null;
                });
                WebView web = find(dialog.getDialog().getWindow().getDecorView());
                assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
                setup.waitFor(() -> result.get() != null);
                // The token case expects "tpa-token-1 true 64": the state matches and is 64
                // characters long. The error case expects the failure message.
                assertEquals(url.contains("token=") ? "tpa-token-1 true 64" : "internal parsing error occurred.", result.get());
            }
        }
    }
}
