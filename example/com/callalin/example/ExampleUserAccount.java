/*
 * Drives the account SDK's own dialogs from outside, the way a player would. Short jobs stay on
 * the main looper: they find the dialog fragment by its tag, reach into its window's views by
 * resource id, and click or fill them. Longer jobs run as ExampleUserProviders.user scripts on a
 * background thread, which post each step to the main thread and wait for views to appear. Many
 * jobs first post operator settings over HTTP to the server named by ExampleGame.EXTRA_SERVER,
 * then start initialize or a sign-in so the SDK reads them. Results go out through game.print, and
 * each job ends in game.done.
 */
package com.callalin.example;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.android.ui.auth.NXPLoginSelectDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;

/**
 * The user's part in the account jobs: what the player taps on the screens the game opened (login
 * select, account menu, login history, second password), with the input the job was given.
 */
final class ExampleUserAccount {
    /**
     * Only static jobs live here, so no instance is ever made.
     */
    private ExampleUserAccount() {
    }

    /**
     * The game's start as the SDK needs it for these jobs: the sign-in providers and the service's
     * enterToy, which the example's initialise (NPAccount.initialize) has run; then the job.
     */
    static void enter(ExampleGame game, Runnable job) {
        // Runs the job at once, on the calling thread; nothing is deferred or wrapped.
        job.run();
    }

    /** Runs the tap once the screen the game opened is up. */
    private static void later(Activity activity, Runnable tap) {
        // Posting to the main looper runs the tap after the current message, so a dialog shown by
        // the call that scheduled it has had its show transaction queued;
        // executePendingTransactions then commits it, so findFragmentByTag in the tap can see it.
        new Handler(Looper.getMainLooper()).post(() -> {
            activity.getFragmentManager().executePendingTransactions();
            tap.run();
        });
    }

    /**
     * Returns null both when no fragment has the tag and when its Dialog is not created yet, so
     * callers can poll with it. Must run on the main thread, because it executes pending fragment
     * transactions.
     */
    private static View screen(Activity activity, String tag) {
        FragmentManager fragments = activity.getFragmentManager();
        fragments.executePendingTransactions();
        DialogFragment dialog = (DialogFragment) fragments.findFragmentByTag(tag);
        return dialog == null || dialog.getDialog() == null ? null : dialog.getDialog().getWindow().getDecorView();
    }

    /**
     * Requires the activity to be an ExampleGame. A missing dialog or button ends the job through
     * done, with the id's resource entry name, instead of throwing.
     */
    private static void tap(Activity activity, String tag, int id) {
        View screen = screen(activity, tag);
        View button = screen == null ? null : screen.findViewById(id);
        if (button == null) {
            ((ExampleGame) activity).done("no such button on " + tag, activity.getResources().getResourceEntryName(id));
            return;
        }
        // performClick runs the click listener at once, so whatever screen it opens is queued
        // before this method returns.
        button.performClick();
    }

    /** Picks the login type on the login select screen. */
    static void pickLoginType(Activity activity, String loginType) {
        // If the select dialog is not up when the posted tap runs, nothing happens and the job is
        // never ended here.
        later(activity, () -> {
            NXPLoginSelectDialog dialog = (NXPLoginSelectDialog) activity.getFragmentManager().findFragmentByTag(NXPLoginSelectDialog.TAG);
            if (dialog != null) {
                // An empty type means a guest login: the guest type's number, as a string, is what
                // the dialog's onClick receives.
                dialog.onClick(loginType.isEmpty() ? String.valueOf(NPAccount.LoginTypeGuest) : loginType);
            }
        });
    }

    /** transferCode: makes a transfer code for another device; link[,lineUserId] links; anything else closes the menu. */
    static void accountMenu(ExampleGame game, String action) {
        // Only the text before the first comma picks the case: "link, u7" goes to the link branch,
        // and its user id is read later from the second part.
        String tag = NXPAccountMenuDialog.TAG;
        later(game, () -> {
            switch (action.split(",")[0].trim()) { // the action's name; link carries the LINE account after it
                case "transferCode":
                    // Each further tap is posted again with later, so the page opened by the
                    // previous click is in place before the next button is looked up by id.
                    tap(game, tag, R.id.account_menu_link_other_device_btn);
                    later(game, () -> {
                        tap(game, tag, R.id.account_menu_select_link_other_device_code_btn);
                        later(game, () -> {
                            tap(game, tag, R.id.account_menu_select_ios_link_other_device_btn);
                            // The condition checks for a null screen before looking up the code
                            // field, so the action reads the field only once that page has been
                            // built.
                            ExampleScreens.when(() -> screen(game, tag) != null && screen(game, tag).findViewById(R.id.account_menu_receive_code_link_other_device) != null,
                                    () -> {
                                        TextView code = screen(game, tag).findViewById(R.id.account_menu_receive_code_link_other_device);
                                        // The code is printed exactly as the field shows it,
                                        // spaces included; the menu is closed afterwards.
                                        game.print("transferCode", String.valueOf(code.getText()));
                                        tap(game, tag, R.id.closeBtn);
                                    });
                        });
                    });
                    break;
                case "android": // a code for another Android device: the message state tells how, then the menu closes
                    // Inside a user script every press first waits for its button, so each step
                    // runs only once the previous screen change has shown it, without posting by
                    // hand.
                    ExampleUserProviders.user(game, u -> {
                        u.press(R.id.account_menu_link_other_device_btn);
                        u.press(R.id.account_menu_select_link_other_device_code_btn);
                        u.press(R.id.account_menu_select_android_link_other_device_btn);
                        game.print("message", u.text(u.await(R.id.account_menu_message_text_btn_desc)));
                        u.press(R.id.closeBtn);
                    });
                    break;
                case "confirmCode": // makes a code (for an iOS device), steps back and enters it as the code received, then confirms
                    ExampleUserProviders.user(game, u -> {
                        u.press(R.id.account_menu_link_other_device_btn);
                        u.press(R.id.account_menu_select_link_other_device_code_btn);
                        u.press(R.id.account_menu_select_ios_link_other_device_btn);
                        // Spaces are removed so the code splits into four 4-character parts: "ABCD
                        // EFGH IJKL MNOP" becomes "ABCDEFGHIJKLMNOP", box 0 gets "ABCD" and box 3
                        // gets "MNOP".
                        String code = u.text(u.await(R.id.account_menu_receive_code_link_other_device)).replace(" ", "");
                        game.print("transferCode", code);
                        // Two backs: the first returns to the device choice page, and awaiting its
                        // iOS button confirms it is shown before the second back leads to the menu
                        // with the receive-code button.
                        u.press(R.id.backBtn);
                        u.await(R.id.account_menu_select_ios_link_other_device_btn);
                        u.press(R.id.backBtn);
                        u.press(R.id.account_menu_select_receive_code_link_other_device_btn);
                        int[] boxes = {R.id.account_menu_link_code1, R.id.account_menu_link_code2, R.id.account_menu_link_code3, R.id.account_menu_link_code4};
                        for (int i = 0; i < boxes.length; i++) {
                            // Each box is awaited on its own, since they appear with the
                            // receive-code page.
                            View box = u.await(boxes[i]);
                            // Needs at least 16 characters after the spaces are removed; a shorter
                            // code throws StringIndexOutOfBoundsException, which user() reports as
                            // "user stopped".
                            String part = code.substring(4 * i, 4 * i + 4);
                            // The text is set on the main thread; edit accepts either the box
                            // itself or the EditText inside it.
                            u.onMain(() -> { edit(box).setText(part); return null; });
                        }
                        // Submits the four parts, then confirms the alert that follows.
                        u.press(R.id.account_menu_link_other_device_code_btn);
                        u.press(R.id.alert_btn_positive);
                    });
                    break;
                case "link": // "link,userId": links the guest to the LINE account the user signs in to in the change account state
                    ExampleUserProviders.user(game, u -> {
                        u.press(R.id.account_menu_etc_link_account_btn);
                        // The account type list is awaited so the LINE entry exists before it is
                        // clicked.
                        View list = u.await(R.id.midContainer);
                        int line = com.callalin.core.requestpostman.constants.NXToyLoginType.LoginTypeLine.getValue();
                        // drawn is called only for its measure and layout of the whole window; its
                        // return value is not used here. findViewWithTag compares tags with
                        // equals, so the entry's tag must be an Integer equal to the LINE login
                        // type value.
                        u.onMain(() -> { drawn(list.getRootView()); list.findViewWithTag(line).performClick(); return null; });
                        // the LINE app's part: the user signs in there as the account given, and it answers the game (request code 94000)
                        String userId = action.contains(",") ? action.split(",")[1].trim() : "line-user-1";
                        // The LINE answer is delivered after the entry was clicked, while that
                        // sign-in is waiting for it, and before the alert is confirmed.
                        u.onMain(() -> { lineAnswers(game, userId); return null; });
                        u.press(R.id.alert_btn_positive);
                    });
                    break;
                default:
                    // Any other action, empty included, just closes the menu.
                    tap(game, tag, R.id.closeBtn);
                    break;
            }
        });
    }

    /** The LINE app's part: the user signs in there as the account given, and it answers the game (request code 94000, NXPLine's). */
    static void lineAnswers(ExampleGame game, String userId) {
        // The user id serves as both id and display name. The channel id comes from the SDK's
        // configuration, and the access token is a new random UUID on each call.
        android.content.Intent answer = new android.content.Intent()
                .putExtra(com.linecorp.linesdk.auth.LineLoginApi.EXTRA_CHANNEL_ID, com.callalin.core.android.NXPApplicationConfigManager.getInstance().getLineLoginChannelId())
                .putExtra(com.linecorp.linesdk.auth.LineLoginApi.EXTRA_USER_ID, userId)
                .putExtra(com.linecorp.linesdk.auth.LineLoginApi.EXTRA_DISPLAY_NAME, userId)
                .putExtra(com.linecorp.linesdk.auth.LineLoginApi.EXTRA_ACCESS_TOKEN, java.util.UUID.randomUUID().toString());
        // Delivered straight to the game as an activity result. In this file it is called only
        // after a LINE sign-in has been started, so the SDK is waiting for request 94000.
        game.onActivityResult(94000, Activity.RESULT_OK, answer);
    }

    /**
     * OTP (Japan membership, the Google Authenticator provider): the operator turns it on for a LINE
     * account, the game starts again (initialise picks up the service's settings) and signs in with
     * LINE; on the OTP page the user types the code of the authenticator app (input right) or a
     * wrong one (wrong, after which the user closes the page).
     */
    static void otp(ExampleGame game, NPAccount account, String input) {
        String server = game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER);
        String key = "12345678901234567890"; // the key the service shared with the user's authenticator app
        ExampleUserProviders.user(game, u -> {
            // The operator setting is posted before initialize runs again, so the re-initialise
            // picks it up; 9003 is sent as the login type unchanged.
            game.print("operator", ExampleUserProviders.http(server + "/A/otp", "loginType=9003&id=line-otp-user&key=" + key));
            // The chain is initialize, then loginWithType with LINE inside its callback, then
            // lineAnswers, so the LINE answer arrives only after that sign-in has started.
            u.onMain(() -> { account.initialize(game, init -> { game.print("init", init);
                account.loginWithType(game, com.callalin.core.requestpostman.constants.NXToyLoginType.LoginTypeLine.getValue(), result -> game.done("otp", result));
                lineAnswers(game, "line-otp-user"); }); return null; });
            // The web view container shows that the OTP page dialog is up.
            u.await(R.id.webViewContainer);
            // String.valueOf turns a missing "url" entry into "null" instead of failing.
            String page = String.valueOf(u.onMain(() -> ExampleScreens.showing(game)).get("url"));
            game.print("OTP page", page);
            // "wrong" (after trimming) sends "000000"; any other input sends the code the
            // authenticator computes from the shared key and the current time.
            String code = "wrong".equals(input.trim()) ? "000000" : standin.authenticator.Authenticator.code(key.getBytes(java.nio.charset.StandardCharsets.UTF_8), System.currentTimeMillis());
            String answer = ExampleUserProviders.http(page, "code=" + code);
            game.print("user types " + code + ", the page answers", answer);
            u.onMain(() -> {
                // http answers "<status> <body>", so a "200 " prefix means success, and
                // substring(4) leaves the body, which is handed to the page's WebViewClient as the
                // URL to go to. Any other answer closes the page instead.
                if (answer.startsWith("200 ")) {
                    android.webkit.WebView web = web(ExampleScreens.top(game).getDialog().getWindow().getDecorView());
                    return web.getWebViewClient().shouldOverrideUrlLoading(web, answer.substring(4));
                }
                ExampleScreens.close(game);
                return null;
            });
        });
    }

    /**
     * In-sign: the operator turns simple sign-up on, the game starts again (initialise picks it up)
     * and signs in with Arena; on its login screen the user creates an account, which opens the
     * InSign sign-up page: the user fills in its form (input "email,password"), the page leads back
     * to the SDK with both, which signs in with them; the user then types the code mailed to the
     * address (a new account's first sign-in).
     */
    static void inSign(ExampleGame game, NPAccount account, String input) {
        String[] in = (input + ",").split(",", -1);
        String email = in[0].trim().isEmpty() ? "player@example.com" : in[0].trim();
        String password = in[1].trim().isEmpty() ? "password1" : in[1].trim();
        String server = game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER);
        ExampleUserProviders.user(game, u -> {
            // The empty form is non-null, so http still sets doOutput and posts an empty body.
            game.print("operator", ExampleUserProviders.http(server + "/A/insign", ""));
            u.onMain(() -> { account.initialize(game, init -> { game.print("init", init);
                account.loginWithProvider(com.callalin.core.requestpostman.constants.NXToyLoginType.LoginTypeNXArena.getValue(),
                        (code, text, bundle) -> game.done("inSign", ExampleUserProviders.answer(code, text, bundle))); }); return null; });
            // "Create account" opens the sign-up web page; its URL is read from the shown screen.
            u.press(R.id.nexon_arena_login_create_account_button);
            u.await(R.id.webViewContainer);
            String page = String.valueOf(u.onMain(() -> ExampleScreens.showing(game)).get("url"));
            game.print("sign-up page", page);
            // The e-mail and password go into the form body as typed, without URL encoding.
            String answer = ExampleUserProviders.http(page, "email=" + email + "&password=" + password);
            game.print("user signs up, the page leads to", answer);
            u.onMain(() -> {
                android.webkit.WebView web = web(ExampleScreens.top(game).getDialog().getWindow().getDecorView());
                // The body after the "200 " status is handed to the web view's client as the URL
                // the page leads to, which returns the sign-up to the SDK.
                return web.getWebViewClient().shouldOverrideUrlLoading(web, answer.substring(4));
            });
            // The code screen appears at the new account's first sign-in. The code is read from
            // the server's inbox for that address and then typed.
            u.await(R.id.nexon_arena_verify_code_verify);
            u.type(u.await(R.id.nexon_arena_verify_code_code_edit_text), u.mail(server, email));
            u.press(R.id.nexon_arena_verify_code_verify);
        });
    }

    /**
     * Depth-first search for the first WebView in the tree, checking the view itself first;
     * returns null when there is none.
     */
    static android.webkit.WebView web(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        // The instanceof test sits in the loop condition, so a plain view that is not a WebView
        // ends the search at once with null.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.webkit.WebView found = web(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The edit text of a code box (the box itself, or the one inside it). */
    private static EditText edit(View box) {
        // Casting a null lookup still gives null, so a box without a common_edit_text returns
        // null.
        return box instanceof EditText ? (EditText) box : (EditText) box.findViewById(R.id.common_edit_text);
    }

    /** The service asks terms at sign-in (the operator sets them); the user ticks the required one (input required) or all (all), then starts. */
    static void terms(ExampleGame game, NPAccount account, String input) {
        String server = game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER);
        ExampleUserProviders.user(game, u -> {
            // Two terms are posted: termID 1 with optional 0, which the user must tick, and termID
            // 2 with optional 1.
            game.print("operator", ExampleUserProviders.http(server + "/A/terms", "[{termID:1,title:'Terms of use',optional:0,isAgree:0,type:[]},"
                    + "{termID:2,title:'Ad messages',optional:1,isAgree:0,type:[]}]"));
            u.onMain(() -> { account.loginWithType(game, NPAccount.LoginTypeGuest, result -> game.done("terms", result)); return null; });
            // The agree-and-start button shows that the terms screen is up.
            u.await(R.id.npterms_agree_and_start);
            u.onMain(() -> tick(game, "Terms of use"));
            // Only the exact word "all" (after trimming) also ticks the optional term; any other
            // input ticks the required one alone.
            if ("all".equals(input.trim())) {
                u.onMain(() -> tick(game, "Ad messages"));
            }
            u.press(R.id.npterms_agree_and_start);
        });
    }

    /** Signs in as a guest whose optional ad term is refused, then asks the ad information consignment; the user agrees (ticks it) or not. */
    static void adConsent(ExampleGame game, NPAccount account, String answer) {
        String server = game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER);
        ExampleUserProviders.user(game, u -> {
            // Term 3 is posted as the optional consignment term, and its termID matches the 3
            // later passed to showPersonalInformationConsignment.
            game.print("operator", ExampleUserProviders.http(server + "/A/terms", "[{termID:1,title:'Terms of use',optional:0,isAgree:1,type:[]},"
                    + "{termID:3,title:'Ad information consignment',optional:1,isAgree:2,type:[]}]"));
            u.onMain(() -> { account.loginWithType(game, NPAccount.LoginTypeGuest, r -> { game.print("guest", r);
                // The consignment is asked only inside the guest sign-in's callback, so it is
                // shown after that sign-in has finished.
                account.showPersonalInformationConsignment(game, "Ad information consignment", 3, result -> game.done("adConsent", result)); }); return null; });
            u.await(R.id.npterms_agree_all);
            // "agree" ticks the term and presses agree-all; anything else presses agree-and-start
            // without ticking.
            if ("agree".equals(answer.trim())) {
                u.onMain(() -> tick(game, "Ad information consignment"));
                u.press(R.id.npterms_agree_all);
            } else {
                u.press(R.id.npterms_agree_and_start);
            }
        });
    }

    /** Ticks the box of the term with the title on the screen shown last; returns whether it found one. */
    private static boolean tick(ExampleGame game, String title) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the title, ignoring case, so
        // the first match wins when several contain it.
        ExampleScreens.top(game).getDialog().getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) {
            return false;
        }
        ((View) found.get(0).getParent()).findViewById(R.id.npterms_item_checkbox).performClick();
        return true;
    }

    /**
     * The trusted device settings screen (input: register | close | delete): signs in with Kakao, opens the screen (the
     * InSign SSO page leads to the registration page); the user registers the device there and closes the screen
     * (register), closes it at once (close), or registers, then opens the screen again (the settings page of a
     * registered device) and deletes the device (delete). Prints each page, the screen's answers and the status.
     */
    static void trustedDeviceSettings(ExampleGame game, NPAccount account, String input) {
        ExampleUserProviders.user(game, u -> {
            // Each step runs in order on the user thread, so the screen is opened only after the
            // Kakao sign-in has answered.
            JobsKakao.step(game, u, "login", done -> account.loginWithType(game, com.callalin.core.requestpostman.constants.NXToyLoginType.LoginTypeKakao.getValue(), done::accept));
            // "close" passes a null form, so no registration is sent; any other input registers
            // the device first.
            deviceSettings(game, u, account, input.trim().equals("close") ? null : "register");
            if (input.trim().equals("delete")) {
                // "delete" opens the screen a second time; the page shown for a registered device
                // then receives the form "delete".
                deviceSettings(game, u, account, "delete");
            }
            JobsKakao.step(game, u, "trustedDeviceStatus", done -> account.getTrustedDeviceStatus(done::accept));
            // This job ends here through done, after the status has been printed.
            u.onMain(() -> { game.done(); return null; });
        });
    }

    /** Opens the settings screen, follows its SSO page, sends the page's form (or not: null), then closes the screen; prints the answer. */
    private static void deviceSettings(ExampleGame game, ExampleUserProviders.User u, NPAccount account, String form) throws Exception {
        // The future is completed by the settings listener. It is awaited only after the close at
        // the end, for 30 seconds at most; a longer wait throws TimeoutException and stops the
        // script.
        java.util.concurrent.CompletableFuture<Object> answer = JobsKakao.start(u, done -> account.showTrustedDeviceSettings(game, done::accept));
        u.await(R.id.webViewContainer);
        String sso = String.valueOf(u.onMain(() -> ExampleScreens.showing(game)).get("url"));
        game.print("settings screen", sso);
        // A null form makes this a GET. The answer's body after "200 " is taken as the URL of the
        // page the SSO page leads to.
        String page = ExampleUserProviders.http(sso, null);
        game.print("the SSO leads to", page);
        // The form is sent only when one is given and the SSO page answered 200; otherwise the
        // screen is just closed.
        if (form != null && page.startsWith("200 ")) {
            String sent = ExampleUserProviders.http(page.substring(4), form);
            game.print("user sends " + form + ", the page leads to", sent);
            // The answer's body after the status becomes the URL the screen's web view is sent to.
            follow(game, u, sent.substring(4));
        }
        // The close URL is always followed, so the listener answers even when no form was sent.
        follow(game, u, "safetydevice://close");
        game.print("showTrustedDeviceSettings", answer.get(30, java.util.concurrent.TimeUnit.SECONDS));
    }

    /** The web page of the screen shown last navigates to the URL. */
    private static void follow(ExampleGame game, ExampleUserProviders.User u, String url) throws Exception {
        // Returns the client's decision whether it took the URL; the callers here do not use it.
        u.onMain(() -> {
            android.webkit.WebView web = web(ExampleScreens.top(game).getDialog().getWindow().getDecorView());
            return web.getWebViewClient().shouldOverrideUrlLoading(web, url);
        });
    }

    /** The memory guard on (NPOptions), initialise again (its init), the sign-in of the type given (its run for the user), then the token for the game's server. */
    static void ngsmToken(ExampleGame game, NPAccount account, String loginType) {
        kr.co.callalin.npaccount.security.NXPNgsm ngsm = kr.co.callalin.npaccount.security.NXPNgsm.getInstance();
        ExampleUserProviders.user(game, u -> {
            // Asked once before sign-in, so the print shows the answer without a signed-in user.
            JobsKakao.step(game, u, "getNgsmToken before sign-in", done -> ngsm.getNgsmToken(done::accept));
            // The options turn the guard on, and initialize runs again in the next step so the SDK
            // reads them.
            u.onMain(() -> { account.setOptions(new kr.co.callalin.npaccount.setting.NPOptions(null, -1, kr.co.callalin.npaccount.setting.NPOptions.NgsmOption.Enabled)); return null; });
            JobsKakao.step(game, u, "init", done -> account.initialize(game, done::accept));
            // An empty type means 9999. A non-numeric one throws NumberFormatException, which
            // user() reports as "user stopped".
            JobsKakao.step(game, u, "login", done -> account.loginWithType(game, Integer.parseInt(loginType.trim().isEmpty() ? "9999" : loginType.trim()), done::accept));
            JobsKakao.step(game, u, "getNgsmToken", done -> ngsm.getNgsmToken(done::accept));
            u.onMain(() -> { game.done(); return null; });
        });
    }

    /** Answers the account deletion alert: confirm, or anything else to cancel. */
    static void deletionAlert(ExampleGame game, String answer) {
        // Only the exact "confirm" confirms; " confirm" or "Confirm" cancels, since the answer is
        // not trimmed.
        String tag = kr.co.callalin.toy.android.ui.dialog.NXPAccountDeletionAlertDialog.TAG;
        ExampleScreens.when(() -> screen(game, tag) != null,
                () -> tap(game, tag, "confirm".equals(answer) ? R.id.alert_btn_positive : R.id.alert_btn_negative));
    }

    /** Agrees to see the login history, prints the rows the list shows, then goes back (which closes it). */
    static void loginHistory(ExampleGame game) {
        String tag = kr.co.callalin.toy.android.ui.NPDialogBase.TAG;
        // Waiting for a click listener on btConfirm, not just for the button, ensures its bindings
        // have run before the click.
        ExampleScreens.when(() -> screen(game, tag) != null && screen(game, tag).findViewById(R.id.btConfirm) != null
                && screen(game, tag).findViewById(R.id.btConfirm).hasOnClickListeners(), () -> { // once its bindings ran
            screen(game, tag).findViewById(R.id.btConfirm).performClick();
            // Waits until the list exists and shown holds, meaning every row has texts bound.
            ExampleScreens.when(() -> screen(game, tag).findViewById(R.id.rvLoginHistory) != null && shown((android.view.ViewGroup) drawn(screen(game, tag))), () -> {
                java.util.List<String> rows = new java.util.ArrayList<>();
                // drawn lays the window out again before the rows are read, so their children are
                // placed.
                android.view.ViewGroup list = (android.view.ViewGroup) drawn(screen(game, tag));
                for (int i = 0; i < list.getChildCount(); i++) {
                    rows.add(texts(list.getChildAt(i)));
                }
                game.print("loginHistory list", rows);
                ((DialogFragment) game.getFragmentManager().findFragmentByTag(tag)).getDialog().onBackPressed();
            });
        });
    }

    /** The screen after the frame a device would draw (the host here draws none): measured and laid out; returns the list in it. */
    private static View drawn(View screen) {
        // The fixed 1080 by 1920 EXACTLY specs and the layout at 0,0 give every view a size, so
        // views that fill in during layout get their children.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        return screen.findViewById(R.id.rvLoginHistory);
    }

    /** Whether every row of the list shows its texts (the rows bind on the main looper after they are made). */
    private static boolean shown(android.view.ViewGroup list) {
        // Any row whose texts are all empty means the binding has not reached it yet.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).isEmpty()) {
                return false;
            }
        }
        // An empty list counts as not shown, so a wait keeps polling until rows arrive.
        return list.getChildCount() > 0;
    }

    /** The shown texts of a view and its children, joined by " | ". */
    static String texts(View view) {
        // Invisible or gone views give "", so only text the user would see is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // Every TextView subclass, buttons and edit texts included, stops the descent and
            // gives its own text.
            return String.valueOf(((TextView) view).getText());
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            String text = texts(((android.view.ViewGroup) view).getChildAt(i));
            // The separator goes only between non-empty parts: children "A", "" and "B" give "A |
            // B", and a leading empty child adds nothing.
            all.append(all.length() > 0 && !text.isEmpty() ? " | " : "").append(text);
        }
        return all.toString();
    }

    /** Registers the second password through its screen, then verifies it. */
    static void secondPassword(ExampleGame game, NPAccount account, String password) {
        // The setup is started first; its listener ends the job later with the SDK's result.
        account.setupSecondPassword(game, result -> game.done("setupSecondPassword", result));
        String tag = kr.co.callalin.toy.android.ui.secondpassword.NXPSecondPasswordDialog.TAG;
        // The form is filled only once its confirm button exists, so every field has been
        // inflated.
        ExampleScreens.when(() -> screen(game, tag) != null && screen(game, tag).findViewById(R.id.nxp_second_password_register_confirm) != null, () -> {
            View screen = screen(game, tag);
            setText(screen, R.id.nxp_second_password_register_input_email, "player@example.com");
            setText(screen, R.id.nxp_second_password_register_input_password, password);
            setText(screen, R.id.nxp_second_password_register_input_confirm_password, password);
            // The terms box is clicked before confirm, so the form's agreement is set when confirm
            // is pressed.
            screen.findViewById(R.id.nxp_second_password_register_agree_terms).performClick();
            screen.findViewById(R.id.nxp_second_password_register_confirm).performClick();
            // Ends the job right after the tap, without waiting for what the SDK shows next.
            game.done("secondPassword", "register tapped: the SDK asks the user to confirm the e-mail next");
        });
    }

    private static void setText(View screen, int id, String text) {
        View view = screen.findViewById(id);
        // A field may be the EditText itself, or a wrapper holding common_edit_text.
        EditText editText = view instanceof EditText ? (EditText) view : view.findViewById(R.id.common_edit_text);
        // If neither applies, the first EditText among the wrapper's direct children is used;
        // deeper ones are not searched.
        if (editText == null && view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount() && editText == null; i++) {
                if (group.getChildAt(i) instanceof EditText) {
                    editText = (EditText) group.getChildAt(i);
                }
            }
        }
        // No EditText found means nothing is typed, and no error is raised.
        if (editText != null) {
            editText.setText(text);
        }
    }

    /**
     * input "friends;who play" (the player's KakaoTalk friends, then those of them who play, e.g.
     * "Mina,Joon,Sora;Joon,Sora"): the friends who play have signed in to the game with Kakao;
     * signs in with Kakao and lists the Kakao friends who play the game.
     */
    static void kakao(ExampleGame game, NPAccount account, String input) {
        // Appending ";" and splitting with limit -1 guarantee a second part: "A,B,C;B,C" gives
        // friends "A,B,C" and players "B,C", while "A,B" gives an empty player list.
        String[] in = (input + ";").split(";", -1);
        java.util.List<String> others = new java.util.ArrayList<>(), playing = new java.util.ArrayList<>();
        for (String name : in[1].split(",")) if (!name.trim().isEmpty()) playing.add(name.trim());
        // Friends who also play are left out of others, so in the example above others is [A] and
        // playing is [B, C].
        for (String name : in[0].split(",")) if (!name.trim().isEmpty() && !playing.contains(name.trim())) others.add(name.trim());
        com.kakaogame.KGKakaoInvitation.standInFriends(others.toArray(new String[0]));
        java.util.List<String> players = com.kakaogame.KGPlayer.standInFriendPlayers(playing.toArray(new String[0]));
        // The players' ids are posted as {"playerIds":[...]} only when some friend plays. A
        // failure is rethrown as IllegalStateException on the caller's thread before any sign-in
        // starts.
        if (!players.isEmpty()) {
            try {
                game.print("friends who play signed in", JobsScreens.fetch(game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER) + "/A/kakaoPlayers",
                        "{\"playerIds\":" + new com.google.gson.Gson().toJson(players) + "}"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // Friends are asked only inside the Kakao sign-in's callback, so they are fetched for the
        // signed-in user.
        account.loginWithType(game, com.callalin.core.requestpostman.constants.NXToyLoginType.LoginTypeKakao.getValue(), signIn -> {
            game.print("login", signIn);
            account.getKakaoFriends(game, friends -> game.done("kakaoFriends", friends));
        });
    }
}
