/*
 * Applies a push policy by switching server-side push on or off, depending on whether the ad
 * policy is enabled. Each switch posts a request, and on success it writes the matching agreement
 * value into the common preferences. The listener always receives the typed result, with its
 * status overwritten to "on" or "off". Fetching the policy does nothing in this version.
 */
package kr.co.callalin.npaccount.push.v1;

import android.content.Context;

import androidx.annotation.NonNull;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;

import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.push.interfaces.NXPPushSetting;
import kr.co.callalin.npaccount.push.request.v1.NXToyOffPushRequest;
import kr.co.callalin.npaccount.push.request.v1.NXToyOnPushRequest;
import kr.co.callalin.npaccount.push.result.v1.NXToyOffPushResult;
import kr.co.callalin.npaccount.push.result.v1.NXToyOnPushResult;
import kr.co.callalin.toy.listener.NPListener;

public class NXPPushSettingImplV1 implements NXPPushSetting {
    /**
     * These values are stored through setPushAgree: 1 after a successful on request and 0 after a
     * successful off request.
     */
    public static final int PUSH_AGREE = 1;
    public static final int PUSH_DISAGREE = 0;

    private void sendOffPushRequest(final Context context, final String pushKey, final NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXToyOffPushRequest(pushKey), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // The cast depends on NXToyOffPushRequest having set this result class.
                NXToyOffPushResult rst = (NXToyOffPushResult) result;
                // For example, a success code gives status "off" and stores PUSH_DISAGREE. Any
                // other code gives "on" and leaves the stored agreement unchanged.
                if(rst.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    rst.result.status = "off";
                    NXToyCommonPreferenceController.getInstance().setPushAgree(PUSH_DISAGREE);
                } else {
                    // On failure the status reports "on", the state the request tried to leave.
                    rst.result.status = "on";
                }
                // The listener is optional, and it receives the result whether the request
                // succeeded or failed.
                if(listener != null) {
                    listener.onResult(rst);
                }
            }
        });
    }

    private void sendOnPushRequest(Context context, String pushKey, final NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXToyOnPushRequest(pushKey), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // The cast depends on NXToyOnPushRequest having set this result class.
                NXToyOnPushResult rst = (NXToyOnPushResult) result;
                // On success, status becomes "on" and PUSH_AGREE is stored. Otherwise status
                // becomes "off" and the preference is left unchanged.
                if(rst.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    rst.result.status = "on";
                    NXToyCommonPreferenceController.getInstance().setPushAgree(PUSH_AGREE);
                } else {
                    rst.result.status = "off";
                }
                if(listener != null) {
                    listener.onResult(rst);
                }
            }
        });
    }

    @Override
    public void setPolicy(final Context context, @NonNull NXPPushPolicies policies, String pushKey, NPListener listener) {
        ToyLog.d("setPolicy, policies:" + policies +" , pushKey:" + pushKey);
        // Only the ad policy decides the direction: disabled sends the off request, enabled sends
        // the on request. The policies parameter must be non-null because getAdPolicy is called on
        // it.
        if(!policies.getAdPolicy().isEnabled()) {
            sendOffPushRequest(context, pushKey, listener);
        } else {
            sendOnPushRequest(context, pushKey, listener);
        }
    }

    @Override
    public void getPolicy(Context context, NPListener listener) {}
}
