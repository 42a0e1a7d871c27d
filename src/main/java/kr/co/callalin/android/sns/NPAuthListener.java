package kr.co.callalin.android.sns;

import android.os.Bundle;

/**
 * Receives the outcome of a sign-in provider's call: an error code (0 is success), its text, and
 * the provider's data.
 */
public interface NPAuthListener {
    /**
     * A non-zero errorCode means failure, and errorText then describes it.
     */
    void onResult(int errorCode, String errorText, Bundle bundle);
}
