/*
 * Callback for an authorization flow with three possible outcomes: a Bundle on success or cancel,
 * and an AuthError on failure.
 */
package com.amazon.identity.auth.device.authorization.api;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.listener.ApiListener;

public interface AuthorizationCallback extends ApiListener, Listener<Bundle, AuthError> {
    @Override
    void onSuccess(Bundle data);

    /**
     * This outcome is added on top of Listener's success and error pair.
     */
    void onCancel(Bundle data);

    @Override
    void onError(AuthError data);
}
