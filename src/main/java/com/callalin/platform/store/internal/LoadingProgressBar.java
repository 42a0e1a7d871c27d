/*
 * Shows and hides a single full-screen loading spinner over an activity. The spinner, its centring
 * layout and the activity window live in static fields shared by both entry points. show posts to
 * the main handler, builds and attaches the overlay once, then blocks touches on the window.
 * dismiss also posts to the main handler; it detaches the overlay, clears the touch block and
 * nulls all three fields, so the next show builds a fresh overlay.
 */
package com.callalin.platform.store.internal;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.callalin.core.util.NXActivityUtil;

public class LoadingProgressBar {
    private static ProgressBar progressbar;
    private static RelativeLayout progressLayout;
    private static Window window;

    /**
     * Returns null for a null activity and leaves the fields untouched, so show stops before it
     * touches the window. Otherwise it adds the overlay to the activity's content on top of the
     * existing views and records the window for later flag changes.
     */
    private static ProgressBar createProgressBar(Activity activity) {
        if (activity == null) {
            return null;
        }

        progressbar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
        progressbar.setIndeterminate(false);

        progressLayout = new RelativeLayout(activity);
        progressLayout.setGravity(Gravity.CENTER);
        progressLayout.addView(progressbar);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        activity.addContentView(progressLayout, params);
        window = activity.getWindow();

        return progressbar;
    }

    public static void dismiss() {
        NXActivityUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // A dismiss with nothing shown, or a second dismiss in a row, does nothing.
                if (progressbar == null) {
                    return;
                }
                progressbar.setVisibility(View.GONE);

                progressLayout.removeView(progressbar);
                ((ViewManager) progressLayout.getParent()).removeView(progressLayout);

                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                window = null;
                progressbar = null;
                progressLayout = null;
            }
        });
    }

    public static void show(final Activity activity) {
        NXActivityUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Once a spinner exists, the activity passed in is not used; the existing overlay
                // and its window are reused.
                if (progressbar == null) {
                    synchronized (LoadingProgressBar.class) {
                        if (progressbar == null) {
                            progressbar = createProgressBar(activity);
                            if (progressbar == null) {
                                return;
                            }
                        }
                    }
                }
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressbar.setVisibility(View.VISIBLE);
            }
        });
    }
}
