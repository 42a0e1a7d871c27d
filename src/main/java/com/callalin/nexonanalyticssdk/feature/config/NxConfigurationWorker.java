/*
 * Built with the callback that consumes the fetched JSON, then given a protocol, domain and period
 * through its setters before it runs. Each run stamps the shared executeTickTime, asks
 * getConfigURL for the address and passes a 200 body to the callback. Protocol and domain fall
 * back to NxLogSendWorker's static log protocol and host, which are read again on every run.
 */
package com.callalin.nexonanalyticssdk.feature.config;

import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxLogSendWorker;
import com.callalin.nexonanalyticssdk.core.NxTimeManager;
import com.callalin.nexonanalyticssdk.feature.config.callback.NxConfigurationSetupCallback;
import com.callalin.nexonanalyticssdk.network.NxNetwork;
import com.callalin.nexonanalyticssdk.network.NxResponse;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxStringUtils;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.concurrent.TimeUnit;

/**
 * Periodic task that fetches the service's configuration and hands the JSON to the callback. Until
 * a configuration names its own config server, it is fetched from the host logs are sent to.
 * Default period is 24 hours, stored in milliseconds.
 */
public class NxConfigurationWorker implements Runnable {
    public static String configURLFormat = "%s://%s/config";
    public static final String KEY_SERVICE_ID = "serviceid";

    /**
     * Static elapsed-realtime start of the latest run, shared by every instance; 0 until the first
     * run.
     */
    public static long executeTickTime = 0;

    private final NxConfigurationSetupCallback callback;
    private String protocol;
    private String domain;
    /**
     * Read in the unit held by configTimeType, so the two must be set together; for example 12
     * with TimeUnit.HOURS means twelve hours, while 12 set alone stays twelve milliseconds.
     */
    private long configPeriod = NxTimeManager.CONFIG_PERIOD_MS;
    private TimeUnit configTimeType = TimeUnit.MILLISECONDS;

    public NxConfigurationWorker(NxConfigurationSetupCallback callback) {
        this.callback = callback;
    }

    public String getConfigURL() {
        String configProtocol = NxUtils.isNullOrEmpty(protocol) ? NxLogSendWorker.logProtocol : protocol;
        String configDomain = NxUtils.isNullOrEmpty(domain) ? NxLogSendWorker.logSendHostUri : domain;
        return NxStringUtils.formatWithUSLocale(configURLFormat, configProtocol, configDomain);
    }

    @Override
    public void run() {
        // Stamped before the request, so a run that fails still counts as the latest run.
        executeTickTime = SystemClock.elapsedRealtime();
        try {
            NxResponse response = NxNetwork.getInstance().getInfo(getConfigURL(), null, null,
                    KEY_SERVICE_ID, NxLogInfo.getInstance().getServiceId());

            // Only status 200 counts. For any other code, or no response at all, the code is
            // logged (null when there was no response) and the callback is not called.
            if (response == null || response.getStatusCode() != 200) {
                NxLogcat.e("Configuration failed, response : " + (response == null ? null : response.getStatusCode()));
                return;
            }

            callback.setupConfigurationInfo(response.getBody());
        } catch (Exception e) {
            NxLogcat.e("NxConfigurationWorker(), Error : " + e.getMessage());
        }
    }

    public long getConfigPeriod() {
        return configPeriod;
    }

    public TimeUnit getConfigTimeType() {
        return configTimeType;
    }

    public void setConfigPeriod(long configPeriod) {
        this.configPeriod = configPeriod;
    }

    public void setConfigTimeType(TimeUnit configTimeType) {
        this.configTimeType = configTimeType;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
