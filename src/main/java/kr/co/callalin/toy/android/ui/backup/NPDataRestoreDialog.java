/*
 * Runs the restore-by-code flow: requestDataRestore validates the entered code with
 * NXToyValidateMGTokenRequest, a confirmation alert follows, and on confirm dataRestoreByCode
 * posts NXToyMigrationRequest and, on success, updates the session user as a guest with the
 * returned token and guid. dataRestoreCallback then shows the outcome, and closing that alert tags
 * the result as DataRestore and forwards it to the listener from setResultListener. Closing or
 * backing out sends a RESTORE_CANCEL result the same way. localeManager is only set in createView,
 * so every other path depends on createView having run first.
 */
package kr.co.callalin.toy.android.ui.backup;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPUpdatedUser;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyMigrationRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidateMGTokenRequest;
import kr.co.callalin.npaccount.auth.result.NXToyMigrationResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.backup.view.NXPDataRestoreView;
import kr.co.callalin.toy.android.ui.common.NXPFullAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NPDataRestoreDialog extends NPDialogBase {
    public static final String TAG = "NPDataRestoreDialog";
    public static final String KEY_TITLE = "title";

    private NXPDataRestoreView dataRestoreView;
    private String      title;
    private NPListener resultListener;
    private NXToyLocaleManager localeManager;

    private NPListener dataRestoreCallback = new NPListener() {
        @Override
        public void onResult(final NXToyResult result) {
            // Success shows the localized success text and any other code shows result.errorText.
            // If isNotRunningActivity() is true, no alert is shown and this result never reaches
            // resultListener.
            String restoreCompleteText = result.errorCode == NXToyErrorCode.SUCCESS.getCode() ?
                    localeManager.getStringEx(R.string.npres_restore_restore_success, "") :
                    result.errorText;

            Activity activity = getActivity();

            if (isNotRunningActivity()) {
                ToyLog.d("activity is null or finishing");
                return;
            }

            new NXPFullAlertDialog.FullBuilder(activity)
                    .setTitle(NPDataRestoreDialog.this.getTitle())
                    .setMessage(restoreCompleteText)
                    .setPositiveButton(localeManager.getStringEx(R.string.confirm, ""), new NXClickListener() {
                        @Override
                        protected void onSwallowClick(View v) {
                            // The confirm button and cancelling the alert both forward the same
                            // result before dismiss(), so the host receives it however the alert
                            // is closed.
                            dispatchDataRestoreCallback(result);
                            dismiss();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dispatchDataRestoreCallback(result);
                            dismiss();
                        }
                    })
                    .show();
        }
    };

    /**
     * The progress dialog stays up until onComplete and is dismissed before anything else there. A
     * success response is cast to NXToyMigrationResult and the session user is updated before the
     * callback runs, so the host sees the new guest session when it gets the result; callback runs
     * for failures too.
     */
    private void dataRestoreByCode(final String code, final NPListener callback) {
        showProgressDialog();

        final NXToySessionManager sessionManager = NXToySessionManager.getInstance();

        NXToyMigrationRequest request = new NXToyMigrationRequest(code);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                dismissProgressDialog();

                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyMigrationResult migrationResult = (NXToyMigrationResult) result;
                    NXPUpdatedUser.Builder updatedUser = new NXPUpdatedUser.Builder();
                    updatedUser.setNpToken(migrationResult.result.npToken).setUserId(migrationResult.result.guid).setLoginType(NXToyLoginType.LoginTypeGuest.getValue());
                    sessionManager.onUpdateUser(updatedUser.build());
                }

                if (callback != null) { callback.onResult(result); }
            }
        });
    }

    /**
     * Overwrites requestTag on the given result so the host can tell restore results apart;
     * nothing is sent if no listener was set.
     */
    private void dispatchDataRestoreCallback(NXToyResult result) {
        if (this.resultListener != null) {
            result.requestTag = NXToyRequestTag.DataRestore.getValue();
            resultListener.onResult(result);
        }
    }

    /**
     * Falls back to the localized restore title and caches it in the title field, so later calls
     * return the cached text.
     */
    private String getTitle() {
        if (NXStringUtil.isNotNull(this.title)) { return this.title; }

        this.title = localeManager.getStringEx(R.string.npres_data_restore_title, "");

        return this.title;
    }

    public static NPDataRestoreDialog newInstance(Activity activity, String title) {
        NPDataRestoreDialog npDataRestoreDialog = new NPDataRestoreDialog();

        Bundle args = new Bundle();
        int theme = getToyDefaultTheme(activity);
        args.putInt("android:theme", theme);
        args.putString(KEY_TITLE, title);

        npDataRestoreDialog.setArguments(args);

        return npDataRestoreDialog;
    }

    /**
     * A failed validation only shows the error text inside this dialog and leaves it open; nothing
     * is sent to resultListener. On success a confirmation alert appears whose cancel button has
     * no handler, so only confirm starts the migration, reusing the code that was just validated.
     */
    private void requestDataRestore(final String code) {
        showProgressDialog();

        NXToyValidateMGTokenRequest request = new NXToyValidateMGTokenRequest(code);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                dismissProgressDialog();

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    dataRestoreView.displayErrorText(result.errorText);
                    return;
                }

                String messageText = localeManager.getStringEx(R.string.npres_restore_restore, "");
                String confirmText = localeManager.getStringEx(R.string.npres_restore, "");
                String cancelText = localeManager.getStringEx(R.string.npres_cancel, "");

                Activity activity = getActivity();

                if (isNotRunningActivity()) {
                    ToyLog.d("activity is null or finishing");
                    return;
                }

                new NXPFullAlertDialog.FullBuilder(activity)
                        .setTitle(NPDataRestoreDialog.this.getTitle())
                        .setMessage(messageText)
                        .setPositiveButton(confirmText, new NXClickListener() {
                            @Override
                            protected void onSwallowClick(View v) {
                                dataRestoreByCode(code, dataRestoreCallback);
                            }
                        })
                        .setNegativeButton(cancelText, null)
                        .show();
            }
        });
    }

    @Override
    public View createView() {
        this.dataRestoreView = (NXPDataRestoreView) View.inflate(applicationContext, R.layout.nxp_data_restore_view, null);
        // A missing title argument becomes an empty string; getTitle decides whether it counts as
        // set.
        this.title = getArguments().getString(KEY_TITLE, "");
        localeManager = NXToyLocaleManager.getInstance(applicationContext);

        dataRestoreView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                NPDataRestoreDialog.this.onBackPressed();
            }
        });

        dataRestoreView.setOnRestoreButtonClickListener(new NXPDataRestoreView.RestoreButtonClickListener() {
            @Override
            public void onClickRestoreButton(View view, String code) {
                requestDataRestore(code);
            }
        });

        // 다국어 처리
        dataRestoreView.setTitle(getTitle());
        dataRestoreView.setDescriptionText(localeManager.getStringEx(R.string.npres_restore_description_code, ""));
        dataRestoreView.setRestoreButtonText(localeManager.getStringEx(R.string.npres_restore, ""));

        return this.dataRestoreView;
    }

    @Override
    public void onBackPressed() {
        // Back and close both build a RESTORE_CANCEL result whose texts are the localized cancel
        // label, so a listener, if set, also hears about a restore abandoned from this screen.
        String cancelText = localeManager.getStringEx(R.string.npres_cancel, "");
        NXToyResult result = new NXToyResult(NXToyErrorCode.RESTORE_CANCEL.getCode(), cancelText, cancelText);
        result.requestTag = NXToyRequestTag.DataRestore.getValue();
        dispatchDataRestoreCallback(result);

        super.onBackPressed();
    }

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }
}
