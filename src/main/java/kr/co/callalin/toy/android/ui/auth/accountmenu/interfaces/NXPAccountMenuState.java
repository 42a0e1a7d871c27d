package kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces;

import android.view.View;

import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;

/**
 * One step of the account menu. The dialog shows the view the current state builds and passes
 * back presses and the close button on to it; a state moves the dialog on by changeState.
 */
public interface NXPAccountMenuState {
    /**
     * Called by the dialog to get the view it shows while this state is current.
     */
    View createView(NXPAccountMenuDialog accountMenuDialog);

    /**
     * Gets the dialog's back presses while this state is current.
     */
    void onBackPressed(NXPAccountMenuDialog accountMenuDialog);

    void setCloseButtonClickListener(View.OnClickListener listener);
}
