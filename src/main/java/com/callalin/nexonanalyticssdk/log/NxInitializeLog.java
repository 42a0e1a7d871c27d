/*
 * Initialization log entry: createLogBody records the module version, the app name and version,
 * and the OS release. It writes the on/off state of the snapshot, touch event, device sensor and
 * internal stage features as 1 or 0, an optional toy version and log server, the install country
 * stored in shared preferences, and the geo IP sync text. The context comes from NxContextManager,
 * and every other value is read from its singleton when the body is built.
 */
package com.callalin.nexonanalyticssdk.log;

import android.content.Context;
import android.os.Build;

import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxDisplayEventInfo;
import com.callalin.nexonanalyticssdk.feature.sensorevent.NxSensorInfo;
import com.callalin.nexonanalyticssdk.feature.stage.NxInternalStage;
import com.callalin.nexonanalyticssdk.feature.systemsnapshot.NxSystemInfo;
import com.callalin.nexonanalyticssdk.storage.NxSharedPreference;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.HashMap;
import java.util.Map;

public class NxInitializeLog extends NxLog {
    public static final String KEY_SNAPSHOT_STATUS = "snapshot_status";
    public static final String KEY_TOUCHEVENT_STATUS = "touchevent_status";
    public static final String KEY_DEVICESENSOR_STATUS = "devicesensor_status";
    public static final String KEY_INTERNALSTAGE_STATUS = "internalstage_status";
    public static final String KEY_MODULE_VERSION = "moduleVersion";
    public static final String KEY_LOG_SERVER = "logServer";
    public static final String KEY_GEO_IP_SYNC = "geoipsync";
    public static final String KEY_INSTALL_COUNTRYNAME = "installcountryname";
    public static final String KEY_TOY_VERSION = "toyVersion";

    private Map testConfig;
    private String geoIpSyncInfo;

    public NxInitializeLog() {
        super(true, "initialize", 2);
    }

    /**
     * Normalizes the stored text and writes it back to the field. Null or empty text becomes an
     * empty string; otherwise every double quote becomes a single quote, so a"b becomes a'b.
     */
    private String getGeoIpSyncInfo() {

        if (null == geoIpSyncInfo || geoIpSyncInfo.isEmpty()) {
            geoIpSyncInfo = "";
        } else {
            geoIpSyncInfo = geoIpSyncInfo.replaceAll("\"", "'");

        }
        return geoIpSyncInfo;
    }

    private String getInstallCountryName(Context context) {

        NxSharedPreference nxPreference = new NxSharedPreference();
        // The default here is null, so the body holds a null install country when no value was
        // stored.
        String installCountryName = nxPreference.getDataInNxPreference(context, KEY_INSTALL_COUNTRYNAME, null);

        return installCountryName;
    }

    @Override
    public boolean createLogBody() {

        NxLogcat.i("setLogBody in NxInitializeLog");

        Context context = NxContextManager.getInstance().getContext();
        Map<String, Object> logBody = new HashMap<>();
        logBody.put(KEY_MODULE_VERSION, "2.4.3.0");
        logBody.put("app_name", NxSystemInfo.getApplicationName(context));
        logBody.put("app_version", NxSystemInfo.getAppVersionName(context));
        logBody.put("os_name", "Android " + Build.VERSION.RELEASE);
        // Each status flag is written as 1 when its feature reports on and as 0 otherwise.
        logBody.put("snapshot_status", ((NxSystemInfo.getInstance().isSystemsnapshotOn()) ? 1 : 0));
        logBody.put("touchevent_status", ((NxDisplayEventInfo.getInstance().isTouchEventOn()) ? 1 : 0));
        logBody.put("devicesensor_status", ((NxSensorInfo.getInstance().isSensorCollectionOn()) ? 1 : 0));
        logBody.put("internalstage_status", ((NxInternalStage.getInstance().isInternalStageOn()) ? 1 : 0));

        // The toy version and log server keys are added only when set, so the body lacks them
        // rather than holding null.
        if (NxLogInfo.getInstance().getToyVersion() != null) {
            logBody.put(KEY_TOY_VERSION, NxLogInfo.getInstance().getToyVersion());
        }
        if (NxLogInfo.getInstance().getLogServer() != null) {
            logBody.put(KEY_LOG_SERVER, NxLogInfo.getInstance().getLogServer());
        }

        logBody.put(KEY_INSTALL_COUNTRYNAME, getInstallCountryName(context));
        // Getting the geo IP text also overwrites the field with its normalized form, so the
        // setter's raw value does not survive this call.
        logBody.put(KEY_GEO_IP_SYNC, getGeoIpSyncInfo());

        super.setLogBody(logBody);
        return true;
    }

    public void setTestConfig(Map testConfig) {
        this.testConfig = testConfig;
    }

    public Map getTestConfig() {
        return testConfig;
    }

    public void setGeoIpSyncInfo(String geoIpSyncInfo) {
        this.geoIpSyncInfo = geoIpSyncInfo;
    }
}
