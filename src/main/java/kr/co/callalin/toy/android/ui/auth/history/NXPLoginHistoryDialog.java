/*
 * Shows a login history dialog whose content and confirm action depend on an alert type read from
 * the fragment arguments. The confirm handler switches on that type. AGREE fetches the history and
 * swaps in a list view, changing the type to LIST. TURNON and TURNOFF send an exposure update,
 * DELETE sends a delete request, and any other type just dismisses. Request results and a cancel
 * code go to the optional NPListener. Button presses in the AGREE and LIST screens are logged
 * through NXLog. The mutable alert type and the isEmailInfoShown observable are shared by the
 * click handlers, back handling, logging and the data-bound layout.
 */
package kr.co.callalin.toy.android.ui.auth.history;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXPDeleteLoginHistoryRequest;
import kr.co.callalin.npaccount.auth.request.NXPGetLoginHistoryRequest;
import kr.co.callalin.npaccount.auth.request.NXPUpdateExposureLoginHistoryRequest;
import kr.co.callalin.npaccount.auth.result.NXPToyLoginHistoryResult;
import kr.co.callalin.npaccount.stats.NXLog;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.view.NXPLoginHistoryAlertView;
import kr.co.callalin.toy.android.ui.auth.view.NXPLoginHistoryListView;
import kr.co.callalin.toy.android.ui.auth.view.NXPLoginHistoryView;
import kr.co.callalin.toy.listener.NPListener;

public class NXPLoginHistoryDialog extends NPDialogBase {
    /**
     * Result code handed to the listener, with an empty message, whenever the dialog is cancelled
     * rather than completed.
     */
    private static final int LOGIN_HISTORY_CANCEL = 8210;
    private static final String LOGIN_HISTORY_ALERT_TYPE = "NXPLoginHistoryAlertType";
    // NXLog
    private static final String KEY_NXLOG_TOY_LOGIN_HISTORY_LOG_TYPE = "TOY_LoginHistory";
    /**
     * JSON keys of each login history log entry: uiType carries a LoginHistoryUIType code and uiId
     * a LoginHistoryUIButton code.
     */
    private static final String uiType = "uitype";
    private static final String uiId = "uiid";

    /**
     * Shared with the layout binding and the list view; set in createView and updated in
     * onConfigurationChanged so bound views follow rotation.
     */
    private final ObservableInt orientation = new ObservableInt();
    /**
     * True while the account info panel is open inside the list. It decides whether back and
     * cancel close that panel or the whole dialog, and which button code gets logged.
     */
    private final ObservableBoolean isEmailInfoShown = new ObservableBoolean(false);
    private NXPLoginHistoryView loginHistoryView;
    /**
     * Starts as the type from the arguments; becomes LIST after a successful history fetch from
     * AGREE.
     */
    private NXPLoginHistoryAlertType loginHistoryAlertType;
    private NPListener listener;

    /**
     * Screen codes written under the uitype key of a log entry.
     */
    enum LoginHistoryUIType {
        AUTH_SELECTOR("0"),
        AGREE("1"),
        LIST("2"),
        LIST_ACCOUNT_INFO("3");

        private final String value;

        LoginHistoryUIType(String value) {
            this.value = value;
        }
    }

    /**
     * Button codes written under the uiid key; sendNXLogLoginHistory may remap one before it is
     * written.
     */
    enum LoginHistoryUIButton {
        START("0"),
        CANCEL("1"),
        CONFIRM("2"),
        CLOSE("3"),
        ACCOUNT_INFO("4"),
        ACCOUNT_INFO_CLOSE("5"),
        BACK("6");

        private final String value;

        LoginHistoryUIButton(String value) {
            this.value = value;
        }
    }

    /**
     * Single click handler bound to the layout. Back and cancel are logged before being delegated;
     * confirm is logged only inside the AGREE fetch, when it succeeds.
     */
    private final NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            if (v.getId() == R.id.btBack) {
                sendNXLogLoginHistory(LoginHistoryUIButton.BACK);
                onSwallowClickBackListener.onClick(v);
            } else if (v.getId() == R.id.btCancel) {
                sendNXLogLoginHistory(LoginHistoryUIButton.CANCEL);
                onSwallowClickCancelListener.onClick(v);
            } else if (v.getId() == R.id.btConfirm) {
                onSwallowClickConfirmListener.onClick(v);
            }
        }
    };

    private final NXClickListener onSwallowClickBackListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            // Back only closes the account info panel; the bound layout reacts to the flag change.
            isEmailInfoShown.set(false);
        }
    };

    private final NXClickListener onSwallowClickCancelListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            // The listener is told about the cancel before the dialog is torn down.
            invokeCancelResult();
            dismiss();
        }
    };

    private final NXClickListener onSwallowClickConfirmListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            NXToyLocaleManager nxToyLocaleManager = NXToyLocaleManager.getInstance(applicationContext);
            // Once the type has become LIST, a further confirm falls to the default branch and
            // just dismisses.
            switch (loginHistoryAlertType) {
                case AGREE: {
                    loginHistoryView.setProgressVisibility(View.VISIBLE);
                    NXPGetLoginHistoryRequest request = new NXPGetLoginHistoryRequest();
                    NXToyRequestPostman.getInstance().postRequest(request, result -> {
                        loginHistoryView.setProgressVisibility(View.GONE);
                        // Too many accounts: a toast is shown and the dialog stays on the agree
                        // screen.
                        if (result.errorCode == NXToyErrorCode.LOGIN_HISTORY_EXCEED_NPSN.getCode()) {
                            NXToastUtil.show(getActivity(), nxToyLocaleManager.getString(R.string.npres_login_history_request_exceed_npsns), Toast.LENGTH_LONG);
                        } else if (result.errorCode == NXToyErrorCode.LOGIN_HISTORY_NO_DATA.getCode() || result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                            sendNXLogLoginHistory(LoginHistoryUIButton.CONFIRM);
                            // Relies on the postman delivering a NXPToyLoginHistoryResult for this
                            // request type.
                            NXPToyLoginHistoryResult historyResult = (NXPToyLoginHistoryResult) result;
                            // The type is switched before the binding update so the layout, later
                            // logging and back handling all treat the dialog as the list screen.
                            loginHistoryAlertType = NXPLoginHistoryAlertType.LIST;
                            NXPLoginHistoryListView loginHistoryListView = new NXPLoginHistoryListView(applicationContext, orientation, isEmailInfoShown, onSwallowClickShowEmailListener);
                            loginHistoryListView.setLoginHistories(historyResult.result.histories);
                            loginHistoryView.getBinding().setLoginHistoryAlertType(loginHistoryAlertType);
                            loginHistoryView.replaceContentView(loginHistoryListView);
                            // Logs ACCOUNT_INFO each time the panel flag turns true; a change back
                            // to false logs nothing here.
                            isEmailInfoShown.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
                                @Override
                                public void onPropertyChanged(Observable sender, int propertyId) {
                                    if (isEmailInfoShown.get()) {
                                        sendNXLogLoginHistory(LoginHistoryUIButton.ACCOUNT_INFO);
                                    }
                                }
                            });
                        } else {
                            NXToastUtil.show(getActivity(), nxToyLocaleManager.getString(R.string.npres_request_failed), Toast.LENGTH_LONG);
                        }
                    });
                    break;
                }
                case TURNON:
                    updateExposureLoginHistory(true);
                    break;
                case TURNOFF:
                    updateExposureLoginHistory(false);
                    break;
                case DELETE: {
                    loginHistoryView.setProgressVisibility(View.VISIBLE);
                    NXPDeleteLoginHistoryRequest request = new NXPDeleteLoginHistoryRequest();
                    NXToyRequestPostman.getInstance().postRequest(request, result -> {
                        loginHistoryView.setProgressVisibility(View.GONE);
                        String string;
                        // Only the toast text depends on success; the listener receives the raw
                        // result and the dialog closes either way.
                        if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                            string = nxToyLocaleManager.getString(R.string.npres_login_history_delete_success);
                        } else {
                            string = nxToyLocaleManager.getString(R.string.npres_login_history_delete_failed);
                        }
                        NXToastUtil.show(applicationContext, string);

                        if (listener != null) {
                            listener.onResult(result);
                        }
                        dismiss();
                    });
                    break;
                }
                // Types with no request close without notifying the listener.
                default:
                    dismiss();
                    break;
            }
        }
    };

    private final NXClickListener onSwallowClickShowEmailListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            isEmailInfoShown.set(true);
        }
    };

    /**
     * Without a listener, cancelling reports nothing.
     */
    private void invokeCancelResult() {
        if (listener != null) {
            listener.onResult(new NXToyResult(LOGIN_HISTORY_CANCEL, ""));
        }
    }

    /**
     * Stores the theme and the alert type as an int. onCreate and createView both turn that int
     * back into the enum.
     */
    public static NXPLoginHistoryDialog newInstance(Activity activity, NXPLoginHistoryAlertType loginHistoryAlertType) {
        Bundle bundle = new Bundle();
        NXPLoginHistoryDialog loginHistoryDialog = new NXPLoginHistoryDialog();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putInt(LOGIN_HISTORY_ALERT_TYPE, loginHistoryAlertType.getValue());
        loginHistoryDialog.setArguments(bundle);

        return loginHistoryDialog;
    }

    /**
     * Logging runs only for the AGREE and LIST screens, and button codes are remapped by the
     * screen state. In LIST with the panel open, CANCEL becomes ACCOUNT_INFO_CLOSE, giving uiid
     * "5" and uitype "3". BACK with the panel closed becomes CLOSE, giving uiid "3" and uitype
     * "2". In AGREE, CANCEL stays as is, giving uiid "1" and uitype "1".
     */
    private void sendNXLogLoginHistory(LoginHistoryUIButton buttonType) {
        Map<String, String> historyLog = new HashMap<>();
        if (loginHistoryAlertType != NXPLoginHistoryAlertType.AGREE && loginHistoryAlertType != NXPLoginHistoryAlertType.LIST) {
            return;
        }
        if (buttonType == LoginHistoryUIButton.CANCEL) {
            if (loginHistoryAlertType == NXPLoginHistoryAlertType.LIST) {
                buttonType = isEmailInfoShown.get() ? LoginHistoryUIButton.ACCOUNT_INFO_CLOSE : LoginHistoryUIButton.CLOSE;
            }
        } else if (buttonType == LoginHistoryUIButton.BACK && !isEmailInfoShown.get()) {
            buttonType = LoginHistoryUIButton.CLOSE;
        }

        // The uiid is written after remapping, so the uitype chosen below matches the remapped
        // button.
        historyLog.put(uiId, buttonType.value);
        switch (buttonType) {
            case START:
                historyLog.put(uiType, LoginHistoryUIType.AUTH_SELECTOR.value);
                break;
            case CANCEL:
            case CONFIRM:
                historyLog.put(uiType, LoginHistoryUIType.AGREE.value);
                break;
            case CLOSE:
            case ACCOUNT_INFO:
                historyLog.put(uiType, LoginHistoryUIType.LIST.value);
                break;
            case BACK:
            case ACCOUNT_INFO_CLOSE:
                historyLog.put(uiType, LoginHistoryUIType.LIST_ACCOUNT_INFO.value);
                break;
        }

        NXLog.getInstance().sendNXLog(KEY_NXLOG_TOY_LOGIN_HISTORY_LOG_TYPE, NXJsonUtil.toJsonString(historyLog));
    }

    /**
     * Sends 1 to turn exposure on and 0 to turn it off. A toast appears only on failure, while the
     * listener gets the result and the dialog closes in both cases.
     */
    private void updateExposureLoginHistory(boolean turnON) {
        loginHistoryView.setProgressVisibility(View.VISIBLE);
        NXPUpdateExposureLoginHistoryRequest request = new NXPUpdateExposureLoginHistoryRequest(turnON ? 1 : 0);
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            loginHistoryView.setProgressVisibility(View.GONE);
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                NXToastUtil.show(applicationContext, NXToyLocaleManager.getInstance(applicationContext).getString(R.string.npres_check_network), Toast.LENGTH_LONG);
            }
            if (listener != null) {
                listener.onResult(result);
            }
            dismiss();
        });
    }

    @Override
    public View createView() {
        // The type is read again from the arguments so the view is built from the stored value.
        loginHistoryAlertType = NXPLoginHistoryAlertType.convertIntAlertTypeToEnumAlertType(getArguments().getInt(LOGIN_HISTORY_ALERT_TYPE));
        orientation.set(getResources().getConfiguration().orientation);
        loginHistoryView = new NXPLoginHistoryView(applicationContext);
        // Only the agree and list screens keep the title.
        if (loginHistoryAlertType != NXPLoginHistoryAlertType.AGREE && loginHistoryAlertType != NXPLoginHistoryAlertType.LIST) {
            loginHistoryView.getBinding().tvTitle.setVisibility(View.GONE);
        }
        loginHistoryView.getBinding().setLoginHistoryAlertType(loginHistoryAlertType);
        loginHistoryView.getBinding().setOrientation(orientation);
        loginHistoryView.getBinding().setIsEmailInfoShown(isEmailInfoShown);
        loginHistoryView.getBinding().setOnClickListener(onSwallowClickListener);
        // The first content is the alert view; a successful AGREE confirm replaces it with the
        // list view.
        loginHistoryView.replaceContentView(new NXPLoginHistoryAlertView(applicationContext, loginHistoryAlertType));
        return loginHistoryView;
    }

    @Override
    public void onBackPressed() {
        switch (loginHistoryAlertType) {
            case AGREE:
                invokeCancelResult();
                sendNXLogLoginHistory(LoginHistoryUIButton.CANCEL);
                dismiss();
                break;
            case LIST:
                // Logged as BACK while the panel is open, otherwise remapped to CLOSE.
                sendNXLogLoginHistory(LoginHistoryUIButton.BACK);
                popChildView();
                break;
            default:
                invokeCancelResult();
                super.onBackPressed();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pushing the new orientation into the observable lets the bound layout and the list view
        // re-layout without being rebuilt.
        orientation.set(newConfig.orientation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginHistoryAlertType = NXPLoginHistoryAlertType.convertIntAlertTypeToEnumAlertType(getArguments().getInt(LOGIN_HISTORY_ALERT_TYPE));
        // The START entry marks the opening of the agree screen; no other type logs on creation.
        if (loginHistoryAlertType == NXPLoginHistoryAlertType.AGREE) {
            sendNXLogLoginHistory(LoginHistoryUIButton.START);
        }
    }

    /**
     * Back on the list first closes the account info panel; only a second back cancels and
     * dismisses the dialog.
     */
    public void popChildView() {
        if (isEmailInfoShown.get()) {
            isEmailInfoShown.set(false);
        } else {
            invokeCancelResult();
            dismiss();
        }
    }

    /**
     * Optional; each result path checks for null, so it must be set before a request finishes for
     * its result to be delivered.
     */
    public void setListener(@NonNull NPListener listener) {
        this.listener = listener;
    }
}
