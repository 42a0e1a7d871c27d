/* Stand-in for androidx.databinding:adapters (not served): the view padding attributes, given in pixels. */
package androidx.databinding.adapters;

import android.view.View;

public class ViewBindingAdapter {
    private ViewBindingAdapter() {
    }

    public static void setPaddingTop(View view, float paddingTop) {
        view.setPadding(view.getPaddingLeft(), toPixels(paddingTop), view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setPaddingBottom(View view, float paddingBottom) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), toPixels(paddingBottom));
    }

    /** Rounds to whole pixels; a non-zero size never rounds to zero. */
    private static int toPixels(float pixels) {
        int result = Math.round(pixels);
        if (result == 0 && pixels != 0) {
            return pixels > 0 ? 1 : -1;
        }
        return result;
    }
}
