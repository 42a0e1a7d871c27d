package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * The SDK's toast: a plain Toast, raised by yOffset pixels above its usual place when that is not
 * zero.
 */
public class NXToast {

    private NXToast() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration, int yOffset) {
        Toast toast = Toast.makeText(context, text, duration);
        if (yOffset != 0) {
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        }
        return toast;
    }
}
