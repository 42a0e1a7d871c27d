/*
 * Contract for starting OTP authentication from an activity. The authentication info may be null,
 * and the outcome is reported through the required listener.
 */
package kr.co.callalin.toy.android.ui.auth.otp;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

public interface OtpProvider
{
    void authenticateWithOtp(final Activity activity, @Nullable NXPProviderAuthenticationInfo authenticationInfo, @NonNull NXPProviderAuthenticationListener listener);
}
