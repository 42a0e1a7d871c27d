/*
 * Delivers the app set ID and its scope to a listener, reusing the value held in the NXPDevice
 * singleton when one is stored. Otherwise it asks the Google Play services AppSet client. A
 * successful lookup is written back to NXPDevice, so later calls answer from that cache. Null
 * info, task failure and cancellation are each reported through onFailureGetAppSetId with a
 * distinct NXToyErrorCode.
 */
package com.callalin.core.util;

import android.content.Context;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.Task;
import com.callalin.core.android.NXPDevice;
import com.callalin.core.android.NXPDeviceListener;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;

public class NXPDeviceUtil {

    /**
     * The cache check comes before the context check, so a stored ID is still delivered when ctx
     * is null. On the cache path the listener runs before this method returns; on the Play
     * services path it runs later from the task callbacks, which by default run on the main
     * thread.
     */
    public static void processGetAppSetId(Context ctx, final NXPDeviceListener listener) {
        // NXPDevice 상에서 하나라도 획득한 이력이 있으면 그것을 사용한다.
        if (!NXPDevice.getInstance().getAppSetId().isEmpty()) {
            ToyLog.dd("processGetAppSetId() Scope["+NXPDevice.getInstance().getAppSetIdScope()+"], ID["+NXPDevice.getInstance().getAppSetId()+"] by NXPDevice");
            listener.onSuccessGetAppSetId(NXPDevice.getInstance().getAppSetIdScope(), NXPDevice.getInstance().getAppSetId());

        } else if (ctx == null) {
            listener.onFailureGetAppSetId(NXToyErrorCode.CODE_ID_FOR_VENDOR_FAIL_CONTEXT.getCode(), "context is null.");

        } else {
            AppSetIdClient appSetIdClient = AppSet.getClient(ctx);
            Task<AppSetIdInfo> task = appSetIdClient.getAppSetIdInfo();

            task.addOnSuccessListener((AppSetIdInfo appSetIdInfo) -> {
                if (appSetIdInfo == null) {
                    listener.onFailureGetAppSetId(NXToyErrorCode.CODE_ID_FOR_VENDOR_FAIL_INFO.getCode(), "appSetIdInfo is null.");

                } else {
                    ToyLog.dd("processGetAppSetId() Scope["+appSetIdInfo.getScope()+"], ID["+appSetIdInfo.getId()+"] by AppSetInfo");
                    // Stored before notifying, so a listener that calls back into this method gets
                    // the cached value.
                    NXPDevice.getInstance().setAppSetIdInfo(appSetIdInfo.getScope(), appSetIdInfo.getId());
                    listener.onSuccessGetAppSetId(appSetIdInfo.getScope(), appSetIdInfo.getId());
                }
            });

            // The exception's localized message becomes the failure text and may be null.
            task.addOnFailureListener((Exception e) -> {
                listener.onFailureGetAppSetId(NXToyErrorCode.CODE_ID_FOR_VENDOR_EXCEPTION.getCode(), e.getLocalizedMessage());
            });

            task.addOnCanceledListener(() -> {
                listener.onFailureGetAppSetId(NXToyErrorCode.CODE_ID_FOR_VENDOR_CANCEL.getCode(), "processGetAppSetID canceled.");
            });
        }
    }

}
