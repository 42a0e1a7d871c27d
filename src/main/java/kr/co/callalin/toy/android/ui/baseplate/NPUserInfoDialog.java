/*
 * Shows the user's account info: title, login type, display name and an underlined NPA code, all
 * read from the arguments bundle. It also manages the login-history exposure switch. createView
 * binds these values and sends an asynchronous request for the current exposure state. A progress
 * indicator stays visible until that request answers. One click listener routes each view id to
 * its own handler. The delete, toggle and hint handlers open NXPLoginHistoryDialog confirmations,
 * and tapping the code copies it to the clipboard. Orientation is kept in an observable so the
 * binding follows configuration changes.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXPGetExposureLoginHistoryRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetExposureLoginHistoryResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryAlertType;
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryDialog;
import kr.co.callalin.toy.android.ui.baseplate.view.NXPUserInfoView;

public class NPUserInfoDialog extends NPDialogBase {
    public static final String TAG = "NPUserInfoDialog";

    protected static final String KEY_TITLE = "title";
    protected static final String KEY_LOGIN_TYPE = "loginType";
    protected static final String KEY_DISPLAY_NAME = "displayName";
    protected static final String KEY_NPA_CODE = "npaCode";

    private NXPUserInfoView nxpUserInfoView;

    /**
     * Single listener handed to the binding, which routes clicks by view id. The target listeners
     * are declared further down, but they are read only at click time, once all fields are
     * initialized. Clicks on other ids are ignored.
     */
    private final NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            if (view.getId() == R.id.closeBtn) {
                onClickCloseListener.onClick(view);
            } else if (view.getId() == R.id.btnDeleteLoginHistory) {
                onClickLoginHistoryDeleteListener.onClick(view);
            } else if (view.getId() == R.id.switchLoginHistoryExposure) {
                onClickExposureListener.onClick(view);
            } else if (view.getId() == R.id.btHint) {
                onClickHintListener.onClick(view);
            } else if (view.getId() == R.id.tvUserNPACode) {
                onClickNPACodeListener.onClick(view);
            }
        }
    };

    /**
     * Written in createView and in onConfigurationChanged, so the bound layout tracks the current
     * orientation.
     */
    private final ObservableInt observableOrientation = new ObservableInt();
    /**
     * Starts false and is set only by a successful exposure request in createView.
     */
    private final ObservableBoolean observableLoginHistoryExposureState = new ObservableBoolean();

    private final View.OnClickListener onClickCloseListener = view -> dismiss();

    /**
     * On success, the delete button is disabled so history can't be deleted twice. Any other error
     * code leaves it enabled.
     */
    private final View.OnClickListener onClickLoginHistoryDeleteListener = view -> {
        NXPLoginHistoryDialog dialog = NXPLoginHistoryDialog.newInstance(getActivity(), NXPLoginHistoryAlertType.DELETE);
        dialog.setListener(result -> {
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                /* Do nothing */
            } else {
                view.setEnabled(false);
            }
        });
        dialog.showDialog(getActivity(), "NPDialogBase");

    };

    /**
     * By the time this runs, the switch has already toggled, so isChecked is the state the user
     * asked for. Success keeps that state and failure reverts it. For example, turning on followed
     * by a failed result ends with the switch unchecked.
     */
    private final View.OnClickListener onClickExposureListener = view -> {
        CompoundButton button = (CompoundButton) view;

        Activity activity = getActivity();
        if (button.isChecked()) {
            NXPLoginHistoryDialog dialog = NXPLoginHistoryDialog.newInstance(activity, NXPLoginHistoryAlertType.TURNON);
            dialog.setListener(result -> {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    button.setChecked(false);
                } else {
                    button.setChecked(true);
                }
            });
            dialog.showDialog(getActivity(), "NPDialogBase");

        } else {
            NXPLoginHistoryDialog dialog = NXPLoginHistoryDialog.newInstance(activity, NXPLoginHistoryAlertType.TURNOFF);
            dialog.setListener(result -> {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    button.setChecked(true);
                } else {
                    button.setChecked(false);
                }
            });
            dialog.showDialog(getActivity(), "NPDialogBase");

        }
    };

    /**
     * Informational only, so no result listener is set.
     */
    private final View.OnClickListener onClickHintListener = view -> {
        NXPLoginHistoryDialog dialog = NXPLoginHistoryDialog.newInstance(getActivity(), NXPLoginHistoryAlertType.QUESTION);
        dialog.showDialog(getActivity(), "NPDialogBase");

    };

    /**
     * Copies the clicked TextView's text, the underlined NPA code, as plain text, then confirms
     * with a long toast.
     */
    private final View.OnClickListener onClickNPACodeListener = view -> {
        Context context = applicationContext;

        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("label", ((TextView) view).getText());
        clipboardManager.setPrimaryClip(clipData);

        NXToastUtil.show(applicationContext, NXToyLocaleManager.getInstance().getString(R.string.npres_text_copy_success_toast), Toast.LENGTH_LONG);
    };

    /**
     * Every value goes into the arguments bundle, and createView reads it back from there.
     */
    public static NPUserInfoDialog newInstance(Activity activity, String title, int loginType, String displayName, String npaCode) {
        NPUserInfoDialog dialog = new NPUserInfoDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putString(KEY_TITLE, title);
        args.putInt(KEY_LOGIN_TYPE, loginType);
        args.putString(KEY_DISPLAY_NAME, displayName);
        args.putString(KEY_NPA_CODE, npaCode);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View createView() {
        nxpUserInfoView = new NXPUserInfoView(applicationContext);

        // Seeds the orientation before binding. Later changes arrive through
        // onConfigurationChanged.
        observableOrientation.set(getResources().getConfiguration().orientation);

        nxpUserInfoView.getBinding().setOrientation(observableOrientation);
        // Missing strings fall back to "", and a missing login type falls back to 0 through
        // getInt.
        nxpUserInfoView.getBinding().setTitle(getArguments().getString(KEY_TITLE, ""));
        nxpUserInfoView.getBinding().setLoginType(getArguments().getInt(KEY_LOGIN_TYPE));
        nxpUserInfoView.getBinding().setDisplayName(getArguments().getString(KEY_DISPLAY_NAME, ""));
        // Wrapped in u tags so the code shows underlined. Any markup inside npaCode would also be
        // interpreted by Html.fromHtml.
        nxpUserInfoView.getBinding().setNpaCode(Html.fromHtml("<u>" + getArguments().getString(KEY_NPA_CODE, "") + "</u>"));
        nxpUserInfoView.getBinding().setLoginHistoryExposureState(observableLoginHistoryExposureState);
        nxpUserInfoView.getBinding().setOnClickListener(onSwallowClickListener);
        // Stays visible until the exposure request's callback hides it.
        nxpUserInfoView.getBinding().setProgressVisibility(View.VISIBLE);

        NXPGetExposureLoginHistoryRequest getExposureRequest = new NXPGetExposureLoginHistoryRequest();
        NXToyRequestPostman.getInstance().postRequest(getExposureRequest, result -> {
            nxpUserInfoView.getBinding().setProgressVisibility(View.GONE);

            // On a null result or an error code, the switch and delete button are disabled, so the
            // user can't act on an unknown state.
            if (result == null || result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                NXToastUtil.show(applicationContext, NXToyLocaleManager.getInstance().getString(R.string.npres_request_failed),
                        Toast.LENGTH_LONG);
                nxpUserInfoView.setLoginHistoryExposureEnable(false);
                nxpUserInfoView.setDeleteLoginHistoryButtonEnable(false);
                return;
            }

            if (result instanceof NXPGetExposureLoginHistoryResult) {
                NXPGetExposureLoginHistoryResult getExposureLoginHistoryResult = (NXPGetExposureLoginHistoryResult) result;
                // Any exposure above 0 counts as on: 0 leaves the switch off, 1 turns it on. A
                // successful result of another type leaves the state false but keeps the controls
                // enabled.
                observableLoginHistoryExposureState.set(getExposureLoginHistoryResult.result.exposure > 0);
            }
        });
        return nxpUserInfoView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Updating the observable lets the binding switch orientation-dependent layout without
        // rebuilding the view.
        observableOrientation.set(newConfig.orientation);
    }

}
