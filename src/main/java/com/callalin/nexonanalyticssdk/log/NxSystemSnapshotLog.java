/*
 * System snapshot log entry. createLogBody gives NxSystemInfo the application context and asks it
 * to load dynamic values, then fills a new body with optional caller extras, display orientation
 * and resolutions from NxDisplayEventInfo, and activity visibility from NxStateManager. It adds
 * OS, device, app and country details, and storage, memory and network type only when the dynamic
 * load reports success.
 */
package com.callalin.nexonanalyticssdk.log;

import android.content.Context;

import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxStateManager;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxDisplayEventInfo;
import com.callalin.nexonanalyticssdk.feature.systemsnapshot.NxSystemInfo;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.HashMap;
import java.util.Map;

public class NxSystemSnapshotLog extends NxLog {

    /**
     * Holds any object; when the body is built, a non-empty String is parsed into collections and
     * anything else is stored as given.
     */
    private Object extras;

    public NxSystemSnapshotLog() {
        super(true, "NXLog_SystemSnapshotM", 2);
    }

    /**
     * Set Extra value of System Snapshot Logs.
     */
    public void setExtras(Object extras) {
        this.extras = extras;
    }

    public Object getExtras() {
        return extras;
    }

    @Override
    public boolean createLogBody() {

        NxLogcat.i("setLogBody in NxSystemSnapshotLog");

        Context context = NxContextManager.getInstance().getContext();

        NxSystemInfo systemInfo = NxSystemInfo.getInstance();
        // The context is set before loadDynamicSystemInfo so the load runs against the current
        // application context.
        systemInfo.setApplicationContext(context);
        boolean hasDynamicInfo = systemInfo.loadDynamicSystemInfo();

        // Make Log Body
        Map<String, Object> logBody = new HashMap<>();

        Object data = extras;
        // Null extras leave the key out, and an empty string or a non-String value is stored
        // unchanged; only a non-empty String is replaced by the result of parseToMultiCollection.
        if (null != data) {
            if ((data instanceof String) && !((String) data).isEmpty()) {
                String strData = (String) data;
                data = NxUtils.parseToMultiCollection(strData);
                NxLogcat.i("Parsed Data : " + data);
            }
            logBody.put("extras", data);
        }

        // Display Event Info
        NxDisplayEventInfo eventInfo = NxDisplayEventInfo.getInstance();
        String deviceOrientation = eventInfo.getOrientation();
        String deviceDisplayResolution = eventInfo.getDeviceWindowResolution();
        String appDisplayResolution = eventInfo.getAdjustWindowResolution();

        // Resolution Info
        logBody.put("deviceorientation", deviceOrientation);
        logBody.put("deviceresolution", deviceDisplayResolution);
        logBody.put("appresolution", appDisplayResolution);

        // App State Info
        logBody.put("appstate", NxStateManager.getInstance().getActivityVisibleString());

        // System Snapshot Info
        logBody.put("os_name", systemInfo.getOsName());
        logBody.put("os_platform", systemInfo.getOsPlatform());
        logBody.put("device_name", systemInfo.getDeviceName());
        logBody.put("devicecodename", systemInfo.getDeviceCodeName());
        logBody.put("app_version", systemInfo.getVersionName());
        logBody.put("app_version_code", systemInfo.getVersionCode());
        logBody.put("app_locale", systemInfo.getAppLocale());
        logBody.put("country_name", NxLogInfo.getInstance().getCountryName());

        // Dynamic System Information
        if (hasDynamicInfo == true) {
            logBody.put("total_storage", systemInfo.getTotalStorage());
            logBody.put("free_storage", systemInfo.getFreeStorage());
            logBody.put("usage_storage", systemInfo.getUsageStorage());
            logBody.put("total_memory", systemInfo.getTotalMem());
            logBody.put("free_memory", systemInfo.getFreeMem());
            logBody.put("usage_memory", systemInfo.getUsageMem());
            logBody.put("network_type", systemInfo.getNetworkType());
        }

        super.setLogBody(logBody);
        return true;
    }
}
