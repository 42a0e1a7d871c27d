/*
 * Presents the choices available once a second password is registered, fills the setup view with
 * localized text, and turns each choice into a result that goes to the finish listener before the
 * view is dismissed. Cancel and unregister build their results locally, while changing the
 * password first waits on the manager's asynchronous reset call. Every exit path dereferences both
 * finishListener and setupView, so setActionListener and setView must be called before the view
 * can trigger any action.
 */
package kr.co.callalin.toy.android.ui.secondpassword.presenter.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.secondpassword.NXPSecondPasswordManager;
import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.npaccount.secondpassword.result.NXToySecondPasswordResult;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.NXPActionListener;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordSetupContract;
import kr.co.callalin.toy.listener.NPListener;

public class NXPSecondPasswordSetupPresenter implements NXPSecondPasswordSetupContract.Presenter {

    private Activity activity;
    private NXPSecondPasswordManager secondPasswordManager;
    private NXToyLocaleManager localeManager;
    private NXPSecondPasswordState status;
    private NXPSecondPasswordSetupContract.View setupView;
    private NXPActionListener finishListener;

    public NXPSecondPasswordSetupPresenter(Activity activity) {
        this.activity = activity;
        secondPasswordManager = NXPSecondPasswordManager.getInstance();
        localeManager = NXToyLocaleManager.getInstance();
        // The status is read from the manager once, here in the constructor, and is not refreshed
        // later.
        status = secondPasswordManager.getStatus();
    }

    public void setActionListener(NXPActionListener listener) {
        finishListener = listener;
    }

    @Override
    public void onCancel() {
        // Cancelling is reported with the success code and Registered status, so the listener
        // learns the password is still registered rather than receiving an error; the listener is
        // notified before the view is dismissed.
        NXToySecondPasswordResult secondPasswordResult = new NXToySecondPasswordResult(NXToyErrorCode.SUCCESS.getCode(), "", "");
        secondPasswordResult.result.authStatus = NXPSecondPasswordState.Registered.getValue();
        finishListener.onCancel(secondPasswordResult);
        setupView.onDismiss();
    }

    @Override
    public void onChangeSecondPassword() {
        secondPasswordManager.resetSecondPassword(new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // On failure only a message box is shown and the setup view is not dismissed, so
                // the user can pick another option; both listeners are null, so closing the box
                // runs nothing.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {          // 비밀번호 변경시작 API 실패
                    showMessageBox(localeManager.getString(R.string.npres_second_password_verify_view_change_password_fail_message), null, null);
                } else {
                    NXToySecondPasswordResult secondPasswordResult = new NXToySecondPasswordResult(NXToyErrorCode.SUCCESS.getCode(), "", "");
                    // Success is reported as Reset and goes through onSuccess, which notifies the
                    // listener and then dismisses the view.
                    secondPasswordResult.result.authStatus = NXPSecondPasswordState.Reset.getValue();
                    onSuccess(secondPasswordResult);
                }
            }
        });
    }

    @Override
    public void onUnregisterSecondPassword() {
        // Unregistering makes no manager call here; it only reports the Unregistered status with
        // the success code.
        NXToySecondPasswordResult secondPasswordResult = new NXToySecondPasswordResult(NXToyErrorCode.SUCCESS.getCode(), "", "");
        secondPasswordResult.result.authStatus = NXPSecondPasswordState.Unregistered.getValue();
        onSuccess(secondPasswordResult);
    }

    @Override
    public void onFail(NXToyResult errorInfo) {
        finishListener.onFail(errorInfo);
        setupView.onDismiss();
    }

    @Override
    public void onSuccess(NXToyResult successInfo) {
        finishListener.onSuccess(successInfo);
        setupView.onDismiss();
    }

    @Override
    public void setView(NXPSecondPasswordSetupContract.View setupView) {
        this.setupView = setupView;
        // This presenter is registered on the view before the five localized texts are applied.
        this.setupView.setPresenter(this);
        this.setupView.setTitle(localeManager.getString(R.string.npres_second_password_setup_view_title_text));
        this.setupView.setUnregisterDescription(localeManager.getString(R.string.npres_second_password_setup_view_unregister_description));
        this.setupView.setChangePasswordDescription(localeManager.getString(R.string.npres_second_password_setup_view_change_password_description));
        this.setupView.setUnregisterButtonText(localeManager.getString(R.string.npres_second_password_setup_view_unregister_button_text));
        this.setupView.setChangePasswordButtonText(localeManager.getString(R.string.npres_second_password_setup_view_change_password_button_text));
    }

    @Override
    public void showMessageBox(String errorText, final View.OnClickListener positiveClickListener, final View.OnClickListener negativeClickListener) {
        NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity);
        builder.setMessage(errorText)
               .setPositiveButton(localeManager.getString(R.string.npres_second_password_dialog_positive_button_text), positiveClickListener);
        // The negative button is added only when a negative listener is given; the positive button
        // is always added, even when its listener is null.
        if (null != negativeClickListener) {
            builder.setNegativeButton(localeManager.getString(R.string.npres_second_password_dialog_negative_button_text), negativeClickListener);
        }
        // Dismissing the box without pressing a button, for example with back, runs the negative
        // listener if present and otherwise the positive one, passing a null View, so listeners
        // must not use their argument. For example, the change-failure box above passes two nulls,
        // so cancelling it does nothing.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (negativeClickListener != null) {
                    negativeClickListener.onClick(null);
                } else if (positiveClickListener != null) {
                    positiveClickListener.onClick(null);
                }
            }
        });
        NXPAlertDialog secondPasswordMessageBox = builder.create();
        secondPasswordMessageBox.show();
    }
}
