/*
 * Shows a verification-code entry view for an account sign-up tied to the email ID given at
 * creation, and reports the outcome to a single NPAuthListener. The button listeners wired in
 * createView lead to the verify, resend, close and back handlers. Verify and resend post requests
 * through the shared request postman and update the view in their completion callbacks. Success,
 * close and back each report through invokeResult, which drops the listener afterwards, so only
 * the first of them reaches the caller. The listener therefore has to be set before any of these
 * paths run.
 */
package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.nxarena.api.request.NXPResendVerificationCodeForArenaAccountSignUpRequest;
import kr.co.callalin.android.sns.nxarena.api.request.NXPVerifyArenaAccountForSignUpRequest;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaVerificationCodeView;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NXPArenaVerificationCodeDialog extends NPDialogBase {

	public static final String TAG = "NXPArenaVerificationCodeDialog";

	private static final String KEY_EMAIL_ID = "KEY_EMAIL_ID";
	private NXPArenaVerificationCodeView verifyCodeView;
	private NPAuthListener resultListener;

	/**
	 * Clears the listener after calling it, so a second result (for example a back press after
	 * success) is silently dropped; with no listener set this does nothing.
	 */
	private void invokeResult(int result, String errorDetail, Bundle resultData) {
		if (resultListener != null) {
			resultListener.onResult(result, errorDetail, resultData);
			resultListener = null;
		}
	}

	/**
	 * The email ID travels in the argument bundle under KEY_EMAIL_ID, where the verify and resend
	 * click handlers read it back.
	 */
	public static NXPArenaVerificationCodeDialog newInstance(Activity activity, String emailId) {
		NXPArenaVerificationCodeDialog dialog = new NXPArenaVerificationCodeDialog();
		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(activity));
		args.putString(KEY_EMAIL_ID, emailId);
		dialog.setArguments(args);
		return dialog;
	}

	private void onClosePressed() {
		// While a request's progress dialog is up, close is ignored so the dialog stays open until
		// that request's callback has run.
		if (isShowingProgressDialog()) {
			return;
		}

		Bundle resultData = new Bundle();
		// Close and cancel report different codes (90203 here, 90204 in onBackPressed), both with
		// an empty bundle, so the caller can tell them apart.
		invokeResult(90203, "user close", resultData);
		dismiss();
	}

	private void onVerifyCode(String verificationCode, final String emailId) {
		showProgressDialog();

		NXPVerifyArenaAccountForSignUpRequest request = new NXPVerifyArenaAccountForSignUpRequest(verificationCode, emailId);
		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				// The entered code is cleared on every outcome, so after a wrong code the user
				// must type it again.
				dismissProgressDialog();
				verifyCodeView.clearCode();

				int errorCode = result.errorCode;
				String errorText = result.errorText;

				// A wrong or invalid code is shown inline under the field, and any other failure
				// goes to an alert; in both cases the dialog stays open for another try.
				if (errorCode == NXToyErrorCode.ARENA_AUTH_WRONG_VERIFICATION_CODE.getCode() || errorCode == NXToyErrorCode.ARENA_AUTH_INVALID_VERIFICATION_CODE.getCode()) {
					verifyCodeView.setCodeErrorMessage(errorText);
				} else if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
					Bundle resultData = new Bundle();
					// On success the caller gets back the same trimmed email ID that was sent,
					// under KEY_EMAIL_ID.
					resultData.putString(KEY_EMAIL_ID, emailId);

					invokeResult(errorCode, result.errorDetail, resultData);
					dismiss();
				} else {
					NXPArenaUtil.showErrorAlert(getActivity(), result.errorText, errorCode);
				}
			}
		});
	}

	private void resendVerificationCode(String emailId) {
		showProgressDialog();

		// The current locale from shared preferences goes with the resend request.
		String locale = NXToyCommonPreferenceController.getInstance().getLocale();
		NXPResendVerificationCodeForArenaAccountSignUpRequest request = new NXPResendVerificationCodeForArenaAccountSignUpRequest(emailId, locale);
		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				dismissProgressDialog();

				String errorText;
				int errorCode = result.errorCode;
				if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
					errorText = result.errorText;
				} else {
					// On success the server text is replaced by a localized confirmation, and the
					// same alert helper then shows either message.
					errorText = NXLocalizedString.getText(getActivity(), NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_send_verification_code_success);
				}

				verifyCodeView.clearCode();
				NXPArenaUtil.showErrorAlert(getActivity(), errorText, errorCode);
			}
		});
	}

	@Override
	public View createView() {

		verifyCodeView = (NXPArenaVerificationCodeView) View.inflate(applicationContext, R.layout.nxp_nexon_arena_verify_code_view, null);

		verifyCodeView.setBackButtonListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				onBackPressed();
			}
		});

		verifyCodeView.setCloseButtonListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				onClosePressed();
			}
		});

		verifyCodeView.setVerifyCodeButtonListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				// A code that NXStringUtil.isNull flags gets a localized prompt instead of a
				// request.
				if (NXStringUtil.isNull(verifyCodeView.getVerificationCodeText())) {
					verifyCodeView.setCodeErrorMessage(NXLocalizedString.getText(getActivity(), NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_need_verification_code));
					return;
				}

				// The "" default keeps trim() from failing when the argument is missing; the
				// trimmed ID is both sent and returned on success.
				String emailId = NXPArenaVerificationCodeDialog.this.getArguments().getString(KEY_EMAIL_ID, "");
				onVerifyCode(verifyCodeView.getVerificationCodeText(), emailId.trim());
			}
		});

		verifyCodeView.setResendButtonListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				String emailId = NXPArenaVerificationCodeDialog.this.getArguments().getString(KEY_EMAIL_ID, "");
				resendVerificationCode(emailId.trim());
			}
		});
		verifyCodeView.setVerifyButtonEnabled(false);

		// Cancel shares the back path, so it reports the same 90204 cancel result.
		verifyCodeView.setCancelButtonListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				onBackPressed();
			}
		});

		return verifyCodeView;
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while a request is in flight; otherwise the cancel result is reported
		// first and the base class then handles the back press.
		if (progressDialog.isShowing()) {
			return;
		}

		invokeResult(90204, "user cancel", new Bundle());
		super.onBackPressed();
	}

	public void setResultListener(NPAuthListener resultListener) {
		this.resultListener = resultListener;
	}
}
