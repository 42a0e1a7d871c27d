/*
 * Sign-in entry point; the outcome goes to the supplied listener.
 */
package com.callalin.platform.auth;

import android.app.Activity;

import androidx.annotation.NonNull;

public interface NXPSignIn {

    void signIn(@NonNull Activity activity, @NonNull final NXPProviderAuthenticationListener listener);
}
