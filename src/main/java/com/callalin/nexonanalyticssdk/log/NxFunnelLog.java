/*
 * Funnel stage log entry: createLogBody puts into a new body map the stage name, an optional copy
 * of the caller's funnel info, and app, OS, device and country details read from the NxSystemInfo
 * and NxLogInfo singletons.
 */
package com.callalin.nexonanalyticssdk.log;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.feature.systemsnapshot.NxSystemInfo;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.HashMap;
import java.util.Map;

public class NxFunnelLog extends NxLog {
    private String funnelName;
    private Map<String, Object> funnelInfo;

    public NxFunnelLog(int summaryType) {
        super(true, "Mobile_Funnel", summaryType);
    }

    @Override
    public boolean createLogBody() {

        NxLogcat.i("setLogBody in NxFunnelLog");
        Map<String, Object> logBody = new HashMap<>();
        logBody.put("funnelstagename", funnelName);

        // The funnelinfo key is left out of the body when setFunnelInfo was never given a non-null
        // map.
        if (null != funnelInfo) {
            logBody.put("funnelinfo", funnelInfo);
        }

        // System Snapshot Info
        NxSystemInfo systemInfo = NxSystemInfo.getInstance();
        // The singletons are read on each call, so these values reflect the system state when the
        // body is built, not when the entry was constructed.
        logBody.put("app_version", systemInfo.getVersionName());
        logBody.put("app_version_code", systemInfo.getVersionCode());
        logBody.put("app_locale", systemInfo.getAppLocale());
        logBody.put("country_name", NxLogInfo.getInstance().getCountryName());
        logBody.put("os_name", systemInfo.getOsName());
        logBody.put("os_platform", systemInfo.getOsPlatform());
        logBody.put("device_name", systemInfo.getDeviceName());

        super.setLogBody(logBody);
        return true;
    }

    /**
     * Set Funnel Info
     *
     * Map 의 표면 복사만 수행함, value 가 Reference Value 이면 복사하지 않음 :
     */
    public void setFunnelInfo(Map<String, Object> info) {
        // A null map is ignored, so any info set earlier stays in place.
        if(null != info) {
            funnelInfo = new HashMap<>(info);
        }
    }

    public void setFunnelName(String funnelName) {
        this.funnelName = funnelName;
    }
}
