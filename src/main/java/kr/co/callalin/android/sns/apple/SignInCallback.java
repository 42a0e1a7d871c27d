/*
 * Receives the outcome of a web sign-in: a result bundle, or an error code and message.
 */
package kr.co.callalin.android.sns.apple;

import android.os.Bundle;

import androidx.annotation.NonNull;

public interface SignInCallback {
    void onSignIn(@NonNull Bundle bundle);
    void onFailed(int errorCode, @NonNull String message);
}
