/*
 * Hosts an account menu dialog whose content and back-press handling come from a swappable
 * NXPAccountMenuState, starting with NXPAccountMenuInitialState. activityCreated and changeState
 * both set the dialog content from the current state's createView and reattach the close handler,
 * so a new state's view appears only when it is installed through changeState. A tap on the close
 * button goes through dismissDialog, which reports USER_CANCEL tagged ShowAccountMenu.
 * Configuration changes reach the state only when it is an NXPAccountMenuChangeState.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.accountmenu.implement.NXPAccountMenuChangeState;
import kr.co.callalin.toy.android.ui.auth.accountmenu.implement.NXPAccountMenuInitialState;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuState;
import kr.co.callalin.toy.listener.NPListener;

public class NXPAccountMenuDialog extends NPDialogBase {

    public final static String TAG = NXPAccountMenuDialog.class.getSimpleName();

    /**
     * Bundle key under which newInstance stores the membership list.
     */
    public final static String KEY_MEMBERSHIP = "membershipList";

    /**
     * Current menu state; it builds the content view and decides what a back press does.
     */
    private NXPAccountMenuState accountMenuState = new NXPAccountMenuInitialState();

    private NPListener listener;

    /**
     * The listener is held in a field and is not put in the arguments Bundle, so it is lost if the
     * system recreates the fragment, and dismissDialog then has no listener to report to.
     */
    public static NXPAccountMenuDialog newInstance(Activity activity, ArrayList<Integer> membershipList, NPListener listener) {
        NXPAccountMenuDialog accountMenuDialog = new NXPAccountMenuDialog();
        accountMenuDialog.listener = listener;

        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putIntegerArrayList(NXPAccountMenuDialog.KEY_MEMBERSHIP, membershipList);

        accountMenuDialog.setArguments(args);
        accountMenuDialog.accountMenuState = new NXPAccountMenuInitialState();

        return accountMenuDialog;
    }

    @Override
    public void activityCreated() {
        getDialog().setContentView(accountMenuState.createView(this));
        // The handler is set after createView, so it applies to the view that was just installed.
        accountMenuState.setCloseButtonClickListener(view -> onCloseButton(view));
    }

    private void onCloseButton(View view) {
        // Only a view with id closeBtn triggers the cancel path; clicks from other views routed
        // here do nothing.
        if(view.getId() == R.id.closeBtn) {
            dismissDialog();
        }
    }

    /**
     * Replacing the state rebuilds the whole dialog content and reattaches the close handler, as
     * activityCreated does. getDialog() must already exist, so call this only after the dialog has
     * been created.
     */
    public void changeState(NXPAccountMenuState nxPaccountMenuState) {
        this.accountMenuState = nxPaccountMenuState;
        getDialog().setContentView(accountMenuState.createView(this));
        accountMenuState.setCloseButtonClickListener(view -> onCloseButton(view));
    }

    @Override
    public View createView() {
        // Returns the fragment's current view; the visible content is set on the dialog itself in
        // activityCreated and changeState.
        return getView();
    }

    /**
     * Closing reports USER_CANCEL to the listener, when one is held, before dismissing, so the caller
     * receives at most one result for this path.
     */
    public void dismissDialog() {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        NXToyResult result = new NXToyResult(NXToyErrorCode.USER_CANCEL.getCode(), localeManager.getString(R.string.npres_cancel), "", NXToyRequestTag.ShowAccountMenu.getValue());
        if (listener != null) {
            listener.onResult(result);
        }
        dismiss();
    }

    /**
     * Returns the listener passed to newInstance, which may be null.
     */
    public NPListener getToyResultListener() {
        return listener;
    }

    @Override
    public void onBackPressed() {
        // Back handling is delegated entirely to the current state; this class adds no default
        // cancel.
        accountMenuState.onBackPressed(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the change state is told about configuration changes, and it receives the hosting
        // activity.
        if(accountMenuState instanceof NXPAccountMenuChangeState) {
            ((NXPAccountMenuChangeState) accountMenuState).onConfigurationChanged(getActivity());
        }
    }
}
