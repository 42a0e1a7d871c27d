package kr.co.callalin.mdev.android.view.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that swallows repeated clicks: a click that comes within the interval of the
 * one before it is dropped; the others reach onSwallowClick.
 */
public abstract class NXClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL_MILLIS = 600;
    private long clickEventDelayTime = MIN_CLICK_INTERVAL_MILLIS;
    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < clickEventDelayTime) {
            return;
        }
        lastClickTime = now;
        onSwallowClick(v);
    }

    /** Sets the interval within which a repeated click is dropped. */
    public void setClickEventDelayTime(long delayMillis) {
        clickEventDelayTime = delayMillis;
    }

    protected abstract void onSwallowClick(View v);
}
