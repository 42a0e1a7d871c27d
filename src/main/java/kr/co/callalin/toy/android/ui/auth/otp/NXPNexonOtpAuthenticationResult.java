/*
 * Immutable holder for the three values carried by the success scheme. When NXPNexonOtp builds it,
 * each value has already been checked to be non-empty.
 */
package kr.co.callalin.toy.android.ui.auth.otp;

import androidx.annotation.NonNull;

/**
 * OTP 인증 성공 시 전달 받은 데이터를 보관하고 있음
 */
public class NXPNexonOtpAuthenticationResult
{
    @NonNull public final String token;
    @NonNull public final String requestType;
    @NonNull public final String callbackFunctionName;

    public NXPNexonOtpAuthenticationResult(@NonNull String token, @NonNull String requestType, @NonNull String callbackFunctionName)
    {
        this.token = token;
        this.requestType = requestType;
        this.callbackFunctionName = callbackFunctionName;
    }
}
