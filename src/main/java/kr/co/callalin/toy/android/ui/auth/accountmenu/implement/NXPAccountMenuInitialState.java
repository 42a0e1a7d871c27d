/*
 * Shows the first screen of the account menu dialog. It displays the current session's login type
 * and offers buttons to sign out or to move the dialog to the account-switch or
 * link-another-device state. createView captures the dialog and its result listener, and it must
 * run before setCloseButtonClickListener, which uses the inflated view. Back closes the dialog
 * instead of moving to another state.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.implement;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuState;
import kr.co.callalin.toy.android.ui.auth.accountmenu.view.NXPAccountMenuInitialView;
import kr.co.callalin.toy.listener.NPListener;

public class NXPAccountMenuInitialState implements NXPAccountMenuState {

    private NXPAccountMenuInitialView initialView;

    private NXPAccountMenuDialog accountMenuDialog;

    private NPListener listener;

    @Override
    public View createView(final NXPAccountMenuDialog accountMenuDialog) {

        Activity activity = accountMenuDialog.getActivity();
        Context context = activity.getApplicationContext();

        this.accountMenuDialog = accountMenuDialog;
        this.listener = this.accountMenuDialog.getToyResultListener();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initialView = (NXPAccountMenuInitialView) inflater.inflate(R.layout.nxp_account_menu_inital, null);

        // INVISIBLE hides the back button but keeps its layout space, since this first screen has
        // nothing to go back to.
        View backView = initialView.findViewById(R.id.backBtn);
        backView.setVisibility(View.INVISIBLE);

        initialView.setLoginType(NXToySessionManager.getInstance().getSession().getType());

        // Clicks are matched by view id, and ids not listed here do nothing. Each transition
        // passes a new state object to the dialog.
        initialView.setOnClickListener(view -> {
            int viewId = view.getId();
            if (viewId == R.id.account_menu_etc_link_account_btn) {
                accountMenuDialog.changeState(new NXPAccountMenuChangeState());
            } else if (viewId == R.id.account_menu_sign_out_btn) {
                signOut(activity);
            } else if (viewId == R.id.account_menu_link_other_device_btn) {
                // The transfer code (link to another device) steps start here.
                accountMenuDialog.changeState(new NXPAccountMenuLinkState());
            }
        });

        return initialView;
    }

    @Override
    public void onBackPressed(NXPAccountMenuDialog accountMenuDialog) {
        accountMenuDialog.dismissDialog();
    }

    @Override
    public void setCloseButtonClickListener(View.OnClickListener listener) {
        initialView.setCloseButtonClickListener(listener);
    }

    /**
     * 로그아웃 함수
     */
    private void signOut(Activity activity) {

        // The logout result is forwarded to the caller and the menu is dismissed whatever the
        // result, because the callback does not check the error code.
        NXToyAuthManager.getInstance().logout(activity, toyResult -> {
            listener.onResult(toyResult);

            accountMenuDialog.dismiss();
        });
    }

}
