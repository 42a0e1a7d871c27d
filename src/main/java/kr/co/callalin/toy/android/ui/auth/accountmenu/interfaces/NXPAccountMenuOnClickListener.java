package kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces;

import android.view.View;

/**
 * What every account menu screen offers its state: one listener for its buttons (the view's tag
 * or id tells them apart) and one for its close button.
 */
public interface NXPAccountMenuOnClickListener {
    /**
     * One listener serves every button, so it must tell them apart by the clicked view's tag or
     * id.
     */
    void setOnClickListener(View.OnClickListener listener);

    void setCloseButtonClickListener(View.OnClickListener listener);
}
