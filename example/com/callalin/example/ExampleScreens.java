/*
 * Drives the SDK's dialog screens from a scripted player running inside the example game's
 * activity. It finds the dialog fragment on top, reads its title and web page URL or its visible
 * texts into an ordered map, and presses its buttons. Each player chains waits built on poll,
 * which checks a condition on the main thread every 50 ms, so every read and tap happens there. A
 * chain goes quiet once the game's done flag is set, and a wait that runs 20 seconds ends the job
 * with what is on screen.
 */
package com.callalin.example;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the player of the example game sees of the SDK's screens: the screen shown last,
 * with its title and the page its web view shows, and the close button the player presses.
 */
public final class ExampleScreens {
    private ExampleScreens() {
    }

    /** The dialog screen shown last, null when none is shown. */
    public static DialogFragment top(Activity activity) {
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        // Walks backwards so the dialog added last wins; a fragment that was removed, or whose
        // dialog is not created yet, is skipped, so callers can call getDialog() on the result
        // right away.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof DialogFragment && fragment.isAdded() && ((DialogFragment) fragment).getDialog() != null) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    /** The shown screen: its tag, its title and the URL of its web page (where it has them). */
    public static Map<String, Object> showing(Activity activity) {
        // LinkedHashMap keeps the keys in the order they are put (screen, title, then url or
        // shows), so printed screens read the same way each time; with no dialog up the map stays
        // empty.
        Map<String, Object> screen = new LinkedHashMap<>();
        DialogFragment dialog = top(activity);
        if (dialog == null) {
            return screen;
        }
        View root = dialog.getDialog().getWindow().getDecorView();
        screen.put("screen", dialog.getTag());
        TextView title = root.findViewById(R.id.title);
        if (title != null) {
            screen.put("title", title.getText().toString());
        }
        // The first web view found depth-first anywhere under the window is used; when one exists
        // only its URL is reported and no other texts are gathered.
        WebView web = find(root, WebView.class);
        if (web != null) {
            screen.put("url", web.getUrl());
        } else {
            List<String> shows = new java.util.ArrayList<>();
            texts(root, title, shows);
            if (!shows.isEmpty()) {
                screen.put("shows", shows);
            }
        }
        return screen;
    }

    /** The texts a screen shows besides its title; a list's rows come from its adapter, a switch as on/off. */
    private static void texts(View view, View title, List<String> into) {
        // The title is skipped by identity since it is already in the map; a view that is not
        // shown, itself or through an ancestor, adds nothing, and neither do its children.
        if (view == title || !view.isShown()) {
            return;
        }
        // ListView is tested before the ViewGroup case because it is one: its children are only
        // the rows on screen, while the adapter yields every row. A row holding the text "Push"
        // and a checked switch prints as "Push on".
        if (view instanceof android.widget.ListView) {
            android.widget.ListView list = (android.widget.ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                List<String> row = new java.util.ArrayList<>();
                // Each row view is made fresh by the adapter with no parent, so it is read by
                // rowTexts rather than texts, whose isShown check fails for a view that is not
                // attached.
                rowTexts(list.getAdapter().getView(i, null, list), row);
                into.add(String.join(" ", row));
            }
        } else if (view instanceof android.widget.CompoundButton) {
            into.add(((android.widget.CompoundButton) view).isChecked() ? "on" : "off");
        } else if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                into.add(text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), title, into);
            }
        }
    }

    /**
     * Like texts but for detached row views: only the view's own visibility is checked, so a GONE
     * or INVISIBLE child and its subtree are left out, and no title is skipped.
     */
    private static void rowTexts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.CompoundButton) {
            into.add(((android.widget.CompoundButton) view).isChecked() ? "on" : "off");
        } else if (view instanceof TextView && !((TextView) view).getText().toString().trim().isEmpty()) {
            into.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rowTexts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** Presses the close button of the shown screen. */
    public static void close(Activity activity) {
        DialogFragment dialog = top(activity);
        if (dialog == null) {
            return;
        }
        View root = dialog.getDialog().getWindow().getDecorView();
        // The ids are tried in this order and the first shown one is clicked, so the screen's own
        // close handling runs; when none is shown the dialog is dismissed directly, bypassing
        // whatever that button would do.
        for (int id : new int[]{R.id.closeBtn, R.id.btnClose, R.id.btn_close}) {
            View button = root.findViewById(id);
            if (button != null && button.isShown()) {
                button.performClick();
                return;
            }
        }
        dialog.dismiss();
    }

    /**
     * Pre-order depth-first search: the view itself is tested first, then each child in index
     * order, and the first match is returned; null when nothing in the subtree has the type.
     * Hidden views are not excluded.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Input "url[,title]" as the web info the game hands the SDK. */
    public static kr.co.callalin.mdev.android.web.NXPWebInfo webInfo(String input) {
        // The limit of 2 splits only at the first comma, so a title may hold commas: "page,My,
        // title" gives URL "page" and title "My, title". Without a comma only the URL is set.
        String[] parts = input.split(",", 2);
        kr.co.callalin.mdev.android.web.NXPWebInfo webInfo = new kr.co.callalin.mdev.android.web.NXPWebInfo(parts[0].trim());
        if (parts.length > 1) {
            webInfo.setTitle(parts[1].trim());
        }
        return webInfo;
    }

    /**
     * Once the screen is up: prints it as the step, then presses its close button (the screen's
     * close listener then ends the job); with finish, ends the job itself after the close.
     */
    public static void printThenClose(ExampleGame game, String step, boolean finish) {
        // Posted to the main looper because it reads and clicks views; it runs once, with no
        // waiting, so the screen must already be up when the post runs. A job already done is left
        // alone.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (game.done) {
                return;
            }
            game.print(step, showing(game));
            close(game);
            if (finish) {
                // showing is called again after the click, so it reports whatever is on top by
                // then, possibly an empty map.
                game.done("closed", showing(game));
            }
        });
    }

    /**
     * Runs then on the main thread once the condition holds there (checked every 50 ms); after 20
     * seconds without it, ends the job with what is on screen.
     */
    public static void when(ExampleGame game, java.util.function.BooleanSupplier condition, Runnable then) {
        // The stop check is game.done, so the whole chain stops once anything ends the job.
        poll(() -> game.done, condition, then, () -> game.done("timed out, on screen", showing(game)));
    }

    /** Runs then on the main thread once the condition holds there (checked every 50 ms, 20 s at most). */
    static void when(java.util.function.BooleanSupplier condition, Runnable then) {
        poll(() -> false, condition, then, () -> { });
    }

    /** Checks the condition on the main thread every 50 ms until it holds (then runs), stop holds, or 20 s pass (timedOut runs). */
    private static void poll(java.util.function.BooleanSupplier stop, java.util.function.BooleanSupplier condition, Runnable then, Runnable timedOut) {
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        // met is shared by the thread and every posted check; it makes then run at most once even
        // when several checks are queued on a busy main thread.
        java.util.concurrent.atomic.AtomicBoolean met = new java.util.concurrent.atomic.AtomicBoolean();
        new Thread(() -> {
            // The deadline is wall-clock time: 20 000 ms at one check per 50 ms is about 400
            // posted checks.
            long end = System.currentTimeMillis() + 20_000;
            // The thread only posts; the condition itself is evaluated on the main thread, so it
            // may touch views.
            while (!met.get() && !stop.getAsBoolean() && System.currentTimeMillis() < end) {
                main.post(() -> {
                    if (!met.get() && !stop.getAsBoolean() && condition.getAsBoolean()) {
                        met.set(true);
                        then.run();
                    }
                });
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // An interrupted poller ends without posting the timeout.
                    return;
                }
            }
            main.post(() -> {
                // getAndSet marks the wait finished before deciding, so a check still queued
                // behind this one can no longer run then; timedOut runs only if neither the
                // condition nor stop held.
                if (!met.getAndSet(true) && !stop.getAsBoolean()) {
                    timedOut.run();
                }
            });
        }).start();
    }

    /**
     * A screen is settled once shown with its bindings done and, unless it shows a web page (which
     * never finishes loading here), with no progress shown and its list's rows (where it has one).
     */
    private static boolean settled(DialogFragment dialog) {
        // A dialog that is not showing, or whose window is hidden, is never settled; the later
        // checks assume a visible window.
        if (!dialog.getDialog().isShowing() || !dialog.getDialog().getWindow().getDecorView().isShown()) {
            return false;
        }
        if (pendingBindings(dialog.getDialog().getWindow().getDecorView())) {
            return false;
        }
        // The web view check comes before the progress check, so a web screen counts as settled
        // even while a progress bar shows.
        if (find(dialog.getDialog().getWindow().getDecorView(), WebView.class) != null) {
            return true; // its page never finishes loading here
        }
        android.widget.ProgressBar progress = find(dialog.getDialog().getWindow().getDecorView(), android.widget.ProgressBar.class);
        if (progress != null && progress.isShown()) {
            return false;
        }
        android.widget.ListView list = find(dialog.getDialog().getWindow().getDecorView(), android.widget.ListView.class);
        // A screen without a list is settled; one with a list needs an adapter with at least one
        // row, so an empty list keeps the wait going until the 20-second timeout.
        return list == null || (list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    /** Whether a data binding in the view has values set that it has not shown yet. */
    private static boolean pendingBindings(View view) {
        // getBinding gives the binding whose root is this view; the search then goes down every
        // child, so one pending binding anywhere in the window counts.
        androidx.databinding.ViewDataBinding binding = androidx.databinding.DataBindingUtil.getBinding(view);
        if (binding != null && binding.hasPendingBindings()) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (pendingBindings(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The player of a screen that loads first: once it is up and settled, prints it as the step,
     * presses its close button and, once it is gone, ends the job with what is on screen then.
     */
    public static void printThenCloseWhenShown(ExampleGame game, String step) {
        when(game, () -> top(game) != null && settled(top(game)), () -> {
            // The screen is kept so the next wait can tell when it is gone: that wait ends once a
            // different dialog, or none, is on top.
            DialogFragment screen = top(game);
            game.print(step, showing(game));
            pressClose(game);
            when(game, () -> top(game) != screen, () -> game.done("closed", showing(game)));
        });
    }

    /**
     * The plate job's player: once the plate is up, prints it and taps the item titled as given;
     * prints the screen that item opens once settled and closes it, then closes the plate (where
     * the item left it open) and ends the job with what is on screen then.
     */
    public static void tapPlateItem(ExampleGame game, String item) {
        tapPlateItem(game, item, screen -> { });
    }

    /** As above; the player reads the opened screen (once printed, before closing it) as given. */
    static void tapPlateItem(ExampleGame game, String item, java.util.function.Consumer<DialogFragment> read) {
        when(game, () -> top(game) instanceof kr.co.callalin.toy.android.ui.baseplate.NXPBasePlateDialog, () -> {
            DialogFragment plate = top(game);
            game.print("plate", showing(game));
            ViewGroup items = plate.getDialog().findViewById(R.id.baseplate_container);
            View tapped = null;
            // The loop does not break, so if several items share the title, ignoring case, the
            // last one is tapped.
            for (int i = 0; i < items.getChildCount(); i++) {
                TextView title = items.getChildAt(i).findViewById(R.id.baseplate_item_title);
                if (title != null && item.equalsIgnoreCase(title.getText().toString())) {
                    tapped = items.getChildAt(i);
                }
            }
            // An unknown item ends the job at once, with no tap made.
            if (tapped == null) {
                game.done("no such item on the plate", item);
                return;
            }
            tap(tapped);
            // Waits until the plate has left the top and the new top, if any, is settled; an item
            // that opens nothing while the plate stays on top waits out the 20 seconds.
            when(game, () -> top(game) != plate && (top(game) == null || settled(top(game))), () -> {
                DialogFragment screen = top(game);
                // A null screen means the item closed the plate without opening anything; then
                // nothing is printed or closed, and the next wait holds at once.
                if (screen != null) {
                    game.print(item, showing(game));
                    read.accept(screen);
                    pressClose(game);
                }
                when(game, () -> top(game) != screen || screen == null, () -> {
                    // Only when the item left the plate open underneath is the plate closed as
                    // well.
                    if (top(game) == plate) {
                        pressClose(game);
                    }
                    game.done("closed", showing(game));
                });
            });
        });
    }

    /** The player presses the close button of the shown screen, past the repeated-tap guard. */
    private static void pressClose(ExampleGame game) {
        // Called from the posted actions, so the sleep holds the main thread for a second before
        // the click.
        android.os.SystemClock.sleep(1000);
        close(game);
    }

    /** The player's tap, past the repeated-tap guard of the tap before. */
    static void tap(View view) {
        // Sleeps on the calling thread, the main thread when run from a wait's action, so taps in
        // a chain are at least a second apart.
        android.os.SystemClock.sleep(1000);
        view.performClick();
    }

    /**
     * The full banners' player: prints each banner as it comes up and closes it; the banner
     * listener ends the job once the last one is dismissed.
     */
    public static void closeEachBanner(ExampleGame game, int count) {
        // Each banner's action registers the next wait with count one higher, so banners are
        // numbered from the caller's count; the chain ends when the job is done, or when no
        // further banner comes within 20 seconds, which ends the job as timed out.
        when(game, () -> top(game) instanceof kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog, () -> {
            game.print("banner " + count, showing(game));
            tap(top(game).getDialog().findViewById(R.id.closeBtn));
            closeEachBanner(game, count + 1);
        });
    }

    /** Once the screen is up, prints it as the step and presses the button given. */
    public static void printThenPress(ExampleGame game, String step, int button) {
        // Any dialog on top satisfies the wait; button is a view id looked up in that dialog.
        when(game, () -> top(game) != null, () -> {
            game.print(step, showing(game));
            tap(top(game).getDialog().findViewById(button));
        });
    }

    /**
     * The funds settlement's player: prints the agreement screen and closes it; with a birth month
     * (yyyy-mm) opens the date picker, prints it, picks the month, confirms it (yes on the alert)
     * and prints the screen that follows, then closes that.
     */
    public static void fundsSettlement(ExampleGame game, String birthMonth) {
        when(game, () -> top(game) instanceof kr.co.callalin.toy.android.ui.etc.NPFundsSettlementDialog, () -> {
            DialogFragment funds = top(game);
            game.print("showFundsSettlement", showing(game));
            // An empty birth month means the agreement screen is printed and closed with no date
            // picked.
            if (birthMonth.isEmpty()) {
                pressClose(game);
                return;
            }
            // funds is held so a later wait can tell when the agreement screen is back on top
            // after the picker.
            tap(funds.getDialog().findViewById(R.id.etBirthDay));
            when(game, () -> top(game) instanceof kr.co.callalin.toy.android.ui.etc.NXPDatePickerDialog, () -> {
                View picker = top(game).getDialog().getWindow().getDecorView();
                // The birth month is split at "-" and both halves parsed as numbers: "1990-07"
                // sets the year picker to 1990 and the month picker to 7.
                game.print("datePicker", showing(game));
                ((android.widget.NumberPicker) picker.findViewById(R.id.number_pciker_year)).setValue(Integer.parseInt(birthMonth.split("-")[0]));
                ((android.widget.NumberPicker) picker.findViewById(R.id.number_pciker_month)).setValue(Integer.parseInt(birthMonth.split("-")[1]));
                tap(picker.findViewById(R.id.number_picker_ok_btn));
                when(game, () -> top(game) == funds, () -> {
                    game.print("showFundsSettlement", showing(game));
                    tap(funds.getDialog().findViewById(R.id.btnConfirm));
                    // The alert is a plain dialog rather than a fragment, so it is found through
                    // the window list instead of top.
                    when(game, () -> inWindows(R.id.alert_btn_positive) != null, () -> {
                        game.print("alert", alert(inWindows(R.id.alert_btn_positive)));
                        tap(inWindows(R.id.alert_btn_positive));
                        // The screen after the alert must differ from the agreement screen and be
                        // settled before it is printed and closed.
                        when(game, () -> top(game) != funds && top(game) != null && settled(top(game)), () -> {
                            game.print("next", showing(game));
                            pressClose(game);
                        });
                    });
                });
            });
        });
    }

    /** A shown view with the id in the window on top (an alert is a plain dialog, not a screen). */
    static View inWindows(int id) {
        // Roots are walked from the last entry to the first, and the first shown view with the id
        // is returned, so the top window wins.
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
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

    /** The view with the id on the window shown last that has one shown, once the activity's screens are up. */
    static View view(Activity activity, int id) {
        // Runs committed fragment transactions now, so a screen shown just before is attached and
        // its window can be searched.
        activity.getFragmentManager().executePendingTransactions();
        return inWindows(id);
    }

    /** The texts of the alert whose button is given. */
    private static List<String> alert(View button) {
        List<String> shows = new java.util.ArrayList<>();
        // Texts are gathered from the whole window the button sits in; null as the title means no
        // view is skipped as one.
        texts(button.getRootView(), null, shows);
        return shows;
    }

    /**
     * The data restore's player: types the code on the restore screen and presses restore; an
     * error shown in place is printed and the screen closed; else the player confirms the restore
     * and the alert that tells how it went.
     */
    public static void restore(ExampleGame game, String code) {
        int[] fields = {R.id.migrationCodeEditText1, R.id.migrationCodeEditText2, R.id.migrationCodeEditText3, R.id.migrationCodeEditText4};
        when(game, () -> top(game) instanceof kr.co.callalin.toy.android.ui.backup.NPDataRestoreDialog, () -> {
            android.app.Dialog screen = top(game).getDialog();
            // Each field gets four characters, clamped to the code's length: "ABCDEFGHIJ" fills
            // "ABCD", "EFGH", "IJ" and an empty fourth field, and a shorter code does not throw.
            for (int i = 0; i < fields.length; i++) {
                ((TextView) screen.findViewById(fields[i])).setText(code.substring(Math.min(code.length(), i * 4), Math.min(code.length(), i * 4 + 4)));
            }
            game.print("showDataRestore", showing(game));
            tap(screen.findViewById(R.id.dataRestoreCodeLoginBtn));
            // The error view is looked up once before the wait, so each check only tests whether
            // it has become shown.
            View error = screen.findViewById(R.id.dataRestoreErrorDescription);
            // Either outcome ends the wait: an error shown in place, or a full alert asking to
            // confirm.
            when(game, () -> error.isShown() || inWindows(R.id.fullAlertViewPositiveButton) != null, () -> {
                View confirm = inWindows(R.id.fullAlertViewPositiveButton);
                if (confirm == null) {
                    game.print("showDataRestore", showing(game));
                    pressClose(game);
                    return;
                }
                game.print("alert", alert(confirm));
                tap(confirm);
                // The result alert uses the same button id, so it is told apart from the confirm
                // alert by being a different view.
                when(game, () -> inWindows(R.id.fullAlertViewPositiveButton) != null && inWindows(R.id.fullAlertViewPositiveButton) != confirm, () -> {
                    View done = inWindows(R.id.fullAlertViewPositiveButton);
                    game.print("alert", alert(done));
                    tap(done);
                });
            });
        });
    }

    /**
     * The code the restore job types: the input, or for "backup" the code the backup screen shows
     * the signed-in user (printed, then the player closes the backup screen).
     */
    public static void codeToRestore(ExampleGame game, kr.co.callalin.npaccount.NPAccount account, String input, java.util.function.Consumer<String> then) {
        // Any input other than "backup" is passed on as given, with no screen shown first.
        if (!"backup".equals(input)) {
            then.accept(input);
            return;
        }
        // Stays null until the backup callback runs; a result of any other type stores an empty
        // string, which still lets the wait go ahead.
        java.util.concurrent.atomic.AtomicReference<String> code = new java.util.concurrent.atomic.AtomicReference<>();
        account.showDataBackup(game, "Backup", made -> {
            game.print("showDataBackup result", made);
            code.set(made instanceof kr.co.callalin.npaccount.auth.result.NXToyCreateMGTokenResult ? ((kr.co.callalin.npaccount.auth.result.NXToyCreateMGTokenResult) made).result.mgToken : "");
        });
        // Waits for both the callback and a screen on top, in whichever order they come.
        when(game, () -> code.get() != null && top(game) != null, () -> {
            DialogFragment backup = top(game);
            game.print("showDataBackup", showing(game));
            pressClose(game);
            // then gets the code only after the backup screen has left the top.
            when(game, () -> top(game) != backup, () -> then.accept(code.get()));
        });
    }

    /** Once the today page is up: prints it, then the player ticks don't-show-today (which closes it). */
    public static void tickDontShowToday(ExampleGame game) {
        // Runs once on the main thread with no waiting, so the page must already be up; with no
        // dialog on top it prints an empty map and ticks nothing.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (game.done) {
                return;
            }
            game.print("showToday", showing(game));
            DialogFragment dialog = top(game);
            View tick = dialog == null ? null : dialog.getDialog().getWindow().getDecorView().findViewById(R.id.dontShowTodayLayout);
            if (tick != null) {
                tick.performClick();
            }
        });
    }
}
