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
 * What the player of the example game sees of the SDK's screens (part D): the screen shown last,
 * with its title and the page its web view shows, and the close button the player presses.
 */
public final class ExampleScreens {
    private ExampleScreens() {
    }

    /** The dialog screen shown last, null when none is shown. */
    public static DialogFragment top(Activity activity) {
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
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
        WebView web = find(root, WebView.class);
        if (web != null) {
            screen.put("url", web.getUrl());
        }
        return screen;
    }

    /** Presses the close button of the shown screen. */
    public static void close(Activity activity) {
        DialogFragment dialog = top(activity);
        if (dialog == null) {
            return;
        }
        View root = dialog.getDialog().getWindow().getDecorView();
        for (int id : new int[]{R.id.closeBtn, R.id.btnClose, R.id.btn_close}) {
            View button = root.findViewById(id);
            if (button != null && button.isShown()) {
                button.performClick();
                return;
            }
        }
        dialog.dismiss();
    }

    private static <T extends View> T find(View view, Class<T> type) {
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
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (game.done) {
                return;
            }
            game.print(step, showing(game));
            close(game);
            if (finish) {
                game.done("closed", showing(game));
            }
        });
    }

    /** Once the today page is up: prints it, then the player ticks don't-show-today (which closes it). */
    public static void tickDontShowToday(ExampleGame game) {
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
