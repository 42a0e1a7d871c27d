/*
 * Implements the push service for the first API version. Only registration does network work: it
 * posts a register request built from the push token and hands the postman's result to the
 * listener. The cache check always reports false, and the receive and click handlers only log, so
 * a received message gets no further handling from this class.
 */
package kr.co.callalin.npaccount.push.v1;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.toylog.ToyLog;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;
import kr.co.callalin.npaccount.listener.NXPEveRedDotListener;
import kr.co.callalin.npaccount.push.interfaces.NXPPushService;
import kr.co.callalin.npaccount.push.request.v1.NXToyRegisterPushRequest;
import kr.co.callalin.toy.listener.NPListener;

public class NXPPushServiceImplV1 implements NXPPushService {
    @Override
    public void registerPush(@NonNull Context context, @NonNull String pushToken, @Nullable String currentNpToken, @Nullable NPListener listener) {
        ToyLog.d("RegisterPush with pushToken:" + pushToken);
        // The postman completes asynchronously. Of the arguments, only pushToken goes into the
        // request; context and currentNpToken are not read.
        NXToyRequestPostman.getInstance().postRequest(new NXToyRegisterPushRequest(pushToken), result -> {
            // A null listener is allowed, and the result is then dropped.
            if(listener != null) {
                listener.onResult(result);
            }
        });
    }

    @Override
    public boolean hasCache(@NonNull Context context, @NonNull String pushToken, @Nullable String currentNpToken) {
        // Always false, so callers never treat a registration as already cached.
        return false;
    }

    @Override
    public boolean handleEvePushReceiveEvent(NXPNotificationMessage notificationMessage, NXPEveRedDotListener eveRedDotListener) {
        ToyLog.d("v1 PushServiceImplV1 handleEvePushReceiveEvent, bundle:" + notificationMessage);
        // Logs the message and returns false for every input.
        return false;
    }

    @Override
    public void handlePushClickEvent(@NonNull Context context, @NonNull Bundle bundle) {
        // Only logs the bundle; no navigation or other handling happens here.
        ToyLog.d("v1 PushServiceImplV1 pushClickEvent  bundle: " + bundle);
    }

    @Override
    public void handlePushReceiveEvent(@NonNull Context context, @NonNull NXPNotificationMessage notificationMessage) {
        // Only logs the message.
        ToyLog.d("v1 PushServiceImplV1 pushReceiveEvent, bundle:" + notificationMessage);
    }
}
