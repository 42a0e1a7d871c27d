package com.callalin.platform.auth;

import android.content.Context;

import androidx.annotation.NonNull;

public interface NXPOAuth
{
    /**
     * Result of refreshAccessToken; onSuccess always gets a non-null token.
     */
    interface RefreshAccessTokenCallback
    {
        void onSuccess(@NonNull String accessToken);

        void onFailure(int errorCode, String errorMessage, String errorMessageDetail);
    }

    /**
     * AccessToken 갱신
     *
     * <p>AccessToken을 갱신하는 method.</p>
     *
     * @param context   Application context
     * @param callback  결과 callback
     * @see RefreshAccessTokenCallback
     */
    void refreshAccessToken(@NonNull Context context, @NonNull RefreshAccessTokenCallback callback);
}
