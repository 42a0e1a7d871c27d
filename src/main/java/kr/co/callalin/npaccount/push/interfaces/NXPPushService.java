/*
 * Contract for push registration and for handling received and clicked notifications, including a
 * receive variant that returns a boolean and reports through a red-dot listener.
 */
package kr.co.callalin.npaccount.push.interfaces;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;
import kr.co.callalin.npaccount.listener.NXPEveRedDotListener;
import kr.co.callalin.toy.listener.NPListener;

public interface NXPPushService {
    void registerPush(@NonNull Context context, @NonNull String serviceId, @Nullable String platformId, @Nullable NPListener listener);
    void handlePushClickEvent(@NonNull Context context, @NonNull Bundle bundle);
    void handlePushReceiveEvent(@NonNull Context context, @NonNull NXPNotificationMessage messageVO);
    boolean handleEvePushReceiveEvent(NXPNotificationMessage messageVO, NXPEveRedDotListener listener);
    /**
     * Reports whether a cache exists for the given launch value and optional service id.
     */
    boolean hasCache(@NonNull Context context, @NonNull String nxNxLaunchLoc, @Nullable String serviceId);
}
