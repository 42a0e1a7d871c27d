/*
 * Result listener for a provider authentication attempt: onSuccess gets non-null info, onFailure a
 * non-null error.
 */
package com.callalin.platform.auth;

import androidx.annotation.NonNull;

import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

public interface NXPProviderAuthenticationListener
{
    void onSuccess(@NonNull NXPProviderAuthenticationInfo authenticationInfo);

    void onFailure(@NonNull NXPAuthError error);
}
