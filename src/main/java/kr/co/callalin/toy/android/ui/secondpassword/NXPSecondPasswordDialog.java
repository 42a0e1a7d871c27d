/*
 * Hosts one step of the second-password flow as a dialog. The caller builds it with newInstance
 * and must call setPresenter and setView before it is shown, because createView, onResume and
 * onBackPressed all dereference those fields. On each resume the view is bound to this dialog and
 * the presenter to the view, so this wiring is redone every time the dialog comes back to the
 * foreground.
 */
package kr.co.callalin.toy.android.ui.secondpassword;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.presenter.NXPBasePresenter;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.view.NXPBaseView;

public class NXPSecondPasswordDialog extends NPDialogBase {
    public final static String TAG = "NXP2ndPasswordDialog";
    private final static String KEY_STATUS = "status";
    private NXPBasePresenter presenter;
    private NXPSecondPasswordState status;
    private NXPBaseView view;


    @Override
    public View createView() {
        // The status code comes from the arguments set in newInstance, and 0 is used when the key
        // is absent.
        status = NXPSecondPasswordState.getStateByCode(
                getArguments().getInt(KEY_STATUS, 0));
        return view.getView();
    }

    public static NXPSecondPasswordDialog newInstance(Activity activity, int code)
    {
        NXPSecondPasswordDialog dialog = new NXPSecondPasswordDialog();
        Bundle bunlde = new Bundle();
        // The theme is stored under the framework's theme argument key, next to the status code.
        bunlde.putInt("android:theme", getToyDefaultTheme(activity));
        bunlde.putInt(KEY_STATUS, code);
        dialog.setArguments(bunlde);
        return dialog;
    }

    @Override
    public void showProgressDialog() {
        super.showProgressDialog();
    }

    @Override
    public void dismissProgressDialog() {
        super.dismissProgressDialog();
    }

    public void setPresenter(NXPBasePresenter presenter) {
        this.presenter = presenter;
    }

    public void setView(NXPBaseView view) {
        this.view = view;
    }

    @Override
    public void onBackPressed() {
        view.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        view.setFragment(this);
        presenter.setView(view);
    }
}
