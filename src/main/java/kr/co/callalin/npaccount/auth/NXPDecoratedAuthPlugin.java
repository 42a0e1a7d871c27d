/*
 * Wraps an existing auth plugin, forwards the plugin calls it overrides to that plugin, and adds
 * an OTP step to sign-in. signIn runs the wrapped plugin's sign-in and, on success, passes the
 * provider result to the OtpProvider, which reports to the caller's listener. A failure from the
 * wrapped plugin goes straight to the caller. refreshAccessToken and signIn report
 * CODE_NOT_SUPPORTED when the wrapped plugin lacks the matching interface.
 */
package kr.co.callalin.npaccount.auth;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.platform.auth.NXPOAuth;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.toy.android.ui.auth.otp.OtpProvider;

public class NXPDecoratedAuthPlugin extends NPAuthPlugin implements NXPSignIn, NXPOAuth {

	private final NPAuthPlugin authPlugin;
	private final OtpProvider otpProvider;

	public NXPDecoratedAuthPlugin(@NonNull Context context, @NonNull NPAuthPlugin authPlugin, @NonNull OtpProvider otpProvider) {
		// The superclass is built with the given context, while every method overridden here takes
		// its behaviour from authPlugin.
		super(context);
		this.authPlugin = authPlugin;
		this.otpProvider = otpProvider;
	}

	@Override
	public void getAccessToken(Context context, NPAuthListener listener) {
		this.authPlugin.getAccessToken(context, listener);
	}

	@Override
	public void getFriends(Context context, boolean nextPage, NPAuthFriendsListener listener) {
		this.authPlugin.getFriends(context, nextPage, listener);
	}

	@Override
	public int getProviderCode() {
		// Provider code and service name come from the wrapped plugin, so the wrapper is keyed and
		// named the same as the plugin it wraps.
		return this.authPlugin.getProviderCode();
	}

	@Override
	public String getServiceName() {
		return this.authPlugin.getServiceName();
	}

	@Override
	public void getUserInfo(@NonNull Context context, @NonNull NPAuthListener listener) {
		this.authPlugin.getUserInfo(context, listener);
	}

	@Override
	public void isConnect(Context context, NPAuthListener listener) {
		this.authPlugin.isConnect(context, listener);
	}

	@Override
	public boolean isConnected() {
		return this.authPlugin.isConnected();
	}

	@Override
	public void login(@NonNull Activity activity, @NonNull NPAuthListener listener) {
		this.authPlugin.login(activity, listener);
	}

	@Override
	public void logout(Context context, NPAuthListener listener) {
		this.authPlugin.logout(context, listener);
	}

	@Override
	public void refreshAccessToken(@NonNull Context context, @NonNull RefreshAccessTokenCallback refreshAccessTokenCallback) {
		// Checked at runtime because the wrapped plugin is typed only as NPAuthPlugin; on failure
		// the callback gets an empty third argument.
		if(this.authPlugin instanceof NXPOAuth) {
			((NXPOAuth) this.authPlugin).refreshAccessToken(context, refreshAccessTokenCallback);
		} else {
			refreshAccessTokenCallback.onFailure(NXToyErrorCode.CODE_NOT_SUPPORTED.getCode(), "Does not implements NXPOAuth", "");
		}
	}

	@Override
	public void signIn(@NonNull final Activity activity, @NonNull final NXPProviderAuthenticationListener listener) {
		if(!(this.authPlugin instanceof NXPSignIn)) {
			listener.onFailure(new NXPAuthError(NXToyErrorCode.CODE_NOT_SUPPORTED.getCode(), "Does not implements NXPSignIn", ""));
			return;
		}

		((NXPSignIn) this.authPlugin).signIn(activity, new NXPProviderAuthenticationListener() {
			@Override
			public void onSuccess(@NonNull NXPProviderAuthenticationInfo nxpSignInEntity) {
				// The caller's listener is not called here; the OTP provider receives it and
				// reports the final outcome after the OTP step.
				otpProvider.authenticateWithOtp(activity, nxpSignInEntity, listener);
			}

			@Override
			public void onFailure(@NonNull NXPAuthError nxpProviderError) {
				listener.onFailure(nxpProviderError);
			}
		});
	}
}
