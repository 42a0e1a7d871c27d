/*
 * Builds a dialog that shows the signed-in user's login type and name and offers an account
 * deletion button. newInstance packs the theme, title, login type and display name into the
 * arguments bundle, and createView reads them back to fill an inflated unregister view. Pressing
 * the deletion button calls NXToyAuthManager.deleteAccount. Only a successful result notifies the
 * listener given to setResultListener and then closes the dialog.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.android.ui.baseplate.view.NXPNexonUnregisterView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPNexonUnregisterDialog extends NPUserInfoDialog {

    /**
     * Receives the success result of the deletion. It is cleared once used, so it fires at most
     * once per call to setResultListener.
     */
    private NPListener resultListener;

    /**
     * The bundle keys written here are the ones createView reads. Renaming one side alone makes
     * createView fall back to its defaults.
     */
    public static NXPNexonUnregisterDialog newInstance(Activity act, String title, int loginType, String displayName) {
        NXPNexonUnregisterDialog dialog = new NXPNexonUnregisterDialog();

        Bundle arg = new Bundle();
        arg.putInt("android:theme", NPDialogBase.getToyDefaultTheme(act));
        arg.putString("title", title);
        arg.putInt("loginType", loginType);
        arg.putString("displayName", displayName);

        dialog.setArguments(arg);

        return dialog;
    }

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }

    private void onClickNexonAccountWithdrawalButton() {
        final Activity activity = getActivity();

        // The callback splits three ways: the unsupported-account code does nothing, any other
        // non-success code shows the error text in an alert, and success notifies and dismisses.
        // In both failure branches the dialog stays open.
        NXToyAuthManager.getInstance().deleteAccount(activity, (NXToyResult result) -> {
            if (result.errorCode == AuthErrorCode.NexonAccountWithdrawalNotSupported.value) {
                // unsupported accounts are left as they are
            } else if (result.errorCode != AuthErrorCode.Success.value) {

                // The confirm label is always taken in the KO_KR locale, whatever the device
                // locale is.
                String confirmText = NXToyLocaleManager.getInstance(activity).getString(R.string.confirm, NXLocale.LOCALE.KO_KR.getLocaleCode());

                new NXPAlertDialog.Builder(activity)
                        .setMessage(result.errorText)
                        .setPositiveButton(confirmText, null)
                        .show();
            } else {
                // The listener is copied and the field nulled before the call. A repeated success
                // callback therefore finds null and does not notify again.
                final NPListener listener = NXPNexonUnregisterDialog.this.resultListener;
                NXPNexonUnregisterDialog.this.resultListener = null;
                if (listener != null) {
                    listener.onResult(result);
                }
                NXPNexonUnregisterDialog.this.dismiss();
            }
        });
    }

    @Override
    public View createView() {

        NXPNexonUnregisterView cv = (NXPNexonUnregisterView) View.inflate(applicationContext, R.layout.nxp_unregister_view, null);
        // A missing title argument falls back to the fixed default string given here.
        cv.setTitle(getArguments().getString("title", "계정 탈퇴"));

        final int loginType = getArguments().getInt("loginType", 0);

        cv.setLoginTypeIcon(loginType);

        final String displayName = getArguments().getString("displayName", "");
        // The login-type text is built with the KO_KR locale and trimmed before the name is
        // searched for inside it.
        final String loginText = NPLoginUIUtil.getUserNameAsLoginTypeText(NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType), displayName, NXLocale.LOCALE.KO_KR).trim();
        final SpannableString spannableUserName = new SpannableString(loginText);
        // The bold span covers the first occurrence of displayName in that text, from its index up
        // to index plus the name's length.
        final int index = loginText.indexOf(displayName);
        final int length = displayName.length();
        spannableUserName.setSpan(new StyleSpan(Typeface.BOLD), index, index + length, 0);

        cv.setUserNameText(spannableUserName);


        cv.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                dismiss();
            }
        });

        // The button label comes from the same "title" argument as the header; only the fallback
        // string differs.
        cv.setOnNexonUnregisterButton(getArguments().getString("title", "넥슨 계정 탈퇴"), new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onClickNexonAccountWithdrawalButton();

            }
        });
        return cv;
    }
}
