/*
 * Shows a sign-in choice screen and, once the user picks a login type, authenticates with that
 * provider and asks the server for the account's SN, which is handed to the registered
 * NXPGetNexonSNListener. A tap arrives in onClick as a login-type tag. It then takes one of two
 * paths. The native path goes through NXPSignIn.signIn. The web path uses an NXPOAuthProvider or,
 * failing that, an NXPNXComLoginByTPADialog. Both paths end in requestNexonSNWithAuthInfo or
 * requestNexonSNWithToken. An INACTIVE_ACCOUNT answer from sign-in or from the SN lookup opens a
 * reactivation prompt, and if that succeeds the lookup is retried. The arguments bundle
 * (use-native flag, current login type, title, description) and resultListener are the state
 * shared across these steps.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.NXPOAuthManager;
import kr.co.callalin.android.sns.NXPOAuthProvider;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.request.NXPReactivateAccountRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByMembershipIdRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByNXKLoginRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByTPARequest;
import kr.co.callalin.npaccount.auth.result.NXToyGetNexonSNByMembershipIdResult;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryAlertType;
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryDialog;
import kr.co.callalin.toy.android.ui.auth.view.NXPLoginSelectView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

/**
 * Implements the login-button listener so the select view can call onClick with the tapped
 * button's login-type tag.
 */
public class NPGetNexonSNDialog extends NPDialogBase implements NXPLoginSelectView.NXPLoginButtonClickListener
{
	public static final String TAG = "NPGetNexonSNDialog";

	/**
	 * Argument key for the native-versus-web choice; useNative reads it with a default of true
	 * when absent.
	 */
	public static final String KEY_USE_NATIVE_TPA = "use_native_tpa";

	public static final String KEY_TOY_RESULT = "toyresult";

	public static final String KEY_SESSION = "session";

	/**
	 * Argument key for the login type the app is currently signed in with; getCurrentLoginType
	 * falls back to LoginTypeNotLogined.
	 */
	public static final String KEY_CURRENT_LOGIN_TYPE = "current_login_type";

	/**
	 * A null or empty title stored under this key is replaced by the localized login title in
	 * createView; the description key below works the same way with the login guide text.
	 */
	public static final String KEY_TITLE = "title";

	public static final String KEY_DESCRIPTION = "description";

	public static final String KEY_TPATOKEN = "token";

	public static final String KEY_TPASTATE = "state";

	/**
	 * Contract for the caller. onFailure is reached here only from onBackPressed and the close
	 * button, with LOGIN_USER_CANCELED; authentication and lookup errors are shown as alerts and
	 * the dialog stays open.
	 */
	public interface NXPGetNexonSNListener
	{
		void onFailure(int errorCode, @NonNull String errorMessage);

		/**
		 * @param authenticationInfo useNative가 true인 경우 인증정보가 전달되고,
		 *                           useNative가 false인 경우 null이 전달된다.
		 */
		void onSuccess(@NonNull NXToyNexonSNResult nxToyNexonSNResult, @Nullable NXPProviderAuthenticationInfo authenticationInfo);
	}

	/**
	 * Outcome of the reactivation prompt; onFailure fires when there is no activity, when the user
	 * declines or cancels, or when the server rejects the request.
	 */
	private interface ReactivateAccountCallback
	{
		void onComplete();

		void onFailure();
	}

	/**
	 * Carries every lookup outcome, errors included, as an NXToyNexonSNResult whose errorCode the
	 * caller inspects.
	 */
	private interface GetNexonSNCallback
	{
		void onComplete(@NonNull NXToyNexonSNResult nxToyNexonSNResult);
	}

	/**
	 * May be null; each delivery point checks it, so without a listener a successful lookup still
	 * dismisses the dialog but the result is dropped.
	 */
	private NXPGetNexonSNListener resultListener;

	/**
	 * Only plain values go into the arguments bundle; the listener is not stored there and must be
	 * set separately with setResultListener.
	 */
	public static NPGetNexonSNDialog newInstance(@NonNull Activity activity, @Nullable String title, @Nullable String description, boolean useNativeTPA, int currentLoginType)
	{
		NPGetNexonSNDialog  npGetNexonSNDialog = new NPGetNexonSNDialog();

		Bundle arguments = new Bundle();
		arguments.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
		arguments.putBoolean(KEY_USE_NATIVE_TPA, useNativeTPA);
		arguments.putInt(KEY_CURRENT_LOGIN_TYPE, currentLoginType);
		arguments.putString(KEY_TITLE, title);
		arguments.putString(KEY_DESCRIPTION, description);
		npGetNexonSNDialog.setArguments(arguments);

		return npGetNexonSNDialog;
	}

	@Override
	public View createView()
	{
		// Inflated with the application context and no parent, then configured entirely through
		// the view's setters below.
		final NXPLoginSelectView loginSelectView = (NXPLoginSelectView) View.inflate(applicationContext, R.layout.nxp_login_select_view, null);
		ToyLog.it(NXToyIntegrationTestCode.UseTPA, "CreateView with TPA.");

		NXToyLocaleManager localeManager = getLocaleManager();
		Bundle arguments = getArguments();
		String title = arguments.getString(KEY_TITLE, null);
		loginSelectView.setTitleText(NXStringUtil.isNullOrEmpty(title) ? localeManager.getString(R.string.nplogin_login) : title);

		String description = arguments.getString(KEY_DESCRIPTION, null);
		loginSelectView.setDescriptionText(NXStringUtil.isNullOrEmpty(description) ? localeManager.getString(R.string.np_login_guide_msg) : description);

		// The view gets the fixed list of login types from getMembershipList; updateMembershipUI
		// is rerun on configuration changes.
		loginSelectView.setMembershipList(getMembershipList());
		loginSelectView.updateMembershipUI(getActivity());
		loginSelectView.setOnLoginButtonClickListener(this);
		// The close button goes through onBackPressed so closing reports the same user-cancel
		// failure as the back key.
		loginSelectView.setOnCloseButtonClickListener((v) -> onBackPressed());

		if(NXPApplicationConfigManager.getInstance().getLoginHistoryButtonRightAlignEnabled())
			loginSelectView.setLoginHistoryButtonToRight();

		loginSelectView.setOnHistoryRequestClickListener((v) -> NPGetNexonSNDialog.this.onClickLoginHistoryButton(v));

		return loginSelectView;
	}

	// ================================================================================
	// Override Methods
	// ================================================================================
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// The view can be absent if the configuration changes before createView has run or after
		// the view is gone, and the fragment may be detached; both cases skip the refresh.
		final NXPLoginSelectView loginSelectView = (NXPLoginSelectView) getView();
		if(null == loginSelectView)
			return;

		if( false == isAdded() )
			return;

		loginSelectView.updateMembershipUI(getActivity());
	}

	@Override
	public void onBackPressed()
	{
		// Back is ignored while a progress dialog is up, so the listener is not told of a cancel
		// while a request whose callback may still report success is pending.
		if( isShowingProgressDialog() )
			return;

		// The cancel is reported before the base class handles the back press.
		if(null != resultListener)
			resultListener.onFailure(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user canceled");
		super.onBackPressed();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Window.setLocalFocus exists only from API 19, hence the version check.
		if ( Build.VERSION.SDK_INT >= 19 )
		{
			getActivity().getWindow().setLocalFocus(true, true);
		}
	}

	// ================================================================================
	// Button Click Listener
	// ================================================================================
	@Override
	public void onClick(@NonNull String loginType)
	{
		// Button tags are decimal strings of login-type values; a tag that does not parse is
		// logged and the tap does nothing.
		int loginTypeCode;
		try
		{
			loginTypeCode = Integer.parseInt(loginType);
		} catch (NumberFormatException e)
		{
			ToyLog.e("parse failed. tag:" + loginType + ", exception:" + e);
			return;
		}

		// LoginTypeNXCom always takes the native path; for example, with useNative false a Google
		// tap goes to the web path but an NXCom tap still signs in natively.
		if(useNative() || loginTypeCode ==  NXToyLoginType.LoginTypeNXCom.getValue())
			getNexonSNFromNative(loginTypeCode);
		else
			getNexonSNFromWeb(loginTypeCode);
	}

	// ================================================================================
	// Get Nexon SN Methods
	// ================================================================================
	private boolean useNative()
	{
		// Missing flag means native sign-in.
		return getArguments().getBoolean(KEY_USE_NATIVE_TPA, true);
	}

	private void getNexonSNFromNative(final int loginTypeCode)
	{
		// A login type with no registered provider is logged and ignored, with no alert.
		final NPAuthPlugin authPlugin = NXPProviderManager.getInstance().getProvider(loginTypeCode);
		if(null == authPlugin)
		{
			ToyLog.d("authPlugin is null!! loginType:" + loginTypeCode);
			return;
		}

		// Choosing a provider other than the current login type first logs that provider out;
		// sign-in runs from the logout callback whatever its error code. With the default
		// LoginTypeNotLogined every choice triggers this logout.
		if(getCurrentLoginType() != loginTypeCode)
		{
			authPlugin.logout(getActivity(), (errCode, msg, bundle) -> getNexonSNWithProvider(authPlugin));
		}
		else
		{
			getNexonSNWithProvider(authPlugin);
		}
	}

	private void getNexonSNWithProvider(@NonNull final NPAuthPlugin provider)
	{
		// Only providers that also implement NXPSignIn can sign in here; any other kind is logged
		// and the tap does nothing.
		if(false == (provider instanceof NXPSignIn))
		{
			ToyLog.e("Can not support type. serviceName:" + provider.getServiceName());
			return;
		}

		// Each branch of the listener below dismisses this progress dialog before doing anything
		// else.
		showProgressDialog();

		final NXPProviderAuthenticationListener listener = new NXPProviderAuthenticationListener()
		{
			@Override
			public void onFailure(@NonNull NXPAuthError authError)
			{
				dismissProgressDialog();

				// An inactive account carries the data needed for reactivation in
				// authError.dataSet; a missing or wrongly typed entry throws (for example,
				// unboxing a null memberType), which the catch turns into an internal-error alert.
				if (authError.errorCode == NXToyErrorCode.INACTIVE_ACCOUNT.getCode())
				{
					try
					{
						final String userID = (String) authError.dataSet.get("userID");
						final String memberId = (String) authError.dataSet.get("memberId");
						final int membershipID = (int) authError.dataSet.get("memberType");
						final NXPProviderAuthenticationInfo authInfo = (NXPProviderAuthenticationInfo) authError.dataSet.get("NXPProviderAuthenticationInfo");

						// After reactivation the lookup runs with the auth info from the error
						// data; onFailure is left empty because reactivateAccount already shows
						// the cancel and server-error alerts itself.
						reactivateAccount(memberId, userID, membershipID, new ReactivateAccountCallback()
						{
							@Override
							public void onComplete()
							{
								requestNexonSNWithAuthInfo(authInfo);
							}

							@Override
							public void onFailure()
							{
							}
						});
					}
					catch (Exception e)
					{
						String msg = "exception occurred while creating NXPPendingAuthenticationInfo instance(errorCode : 1205), message is : " + e.getMessage();
						showSignInErrorMessageUsingAlertDialog(NXToyErrorCode.TOY_SDK_INTERNAL_LOGIC_ERROR.getCode(), msg);
					}
				}
				else
				{
					// Provider cancel codes are rewritten to a generic cancel message in
					// showSignInErrorMessageUsingAlertDialog.
					showSignInErrorMessageUsingAlertDialog(authError.errorCode, authError.errorDetail);
				}
			}

			@Override
			public void onSuccess(@NonNull NXPProviderAuthenticationInfo authenticationInfo)
			{
				dismissProgressDialog();
				requestNexonSNWithAuthInfo(authenticationInfo);
			}
		};

		Activity activity = getActivity();
		if (provider.getProviderCode() == NXToyLoginType.LoginTypeNXCom.getValue())
		{
			//nxcom 로그인일 경우 GetNexonSN 기능임을 표시하는 값을 인텐트에 넣어준다.
			Intent intent = activity.getIntent();
			if(null == intent)
				intent = new Intent();

			// The flag is written onto the activity's own intent, creating one if needed, so the
			// NXCom provider can read it during signIn.
			intent.putExtra("featureGetNexonSN", true);
			activity.setIntent(intent);
		}

		((NXPSignIn)provider).signIn(activity, listener);
	}

	/**
	 * Web path: an OAuth provider registered for this login type is used if there is one;
	 * otherwise an embedded TPA web dialog runs the sign-in.
	 */
	private void getNexonSNFromWeb(int loginType)
	{
		NPAuthPlugin authPlugin = NXPProviderManager.getInstance().getProvider(loginType);
		if(null == authPlugin)
		{
			ToyLog.e("authPlugin is null. loginType:" + loginType);
			return;
		}

		String serviceName = authPlugin.getServiceName();

		ToyLog.dd("Login TPA : " + serviceName);

		NXPOAuthProvider oauthProvider = NXPOAuthManager.getInstance().getProvider(loginType);
		if(null != oauthProvider)
		{
			showProgressDialog();

			oauthProvider.performAuthorizationRequest(getActivity(), new NXPOAuthProvider.OAuthResultListener()
			{
				@Override
				public void onSuccess(@NonNull NXPProviderAuthenticationInfo authenticationInfo)
				{
					dismissProgressDialog();
					requestNexonSNWithAuthInfo(authenticationInfo);
				}

				@Override
				public void onFailure(@NonNull String errorMessage)
				{
					dismissProgressDialog();
					// On failure only an alert is shown; this dialog stays open so the user can
					// pick again.
					showAlertMessage(errorMessage);
				}
			});
		}
		else
		{
			// The TPA dialog returns a token and state instead of auth info, so its success goes
			// to requestNexonSNWithToken rather than requestNexonSNWithAuthInfo.
			NXPNXComLoginByTPADialog npComLoginByTPADialog = NXPNXComLoginByTPADialog.newInstance(getActivity(), serviceName);
			npComLoginByTPADialog.setResultListener(new NXPNXComLoginByTPADialog.WebTPACallback()
			{
				@Override
				public void onSuccess(@NonNull String tpaToken, @NonNull String tpaState)
				{
					requestNexonSNWithToken(tpaToken, tpaState);
				}

				@Override
				public void onFailure(@NonNull String errorMessage)
				{
					showAlertMessage(errorMessage);
				}
			});
			// Closing the TPA dialog shows the localized cancel text with the LOGIN_USER_CANCELED
			// code appended but does not notify resultListener.
			npComLoginByTPADialog.setCloseListener(() -> {
				int loginCancelErrorCode = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
				String loginCacel = getLocaleManager().getString(R.string.npres_logincancel);
				showAlertMessage(loginCacel + "(" + loginCancelErrorCode + ")");
			});

			npComLoginByTPADialog.showDialog(getActivity(), NPDialogBase.class.getSimpleName());
		}
	}

	/**
	 * Shared lookup step for both paths that yield auth info. On success it hands the result to
	 * the listener and dismisses. On INACTIVE_ACCOUNT it reactivates and then calls itself again
	 * with the same authInfo. Any other error clears the password and shows an alert.
	 */
	private void requestNexonSNWithAuthInfo(@NonNull final NXPProviderAuthenticationInfo authInfo)
	{
		showProgressDialog();

		GetNexonSNCallback callback = new GetNexonSNCallback()
		{
			@Override
			public void onComplete(@NonNull NXToyNexonSNResult nxToyNexonSNResult)
			{
				dismissProgressDialog();
				if (nxToyNexonSNResult.errorCode == NXToyErrorCode.INACTIVE_ACCOUNT.getCode())
				{
					NXToyNexonSNResult.ResultSet result = nxToyNexonSNResult.result;
					reactivateAccount(result.memberId, result.guid, result.memberType, new ReactivateAccountCallback()
					{
						@Override
						public void onComplete()
						{
							requestNexonSNWithAuthInfo(authInfo);
						}

						@Override
						public void onFailure()
						{
						}
					});
				}
				else if (nxToyNexonSNResult.errorCode == NXToyErrorCode.SUCCESS.getCode())
				{
					if (resultListener != null)
					{
						// Auth info goes to the listener only in native mode, matching the
						// listener's documented contract; in web mode it receives null.
						resultListener.onSuccess(nxToyNexonSNResult, useNative() ? authInfo : null);
					}

					dismiss();
				}
				else
				{
					// The password chars are wiped on failure; a later retry with this same
					// authInfo would then find them empty.
					authInfo.clearPasswordChars();
					showAlertMessage(nxToyNexonSNResult.errorText);
				}
			}
		};

		// NXCom accounts are looked up by id and password; every other login type is looked up by
		// membership id.
		if(authInfo.getLoginType() == NXToyLoginType.LoginTypeNXCom.getValue())
		{
			getNexonSNByNexonAuthInfo(authInfo, callback);
		}
		else
		{
			getNexonSNByMembershipInfo(authInfo, callback);
		}
	}

	/**
	 * Token-based lookup for the TPA web dialog path; it has no reactivation branch and passes
	 * null auth info on success.
	 */
	private void requestNexonSNWithToken(String token, String state)
	{
		showProgressDialog();

		NXToyGetNexonSNByTPARequest getNexonSNByTPARequest = new NXToyGetNexonSNByTPARequest(token, state);
		NXToyRequestPostman.getInstance().postRequest(getNexonSNByTPARequest, new NXToyRequestListener()
		{
			@Override
			public void onComplete(final NXToyResult toyResult)
			{
				ToyLog.dd("nxtoyNexonsnResult:" + toyResult);
				dismissProgressDialog();

				// Any non-success code, including INACTIVE_ACCOUNT, only shows the server's error
				// text and leaves the dialog open.
				if (toyResult.errorCode != NXToyErrorCode.SUCCESS.getCode())
				{
					showAlertMessage(toyResult.errorText);
					return;
				}

				if (null != resultListener)
				{
					NXToyNexonSNResult result = (NXToyNexonSNResult) toyResult;
					// The response carries the SN as a long; the string form is filled in, for
					// example 12345L becomes "12345".
					result.result.nexonSNString = Long.toString(result.result.nexonSN);
					resultListener.onSuccess(result, null);
				}

				dismiss();
			}
		});
	}

	// ================================================================================
	// Reactivate Account
	// ================================================================================
	private void reactivateAccount(@NonNull final String memberId, final String userID, final int membershipID, @NonNull final ReactivateAccountCallback callback)
	{
		final Activity activity = getActivity();
		// Without an activity no prompt can be shown, so the failure is reported immediately and
		// no alert appears.
		if(null == activity)
		{
			callback.onFailure();
			return;
		}

		final NXToyLocaleManager localeManager = getLocaleManager();

		final NXPAlertDialog.Builder dialogBuilder = new NXPAlertDialog.Builder(activity);
		dialogBuilder.setEnabledAutoSizeButtonText(true)
				.setMessage(localeManager.getString(R.string.npres_reactivate_account_dialog_description))
				.setNegativeButton(localeManager.getString(R.string.npres_cancel), new NXClickListener()
				{
					@Override
					protected void onSwallowClick(View v)
					{
						showAlertMessage(localeManager.getString(R.string.npres_reactivate_account_user_cancel_text));
						callback.onFailure();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						showAlertMessage(localeManager.getString(R.string.npres_reactivate_account_user_cancel_text));
						callback.onFailure();
					}
				})
				.setPositiveButton(localeManager.getString(R.string.npres_reactivate_account_dialog_positive_button_text), new NXClickListener()
				{
					@Override
					protected void onSwallowClick(View v)
					{
						// The progress dialog covers the reactivation request and is dismissed in
						// its response handler before either outcome.
						showProgressDialog();

						NXPReactivateAccountRequest reactivateAccountByAuthInfoRequest = new NXPReactivateAccountRequest(memberId, userID, membershipID);
						NXToyRequestPostman.getInstance().postRequest(reactivateAccountByAuthInfoRequest, new NXToyRequestListener()
						{
							@Override
							public void onComplete(final NXToyResult result)
							{
								dismissProgressDialog();

								if(result.errorCode != NXToyErrorCode.SUCCESS.getCode())
								{
									showAlertMessage(result.errorText);
									callback.onFailure();
									return;
								}

								NXToastUtil.show(applicationContext, getLocaleManager().getString(R.string.npres_reactivate_account_success_text), Toast.LENGTH_SHORT);
								callback.onComplete();
							}
						});
					}
				});

		// Shown through runOnUiThread so the prompt is displayed on the main thread whichever
		// thread calls this.
		activity.runOnUiThread(dialogBuilder::show);
	}

	private void getNexonSNByNexonAuthInfo(@NonNull NXPProviderAuthenticationInfo authInfo, @NonNull final GetNexonSNCallback callback)
	{
		// An empty or null password produces a synthetic TOY_SDK_INTERNAL_LOGIC_ERROR result
		// without any request; the caller's error branch then shows "password is empty".
		char[] password = authInfo.getPasswordChars();
		if(NXCharUtil.isNullOrEmpty(password))
		{
			NXToyNexonSNResult result = new NXToyNexonSNResult(NXToyErrorCode.TOY_SDK_INTERNAL_LOGIC_ERROR.getCode(), "password is empty");
			callback.onComplete(result);
			return;
		}

		NXToyGetNexonSNByNXKLoginRequest nxToyGetNexonSNByNXKLoginRequest = new NXToyGetNexonSNByNXKLoginRequest(authInfo.getId(), password);
		NXToyRequestPostman.getInstance().postRequest(nxToyGetNexonSNByNXKLoginRequest, new NXToyRequestListener()
		{
			@Override
			public void onComplete(final NXToyResult toyResult)
			{
				NXToyNexonSNResult result = (NXToyNexonSNResult) toyResult;
				// The NXK lookup answers with a numeric SN, so its string form is derived here,
				// the reverse of convertToNexonSNResult.
				result.result.nexonSNString = String.valueOf(result.result.nexonSN);
				callback.onComplete(result);
			}
		});
	}

	private void getNexonSNByMembershipInfo(@NonNull final NXPProviderAuthenticationInfo authInfo, @NonNull final GetNexonSNCallback callback)
	{
		// Only LoginTypeNaver sends a password, turned into a String; every other type sends null,
		// while the fbBizToken is passed for all types.
		String naverPassword = null;
		if(authInfo.getLoginType() == NXToyLoginType.LoginTypeNaver.getValue())
		{
			char[] chPassword = authInfo.getPasswordChars();
			if (null != chPassword)
				naverPassword = new String(chPassword);
		}

		NXToyGetNexonSNByMembershipIdRequest getNexonSNByMembershipIdRequest = new NXToyGetNexonSNByMembershipIdRequest(authInfo.getLoginType(), authInfo.getId(), authInfo.getFbBizToken(), naverPassword);
		NXToyRequestPostman.getInstance().postRequest(getNexonSNByMembershipIdRequest, new NXToyRequestListener()
		{
			@Override
			public void onComplete(final NXToyResult toyResult)
			{
				ToyLog.dd("getNexonSNResult:"+toyResult);
				NXToyNexonSNResult result = convertToNexonSNResult((NXToyGetNexonSNByMembershipIdResult) toyResult);
				callback.onComplete(result);
			}
		});
	}

	/**
	 * Copies a membership lookup result into the common result type. That response carries the SN
	 * as a string, so the long value is parsed from it. For example, "98765" gives 98765L, while a
	 * non-numeric or empty string is logged and leaves nexonSN as the new result holds it.
	 */
	private NXToyNexonSNResult convertToNexonSNResult(@NonNull NXToyGetNexonSNByMembershipIdResult value)
	{
		NXToyNexonSNResult result = new NXToyNexonSNResult();
		result.errorCode = value.errorCode;
		result.errorText = value.errorText;
		result.errorDetail = value.errorDetail;

		result.result.memSNUuid = value.result.memSNUuid;
		result.result.nexonSNString = value.result.nexonSN;
		result.result.npSN = value.result.npSN;
		result.result.memberId = value.result.memberId;
		result.result.memberType = value.result.memberType;

		try
		{
			result.result.nexonSN = Long.parseLong(result.result.nexonSNString);
		}
		catch (NumberFormatException e)
		{
			ToyLog.d("numberFormatException e:" +e);
		}

		return result;
	}

	// ================================================================================
	// Get Method
	// ================================================================================
	private List<Integer> getMembershipList()
	{
		// The five login types offered in the select view; NXCom among them always signs in
		// natively.
		return Arrays.asList(NXToyLoginType.LoginTypeNXCom.getValue(), NXToyLoginType.LoginTypeFaceBook.getValue(),
				NXToyLoginType.LoginTypeGoogle.getValue(), NXToyLoginType.LoginTypeNaver.getValue(), NXToyLoginType.LoginTypeApple.getValue());
	}

	@NonNull
	private NXToyLocaleManager getLocaleManager()
	{
		return NXToyLocaleManager.getInstance(applicationContext);
	}

	// ================================================================================
	// Login History
	// ================================================================================
	private void onClickLoginHistoryButton(View view)
	{
		// Opens the login history dialog in AGREE mode over the current activity.
		NXPLoginHistoryDialog dialog = NXPLoginHistoryDialog.newInstance(getActivity(), NXPLoginHistoryAlertType.AGREE);
		dialog.showDialog(getActivity(), NPDialogBase.class.getSimpleName());
	}

	// ================================================================================
	// Util Methods
	// ================================================================================
	public void setResultListener(NXPGetNexonSNListener nxpGetNexonSNListener)
	{
		this.resultListener = nxpGetNexonSNListener;
	}

	private int getCurrentLoginType()
	{
		Bundle arguments = getArguments();
		return arguments.getInt(KEY_CURRENT_LOGIN_TYPE, NXToyLoginType.LoginTypeNotLogined.getValue());
	}

	private void showSignInErrorMessageUsingAlertDialog(int errorCode, String message)
	{
		ToyLog.d("original errorCode:" + errorCode + " , message:" + message);

		// The provider-specific cancel codes for Google, Facebook, Naver and Apple collapse into
		// one. For example, a Google cancel is shown as the localized cancel text followed by the
		// LOGIN_USER_CANCELED code in parentheses.
		if (errorCode == NXToyErrorCode.GOOGLE_LOGIN_USER_CANCEL.getCode()
				|| errorCode == NXToyErrorCode.FACEBOOK_USER_CANCEL.getCode()
				|| errorCode == NXToyErrorCode.NAVERCHN_LOGIN_USER_CANCELED.getCode()
				|| errorCode == NXToyErrorCode.APPLE_AUTH_USER_CANCELED.getCode())
		{
			errorCode = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
			message = getLocaleManager().getString(R.string.npres_logincancel);
		}

		String errorMessage = message + "(" + errorCode + ")";
		showAlertMessage(errorMessage);
	}

	/**
	 * Shows message with a single confirm button whose null listener only closes the alert;
	 * nothing is shown once the fragment has no activity.
	 */
	private void showAlertMessage(@NonNull final String message)
	{
		Activity activity = getActivity();
		if(null == activity)
			return;

		final NXToyLocaleManager localeManager = getLocaleManager();
		String confirmMessage = localeManager.getString(R.string.confirm);

		NXPAlertDialog.Builder alertMessageDialogBuilder = new NXPAlertDialog.Builder(activity);
		alertMessageDialogBuilder
				.setMessage(message)
				.setPositiveButton(confirmMessage, null)
				.show();
	}
}
