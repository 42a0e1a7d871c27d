package kr.co.callalin.npaccount.push.interfaces;

import android.content.Context;

import androidx.annotation.NonNull;

import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Reads and changes the user's push policies on the server.
 */
public interface NXPPushSetting {
    /**
     * Reads the current policies; the listener gets them, or the error, as a result.
     */
    void getPolicy(Context context, NPListener listener);

    /**
     * pushKey is the device's push token.
     */
    void setPolicy(Context context, @NonNull NXPPushPolicies policies, String pushKey, NPListener listener);
}
