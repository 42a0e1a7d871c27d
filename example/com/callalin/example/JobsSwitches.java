/*
 * Scripts a player through the push settings screen of a host-run example game. pushSettings
 * parses its input, may set the SIM's number, signs in, opens the screen from the plate or from
 * the policy manager, and waits for the screen's list to load. turn then flips each named switch
 * in order. After each flip, settle polls the main thread from a worker, confirming the notice and
 * alerts and granting the permission until the screen stays quiet. Each step hands on to the next
 * through a callback, ending in close, which dismisses the screens, and held, which prints the
 * server state before game.done.
 */
package com.callalin.example;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.toy.android.ui.baseplate.NXPAdInformationDialog;
import kr.co.callalin.toy.android.ui.baseplate.NXPBasePlateDialog;
import kr.co.callalin.toy.android.ui.baseplate.view.adapter.model.NXPAdInformationItem;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The push settings' switches: the player turns the switches of the
 * push settings screen, opened from the plate's push_sms item or from NXPPolicyManager's policy
 * settings, answering the phone number notice and permission on the way; the device's SIM
 * number is the input's (Robolectric's telephony).
 */
final class JobsSwitches {
    private JobsSwitches() {
    }

    /** The switches by the screen's row order (NXPAdInformationItem's view order 1 to 4). */
    private static final List<String> SWITCHES = Arrays.asList("", "ad", "night", "sms", "email");

    /** The device's SIM carries the number (empty: none), as the host's telephony reads it for the game and the application. */
    static void simNumber(ExampleGame game, String number) {
        // Both the Activity and its application context get the number, so code reading the line-1
        // number through either context finds it set.
        try {
            for (Context context : new Context[]{game, game.getApplicationContext()}) {
                // The number goes in through the host's TelephonyManager shadow, reached by
                // reflection; an empty input is passed as null.
                Object sim = ExampleUserProviders.shadow(context.getSystemService(Context.TELEPHONY_SERVICE), TelephonyManager.class);
                sim.getClass().getMethod("setLine1Number", String.class).invoke(sim, number.isEmpty() ? null : number);
            }
        } catch (Exception e) {
            // Any failure of the reflective lookup or call is rethrown unchecked, so callers
            // declare nothing.
            throw new IllegalStateException(e);
        }
    }

    /**
     * input: [plate|policies,][phone=NUMBER,][email=ADDRESS,]switch,... (switches: ad, night, sms,
     * email, each turned over in turn). Signs in (as a guest, or by e-mail with the address),
     * opens the push settings (the plate's push_sms item, or showPolicySettings), turns each
     * switch and prints what the screen answered; then closes it and prints what the servers hold.
     */
    static void pushSettings(ExampleGame game, NPAccount account, String input) {
        // Example: "policies, phone=123, ad,night" gives screen policies, SIM number 123 and
        // switches [ad, night]. An item that is none of phone=, email=, plate or policies is taken
        // as a switch name, and empty items are dropped. The number is set during parsing, so it
        // is on the SIM before sign-in.
        List<String> switches = new ArrayList<>();
        String screen = "plate", email = "";
        for (String item : input.split(",")) {
            String s = item.trim();
            if (s.startsWith("phone=")) simNumber(game, s.substring(6));
            else if (s.startsWith("email=")) email = s.substring(6);
            else if (s.equals("plate") || s.equals("policies")) screen = s;
            else if (!s.isEmpty()) switches.add(s);
        }
        boolean plate = screen.equals("plate");
        String signIn = email.isEmpty() ? "guest" : "e-mail login";
        // Runs after the sign-in whatever its result r says; the result is only printed.
        NPListener signedIn = r -> {
            game.print(signIn, r);
            if (plate) {
                account.showPlate(game, 1, null, action -> game.print("plate action", action));
                // Waits until the plate dialog is on top before looking up its push_sms row, since
                // plateItem reads the top dialog's views.
                ExampleScreens.when(game, () -> ExampleScreens.top(game) instanceof NXPBasePlateDialog, () -> ExampleScreens.tap(plateItem(game, "push_sms")));
            } else {
                NXPPolicyManager.getInstance().showPolicySettings(game, r2 -> game.print("showPolicySettings", r2));
            }
            // Both ways to the screen meet here: switches are turned only once the settings dialog
            // is on top, its list has rows and no progress bar is shown, so row lookups see loaded
            // items.
            ExampleScreens.when(game, () -> ExampleScreens.top(game) instanceof NXPAdInformationDialog && list(game).getCount() > 0 && !busy(), () -> {
                game.print("push settings", ExampleScreens.showing(game));
                turn(game, switches, 0, () -> close(game, plate));
            });
        };
        // Without an address the player signs in as a guest; otherwise the address and a fixed
        // password go to emailLogin as one comma-joined string.
        if (email.isEmpty()) account.loginWithType(game, NPAccount.LoginTypeGuest, signedIn);
        else ExampleUserProviders.emailLogin(game, account, email + ",secret99", signedIn);
    }

    /**
     * Compares each child's title text exactly. When no row carries the title, the container
     * itself is returned, so the tap lands on the container instead of a row.
     */
    private static View plateItem(ExampleGame game, String title) {
        ViewGroup items = ExampleScreens.top(game).getDialog().findViewById(R.id.baseplate_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView shown = items.getChildAt(i).findViewById(R.id.baseplate_item_title);
            if (shown != null && title.equals(shown.getText().toString())) return items.getChildAt(i);
        }
        return items;
    }

    private static ListView list(ExampleGame game) {
        return ExampleScreens.top(game).getDialog().findViewById(R.id.simple_list_view);
    }

    /** Turns the switch named, lets the flow it starts settle (the player answering the notice, permission and alerts), prints the answer, then the next. */
    private static void turn(ExampleGame game, List<String> switches, int at, Runnable then) {
        // Each answer callback calls turn with the next index, so the switches run one after
        // another and then runs once, after the last.
        if (at == switches.size()) {
            then.run();
            return;
        }
        String name = switches.get(at);
        ListView list = list(game);
        int row = -1;
        // Example: for "night", indexOf gives 2, so the row whose item has view order 2 is picked;
        // if several rows match, the last one wins.
        for (int i = 0; i < list.getCount(); i++) {
            if (((NXPAdInformationItem) list.getAdapter().getItem(i)).getAdInformationViewOrder() == SWITCHES.indexOf(name)) row = i;
        }
        if (row < 0) {
            game.print(name, "no such switch on the screen");
            turn(game, switches, at + 1, then);
            return;
        }
        NXPAdInformationItem item = (NXPAdInformationItem) list.getAdapter().getItem(row);
        // A disabled row is reported and skipped without touching its switch.
        if (!item.isEnabled()) {
            game.print(name, "the switch is disabled: the player cannot turn it");
            turn(game, switches, at + 1, then);
            return;
        }
        // The row's view is built afresh by the adapter with no convert view, and the switch
        // inside it is the one flipped.
        CompoundButton sw = list.getAdapter().getView(row, null, list).findViewById(R.id.simple_listview_right_switch_icon);
        // Blocks the calling thread for one second before the tap.
        android.os.SystemClock.sleep(1000); // the player's pause between taps
        int toastsBefore = toasts();
        List<String> said = new ArrayList<>();
        // setChecked with the opposite state stands for the player's tap; whatever it starts is
        // then left to settle.
        sw.setChecked(!sw.isChecked());
        settle(game, said, () -> {
            if (toasts() != toastsBefore) said.add("toast: " + toast("getTextOfLatestToast"));
            Map<String, Object> answer = new LinkedHashMap<>();
            // Read from the item after settling, not from the switch view that was flipped.
            answer.put("switch", item.isChecked() ? "on" : "off");
            answer.put("said", said);
            answer.put("shows", ExampleScreens.showing(game).get("shows"));
            game.print(name, answer);
            turn(game, switches, at + 1, then);
        });
    }

    /**
     * Checks every 50 ms on the main thread: the player confirms the phone number notice (and
     * allows the permission the SDK then asks for) and the alerts; once nothing has been in
     * progress, asked or told (a toast) for six checks running (the player's time passing
     * meanwhile, 100 ms a check: past a refused switch's turning back 100 ms later), then runs.
     */
    private static void settle(ExampleGame game, List<String> said, Runnable then) {
        Handler main = new Handler(Looper.getMainLooper());
        // Counts quiet checks in a row. -1 marks the wait as finished, which stops the poller and
        // makes checks still queued on the main thread return at once.
        AtomicInteger quiet = new AtomicInteger();
        AtomicInteger toastsSeen = new AtomicInteger(toasts());
        new Thread(() -> {
            long end = System.currentTimeMillis() + 20_000;
            // A new check is posted about every 50 ms until the wait finishes or the game is done.
            while (quiet.get() >= 0 && !game.done) {
                main.post(() -> main.post(() -> { // from the main thread: after what the screen posted meanwhile
                    if (quiet.get() < 0) {
                        return;
                    }
                    // The notice is looked for first, then an alert, then a loading bar or a new
                    // toast; any of them restarts the quiet count.
                    View notice = ExampleScreens.inWindows(R.id.permissionConfirmButton);
                    View alert = ExampleScreens.inWindows(R.id.alert_btn_positive);
                    if (notice != null) {
                        said.add("notice: " + ((TextView) ExampleScreens.inWindows(R.id.permissionConfirmMessage)).getText());
                        notice.performClick();
                        // After the notice is confirmed, the permission that follows is granted
                        // and its answer handed to the game.
                        allowPhoneNumbers(game);
                        quiet.set(0);
                    } else if (alert != null) {
                        said.add("alert: " + ((TextView) ExampleScreens.inWindows(R.id.alert_text_contents)).getText());
                        alert.performClick();
                        quiet.set(0);
                    } else if (busy() || toasts() != toastsSeen.getAndSet(toasts())) {
                        quiet.set(0);
                    } else if (quiet.incrementAndGet() >= 6) {
                        // Set to -1 before running then, so neither the poller nor a queued check
                        // can run it a second time.
                        quiet.set(-1);
                        then.run();
                    } else {
                        android.os.SystemClock.sleep(100);
                    }
                }));
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
                // getAndSet(-1) fires the timeout once, and only when the wait had not already
                // finished; then is not run in that case.
                if (System.currentTimeMillis() > end && quiet.getAndSet(-1) >= 0) {
                    main.post(() -> game.done("timed out, on screen", ExampleScreens.showing(game)));
                }
            }
        }).start();
    }

    /** The player allows the phone number permission at the system's prompt (the host grants it, the game hands on the answer). */
    private static void allowPhoneNumbers(ExampleGame game) {
        // Both permissions are granted in the host, but the game is told only of
        // READ_PHONE_NUMBERS as granted, under request code 10001.
        String[] asked = {Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE};
        try {
            Object app = ExampleUserProviders.shadow(game.getApplication(), android.app.Application.class);
            app.getClass().getMethod("grantPermissions", String[].class).invoke(app, (Object) asked);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        game.onRequestPermissionsResult(10001, new String[]{asked[0]}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** A request of the screen in progress: its loading dialog is shown. */
    private static boolean busy() {
        // Looks at every root view in the process, so a progress bar in any shown window counts,
        // not only one in the settings dialog.
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root != null && root.isShown() && shownProgress(root)) return true;
        }
        return false;
    }

    private static boolean shownProgress(View view) {
        // Depth-first. A progress bar counts only when it and its ancestors are shown; other views
        // are searched through their children.
        if (view instanceof android.widget.ProgressBar) return view.isShown();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shownProgress(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }

    /** The number of toasts the host has shown. */
    private static int toasts() {
        return (Integer) toast("shownToastCount");
    }

    /** The host's record of the toasts shown (the last one's text, or their number). */
    private static Object toast(String what) {
        try {
            // The method is static, so invoke gets null as its receiver; any failure becomes
            // IllegalStateException.
            return Class.forName("org.robolectric.shadows.ShadowToast").getMethod(what).invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The player closes the push settings (and the plate), then what the servers hold is printed. */
    private static void close(ExampleGame game, boolean plate) {
        // The settings dialog is remembered so the wait below can tell when it has left the top;
        // from the plate, the plate under it is then closed too.
        DialogFragment settings = ExampleScreens.top(game);
        ExampleScreens.close(game);
        ExampleScreens.when(game, () -> ExampleScreens.top(game) != settings, () -> {
            if (plate) ExampleScreens.close(game);
            held(game, () -> game.done());
        });
    }

    /** Prints the push settings the push server holds and what the user's policies keep. */
    static void held(ExampleGame game, Runnable then) {
        NPAccount.getInstance(game).getPushPolicy(push -> {
            // A result of the expected type prints its policies; anything else, such as a failure,
            // prints as it came.
            game.print("server push settings", push instanceof NXToyGetPushPolicyResult ? ((NXToyGetPushPolicyResult) push).result.policies : push);
            String npsn = NXToySessionManager.getInstance().getSession().getUserId();
            new Thread(() -> {
                // The operator call runs on a worker thread, and its answer is posted back to the
                // main thread, where then runs.
                String kept = JobsServices.operator(game, "/standin/contacts", "{\"npsn\":\"" + npsn + "\"}");
                new Handler(Looper.getMainLooper()).post(() -> {
                    game.print("server policies keep", kept);
                    then.run();
                });
            }).start();
        });
    }
}
