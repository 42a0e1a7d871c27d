package kr.co.callalin.toy.android.ui.secondpassword.interfaces.view;

import android.app.Fragment;
import android.view.View;

/**
 * What every second password screen offers the dialog that hosts it and the presenter that drives
 * it.
 */
public interface NXPBaseView {
    View getView();

    /**
     * Takes the platform android.app.Fragment, not the AndroidX one.
     */
    void setFragment(Fragment fragment);

    void onBackPressed();

    void onDismiss();

    void setTitle(String title);
}
