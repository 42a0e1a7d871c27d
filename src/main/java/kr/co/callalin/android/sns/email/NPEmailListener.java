package kr.co.callalin.android.sns.email;

import android.os.Bundle;

/**
 * Result of one e-mail screen (sign in, sign up, reset password): the toy error code, its text
 * and, on success, the login data.
 */
public interface NPEmailListener {
    /**
     * Check errorCode first; bundle holds the login data only on success.
     */
    void onComplete(int errorCode, String errorText, Bundle bundle);
}
