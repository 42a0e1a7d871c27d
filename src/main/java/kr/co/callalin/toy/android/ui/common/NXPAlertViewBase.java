/*
 * Abstract common parent for alert content views. It adds only the three NXPLinearLayout
 * constructors and the NXPAlertViewInterface declaration, giving NXPAlertDialog one type on which
 * to call text and listener setters.
 */
package kr.co.callalin.toy.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public abstract class NXPAlertViewBase extends NXPLinearLayout implements NXPAlertViewInterface {
    public NXPAlertViewBase(Context context) {
        super(context);
    }

    public NXPAlertViewBase(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPAlertViewBase(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
