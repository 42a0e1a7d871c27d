package kr.co.callalin.toy.android.ui.secondpassword.interfaces.presenter;

import android.view.View;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.toy.android.ui.secondpassword.interfaces.NXPActionListener;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.view.NXPBaseView;

/**
 * What every second password presenter offers: it takes its screen and the listener it reports
 * to, and ends with success, failure or the user's cancel.
 */
public interface NXPBasePresenter<V extends NXPBaseView> {
    void setView(V view);

    void setActionListener(NXPActionListener listener);

    /**
     * Takes no result, unlike NXPActionListener.onCancel, so the presenter supplies the result its
     * listener gets.
     */
    void onCancel();

    void onSuccess(NXToyResult result);

    void onFail(NXToyResult result);

    void showMessageBox(String message, View.OnClickListener onPositiveClickListener, View.OnClickListener onNegativeClickListener);
}
