/*
 * Collects a password for an email ID that is passed in, sends a sign-up request and reports the
 * outcome to a listener. newInstance packs the theme, email ID and session string into the
 * arguments, and createView reads them back while building the view. The keyboard's done action
 * and the sign-up button both lead to onSignUp, which posts the request. A response in the success
 * group goes through handleDialogResult, which notifies the listener and then dismisses; other
 * error codes show a toast and leave the dialog open. Back and close build cancel results with
 * separate codes and take the same exit, and the terms link opens NPEmailWebDialog.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPPendingAuthenticationInfo;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.android.sns.email.ui.view.NXPEmailSignUpView;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.request.NXToySignUpNPAARequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NPEmailSignUpDialog extends NPDialogBase
{
	private       NPLocalizedStringWrapper stringWrapper;
	private       NXToySession             session;
	/**
	 * May stay null, in which case every exit still dismisses the dialog but nobody is notified.
	 */
	private       NPEmailListener          resultListener;
	private       NXPEmailSignUpView       emailSignUpView;
	/**
	 * Set in createView for display only; onSignUp reads its own copy from the arguments.
	 */
	private       String                   emailId;
	public static final String TAG         = "NPEmailSignUpDialog";
	public static final String KEY_SESSION = "session";
	public static final String KEY_EMAIL_ID = "emailId";

	/**
	 * Builds pending auth info only for the same three codes that onSignUp treats as success,
	 * returning null otherwise. It pairs the email login type, the ID and the password with the
	 * result's withdrawal expiry and raw error code, so toyLoginResult.result must be non-null for
	 * those codes.
	 */
	@Nullable
	private NXPPendingAuthenticationInfo createEmailAuthInfo(ToyLoginResult toyLoginResult, String emailId, char[] password)
	{
		switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(toyLoginResult.errorCode))
		{
			case SUCCESS:
			case WITHDRAWAL_PROCESSING_BY_THE_USER:
			case USING_NPSN_USER_NEED_RESOLVE:
				return new NXPPendingAuthenticationInfo(new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeEmail.getValue(), emailId, password, emailId), toyLoginResult.result.withdrawExpiresIn, toyLoginResult.errorCode);
			default:
				return null;
		}
	}

	/**
	 * Every result leaves through here: the caller's bundle (or a new one) gets the result
	 * serialized as JSON under "toyresult". dismiss runs even when there is no listener.
	 */
	private void handleDialogResult(@NonNull ToyLoginResult toyLoginResult, @Nullable Bundle bundle)
	{
		if (resultListener != null)
		{
			if (bundle == null)
			{
				bundle = new Bundle();
			}
			bundle.putString("toyresult", NXJsonUtil.toJsonString(toyLoginResult));

			resultListener.onComplete(toyLoginResult.errorCode, toyLoginResult.errorText, bundle);
		}

		dismiss();
	}

	/**
	 * Values go into the arguments bundle rather than fields, and createView and onSignUp read
	 * them back from there.
	 */
	public static NPEmailSignUpDialog newInstance(Activity activity, String emailId, String session)
	{
		NPEmailSignUpDialog dialog    = new NPEmailSignUpDialog();
		Bundle              arguments = new Bundle();
		int                 theme     = NPDialogBase.getToyDefaultTheme(activity);

		arguments.putInt("android:theme", theme);
		arguments.putString(KEY_EMAIL_ID, emailId);
		arguments.putString(KEY_SESSION, session);

		dialog.setArguments(arguments);

		return dialog;
	}

	private void onSignUp()
	{
		String password = emailSignUpView.getPasswordText();

		// A password of five characters or fewer is rejected: "abcde" (length 5) shows the
		// warning, "abcdef" passes.
		if (password.length() <= 5)
		{
			emailSignUpView.setErrorMessage(stringWrapper.getString(R.string.np_email_login_password_length_warning_msg));
		}
		else
		{
			final String emailId = this.getArguments().getString(KEY_EMAIL_ID);
			emailSignUpView.setErrorMessage("");

			// A null or empty ID never reaches the server; only a toast is shown.
			if (NXStringUtil.isNullOrEmpty(emailId))
			{
				showToastMessage("ID or password error");
			}
			else
			{
				// The progress dialog blocks onBackPressed until the callback dismisses it, which
				// it does first on every path.
				showProgressDialog();

				NXToySignUpNPAARequest request = new NXToySignUpNPAARequest(emailId, password, new NXToySignInRequestOptionalBody(emailId));

				NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener()
				{
					@Override
					public void onComplete(NXToyResult result)
					{
						dismissProgressDialog();
						// The cast relies on the postman returning a ToyLoginResult for this
						// request type.
						ToyLoginResult internalResult = (ToyLoginResult) result;
						// The tag is overwritten so the listener sees this result as an email
						// login.
						internalResult.requestTag = NXToyRequestTag.LoginWithEmail.getValue();
						switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode))
						{
							// These three codes complete with the pending auth info attached.
							// USING_NPSN_USER completes with no extras. Any other code only shows
							// a toast, so the user can retry.
							case SUCCESS:
							case WITHDRAWAL_PROCESSING_BY_THE_USER:
							case USING_NPSN_USER_NEED_RESOLVE:
							{
								Bundle extras = new Bundle();
								extras.putParcelable("legacy_auth_info_for_email_and_arena", createEmailAuthInfo(internalResult, emailId, password.toCharArray()));
								handleDialogResult(internalResult, extras);
							}
							break;
							case USING_NPSN_USER:
								handleDialogResult(internalResult, null);
								break;
							default:
								showToastMessage(result.errorText);
								break;
						}
					}
				});
			}
		}
	}

	/**
	 * A null string yields an empty session; otherwise the JSON is parsed into NXToySession.
	 */
	private void setSession(String sessionString)
	{
		if (NXStringUtil.isNotNull(sessionString))
		{
			this.session = NXJsonUtil.fromObject(sessionString, NXToySession.class);
		}
		else
		{
			this.session = new NXToySession();
		}
	}

	private void showTerms()
	{
		String  str     = null;
		String  llpCode = null;

		try
		{
			// A missing package leaves the code null, as does a manifest without any meta-data.
			Bundle metaData = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA).metaData;
			llpCode = metaData != null ? metaData.getString("NPUILoginEmailSignupTermsCode") : null;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		// The locale fallback applies only when the manifest gives no code: JA_JP picks "2", any
		// other locale picks "3", so a Japanese user gets the page server URL plus "/term/2".
		if (NXStringUtil.isNull(llpCode))
		{
			NXToyCommonPreferenceController pref   = NXToyCommonPreferenceController.getInstance();
			String                          locale = pref.getLocale();
			NXLocale.LOCALE                 lc     = NXLocale.getLocaleCode(locale);
			if (lc == NXLocale.LOCALE.JA_JP)
			{
				llpCode = "2";
			}
			else
			{
				llpCode = "3";
			}
		}
		str = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page) + "/term/" + llpCode;

		NPEmailWebDialog webDialog = NPEmailWebDialog.newInstance(getActivity(), str);
		webDialog.showDialog(getActivity(), NPEmailWebDialog.TAG);
	}

	/**
	 * Returns silently once the dialog is detached from its activity. Posting to the UI thread
	 * lets the request callback call it whatever thread it runs on.
	 */
	private void showToastMessage(final String text)
	{
		Activity activity = getActivity();
		if (activity == null)
		{
			return;
		}
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				NXToastUtil.show(applicationContext, text, Toast.LENGTH_LONG);
			}
		});
	}

	@Override
	public View createView()
	{
		emailSignUpView = (NXPEmailSignUpView) View.inflate(applicationContext, R.layout.nxp_email_signup_view, null);

		setSession(getArguments().getString(KEY_SESSION));
		emailId = getArguments().getString(KEY_EMAIL_ID);

		stringWrapper = new NPLocalizedStringWrapper(applicationContext);

		emailSignUpView.setTitle(stringWrapper.getString(R.string.np_email_sign_up_title));
		emailSignUpView.setDescriptionText(stringWrapper.getString(R.string.np_email_login_create_desc_msg));

		emailSignUpView.setIdText(emailId);
		// The button starts disabled; the text listener enables it once any character is typed.
		// Clearing the field disables it again and also clears a stale length warning.
		emailSignUpView.setLoginButtonEnabled(false);
		emailSignUpView.setEditHint(stringWrapper.getString(R.string.np_email_login_create_password_input_hint));
		emailSignUpView.setEditListener(new NXInputEditView.NPTextChangedListener()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (s.length() > 0)
				{
					emailSignUpView.setLoginButtonEnabled(true);
				}
				else
				{
					emailSignUpView.setErrorMessage("");
					emailSignUpView.setLoginButtonEnabled(false);
				}
			}
		});

		emailSignUpView.setEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// The keyboard's done action submits the sign-up
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					onSignUp();
					return true;
				}

				return false;
			}
		});

		emailSignUpView.setTermsPolicyTextView(stringWrapper.getString(R.string.np_login_terms_and_policy), new NXClickListener()
		{
			@Override
			public void onSwallowClick(View v)
			{
				showTerms();
			}
		});
		emailSignUpView.setSignUpButton(stringWrapper.getString(R.string.np_btn_signup), new NXClickListener()
		{
			@Override
			public void onSwallowClick(View v)
			{
				onSignUp();
			}
		});
		emailSignUpView.setOnCloseButtonClickListener(new NXClickListener()
		{
			@Override
			protected void onSwallowClick(View v)
			{
				onCloseBtnClick(v);
			}
		});
		emailSignUpView.setOnBackButtonClickListener(new NXClickListener()
		{
			@Override
			protected void onSwallowClick(View v)
			{
				onBackBtnClick(v);
			}
		});

		return emailSignUpView;
	}

	public void onBackBtnClick(View view)
	{
		this.onBackPressed();
	}

	/**
	 * While the sign-up request is in flight, back is ignored, so the dialog cannot close under a
	 * pending callback. Otherwise it reports a cancel whose code differs from the close button's.
	 */
	@Override
	public void onBackPressed()
	{
		if (progressDialog.isShowing())
		{
			return;
		}
		ToyLoginResult result = new ToyLoginResult(90204, "user cancel(onClickBackButton)", "user cancel(onClickBackButton)", NXToyLoginType.LoginTypeEmail.getValue());
		handleDialogResult(result, null);
	}

	public void onCloseBtnClick(View view)
	{
		ToyLoginResult result = new ToyLoginResult(90201, "user cancel", "user cancel", NXToyLoginType.LoginTypeEmail.getValue());
		handleDialogResult(result, null);
	}

	public void setResultListener(NPEmailListener resultListener)
	{
		this.resultListener = resultListener;
	}
}
