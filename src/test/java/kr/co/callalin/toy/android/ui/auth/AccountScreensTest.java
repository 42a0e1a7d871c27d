/*
 * Drives the account dialogs as a player would. Each test opens a screen through NPAccount, waits
 * until its DialogFragment is found by tag and has a dialog, clicks views in it, then checks the
 * callback result and what the server recorded in its state. The screen helper looks a dialog up
 * by tag and returns its decor view or null, so waitFor(() -> screen(tag) != null) waits for the
 * dialog to show. The tap helper moves the clock ahead before each click. guestSignIn gives a
 * session whose user id keys the server-side records.
 */
package kr.co.callalin.toy.android.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.example.ExampleSetup;
import com.callalin.npaccount.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;

/**
 * The account screens as the game opens them through NPAccount: login select, account menu (transfer
 * code steps), terms consent at sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private ExampleSetup setup;

    @Before
    public void start() throws Exception {
        setup = ExampleSetup.start(); // initialises as the example does: providers, then enterToy
    }

    @After
    public void stop() {
        setup.close();
    }

    /**
     * Pending fragment transactions run first, since a dialog that was just committed is not found
     * by tag until they do. Null covers both a missing fragment and a fragment whose dialog is not
     * made yet.
     */
    private View screen(String tag) {
        setup.game.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) setup.game.getFragmentManager().findFragmentByTag(tag);
        return dialog == null || dialog.getDialog() == null ? null : dialog.getDialog().getWindow().getDecorView();
    }

    private void tap(String tag, int id) {
        // clicks a moment apart, as a user's are
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // screen(tag) must not be null here, so callers wait for the screen before the first tap.
        screen(tag).findViewById(id).performClick();
    }

    private String guestSignIn() {
        // Returns the user id of the session this guest sign-in made; the server's "A.agreed." and
        // "A.mg." records are checked against it.
        setup.await(done -> setup.account().loginWithType(setup.game, NXToyLoginType.LoginTypeGuest.getValue(), done::accept));
        return NXToySessionManager.getInstance().getSession().getUserId();
    }

    @Test
    public void loginSelectSignsInWithTheTypeThePlayerPicks() {
        // The options offer the login types 9001 and 9999 on the select screen. The test picks
        // "9001" by its string, and the session's type is then 9001.
        setup.account().setOptions(new kr.co.callalin.npaccount.setting.NPOptions(java.util.Arrays.asList(9001, 9999)));
        NXToyResult[] answer = new NXToyResult[1];
        setup.account().login(setup.game, r -> answer[0] = r);
        setup.waitFor(() -> {
            setup.game.getFragmentManager().executePendingTransactions();
            return setup.game.getFragmentManager().findFragmentByTag(NXPLoginSelectDialog.TAG) != null;
        });
        ((NXPLoginSelectDialog) setup.game.getFragmentManager().findFragmentByTag(NXPLoginSelectDialog.TAG)).onClick("9001");
        setup.waitFor(() -> answer[0] != null);
        assertEquals(0, answer[0].errorCode);
        assertTrue(answer[0] instanceof NXToyLoginResult);
        assertEquals(9001, NXToySessionManager.getInstance().getSession().getType());
    }

    @Test
    public void accountMenuMakesATransferCodeAndStepsBack() {
        String guid = guestSignIn();
        String tag = NXPAccountMenuDialog.TAG;
        NXToyResult[] closed = new NXToyResult[1];
        setup.account().showAccountMenu(setup.game, r -> closed[0] = r);
        setup.waitFor(() -> screen(tag) != null);

        // These taps go from the menu to the transfer-code choice and then to the platform choice.
        tap(tag, R.id.account_menu_link_other_device_btn);
        tap(tag, R.id.account_menu_select_link_other_device_code_btn);
        // another Android device: the message state, whose back goes to the platform choice
        tap(tag, R.id.account_menu_select_android_link_other_device_btn);
        // The description view only exists in the message state, so finding it shows that the
        // Android choice led there.
        assertNotNull(screen(tag).findViewById(R.id.account_menu_message_text_btn_desc));
        tap(tag, R.id.backBtn);
        tap(tag, R.id.account_menu_select_ios_link_other_device_btn);
        setup.waitFor(() -> screen(tag).findViewById(R.id.account_menu_receive_code_link_other_device) != null);
        // The code is shown with spaces, which are removed so it matches the server's key "A.mg."
        // plus code; the value stored under that key must be the signed-in user's id.
        String code = String.valueOf(((TextView) screen(tag).findViewById(R.id.account_menu_receive_code_link_other_device)).getText()).replace(" ", "");
        assertEquals("the server keeps the code for the signed-in user", guid, setup.server.state.get("A.mg." + code));

        tap(tag, R.id.closeBtn);
        // Closing the menu reports USER_CANCEL to the listener given to showAccountMenu.
        assertEquals(com.callalin.core.requestpostman.constants.NXToyErrorCode.USER_CANCEL.getCode(), closed[0].errorCode);
    }

    @Test
    public void termsConsentAtSignInNeedsTheRequiredTermsOnly() {
        // Term 1 is required (optional:0) and term 2 is optional, and neither is agreed, so the
        // consent screen comes up during the guest sign-in.
        JsonArray terms = JsonParser.parseString("[{termID:1,title:'Terms of use',optional:0,isAgree:0,type:[]},"
                + "{termID:2,title:'Ad messages',optional:1,isAgree:0,type:[]}]").getAsJsonArray();
        setup.server.state.put("A.termsAgree", terms);
        NXToyResult[] answer = new NXToyResult[1];
        setup.account().loginWithType(setup.game, NXToyLoginType.LoginTypeGuest.getValue(), r -> answer[0] = r);
        setup.waitFor(() -> screen("NXPTermsDialog") != null);
        View start = screen("NXPTermsDialog").findViewById(R.id.npterms_agree_and_start);
        assertFalse("the required term is not agreed yet", start.isEnabled());

        java.util.ArrayList<View> boxes = new java.util.ArrayList<>();
        screen("NXPTermsDialog").findViewsWithText(boxes, "Terms of use", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(boxes.isEmpty());
        // The row is the title text's parent, and its checkbox is looked up inside that row, so
        // the box ticked belongs to the required term.
        View requiredRow = (View) boxes.get(0).getParent();
        requiredRow.findViewById(R.id.npterms_item_checkbox).performClick();
        assertTrue("the optional term may stay unanswered", start.isEnabled());

        // The same one-second advance tap makes, done by hand because start is clicked directly.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        start.performClick();
        setup.waitFor(() -> answer[0] != null);
        assertEquals(0, answer[0].errorCode);
        String guid = NXToySessionManager.getInstance().getSession().getUserId();
        // The server keeps the agreed terms under "A.agreed." plus the user id; only term 1 is
        // looked for there.
        assertTrue(String.valueOf(setup.server.state.get("A.agreed." + guid)).contains("\"termID\":1"));
    }

    @Test
    public void loginHistoryListsTheSignInsOnceAgreed() {
        guestSignIn();
        String tag = kr.co.callalin.toy.android.ui.NPDialogBase.TAG;
        NXToyResult[] closed = new NXToyResult[1];
        setup.account().showLoginHistory(setup.game, r -> closed[0] = r);
        // The confirm button only gets its listener once the screen is ready, so the wait checks
        // hasOnClickListeners before tapping.
        setup.waitFor(() -> screen(tag) != null && screen(tag).findViewById(R.id.btConfirm).hasOnClickListeners());
        tap(tag, R.id.btConfirm);
        setup.waitFor(() -> screen(tag).findViewById(R.id.rvLoginHistory) != null);
        View screen = screen(tag);
        // The dialog is measured and laid out at 1080 by 1920 by hand, so the list lays out its
        // rows and getChildCount can count them.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        assertEquals("header, the one sign-in, footer", 3, ((android.view.ViewGroup) screen.findViewById(R.id.rvLoginHistory)).getChildCount());

        ((DialogFragment) setup.game.getFragmentManager().findFragmentByTag(tag)).getDialog().onBackPressed();
        // Going back closes the history and hands 8210 to the listener.
        assertEquals(8210, closed[0].errorCode);
    }

    @Test
    public void adConsentSendsTheAgreedTermWithTheLoginTerms() {
        // Term 3 starts with isAgree 2; after the consent, the server's record must hold it with
        // isAgree 1.
        setup.server.state.put("A.termsAgree", JsonParser.parseString("[{termID:1,title:'Terms of use',optional:0,isAgree:1,type:[]},"
                + "{termID:3,title:'Ad information',optional:1,isAgree:2,type:[]}]").getAsJsonArray());
        String guid = guestSignIn();
        NXToyResult[] answer = new NXToyResult[1];
        setup.account().showPersonalInformationConsignment(setup.game, "Ad information", 3, r -> answer[0] = r);
        String tag = NXPAdInformationConsignmentDialog.TAG;
        setup.waitFor(() -> screen(tag) != null);
        tap(tag, R.id.npterms_agree_all);
        // The first agree-all tap comes while the term's box is unticked, and it sends nothing.
        assertEquals("nothing is sent before the term is ticked", null, answer[0]);
        screen(tag).findViewById(R.id.npterms_item_checkbox).performClick();
        tap(tag, R.id.npterms_agree_all);
        setup.waitFor(() -> answer[0] != null);
        assertEquals(0, answer[0].errorCode);
        // The pattern needs termID 3 followed, inside the same object, by isAgree 1 ending at a
        // comma or a brace, so a value such as 10 or 12 does not match.
        assertTrue(String.valueOf(setup.server.state.get("A.agreed." + guid)).matches(".*\"termID\":3,[^}]*\"isAgree\":1[,}].*"));
    }
}
