package com.callalin.nexonanalyticssdk.feature.config;

import com.callalin.nexonanalyticssdk.core.NxLogSendWorker;
import com.callalin.nexonanalyticssdk.feature.config.callback.NxCountryNameCallback;
import com.callalin.nexonanalyticssdk.network.NxNetwork;
import com.callalin.nexonanalyticssdk.network.NxResponse;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxStringUtils;

import java.util.concurrent.Callable;

/**
 * One-shot task that asks the geo-IP server for the client's country; the JSON answer goes to the
 * callback and is also the task's result (null when the request failed).
 */
public class NxCountryNameWorker implements Callable<String> {
    public static String countryNameURLFormat = "%s://%s/geoip";
    public static final String KEY_IP_ADDRESS = "ipaddress";

    private final NxCountryNameCallback callback;
    private String ipAddress;

    public NxCountryNameWorker(NxCountryNameCallback callback) {
        this.callback = callback;
    }

    /**
     * The country is asked from the host logs are sent to.
     */
    public static String getDomain() {
        // Built at every call from the current log send settings.
        return NxStringUtils.formatWithUSLocale(countryNameURLFormat, NxLogSendWorker.logProtocol, NxLogSendWorker.logSendHostUri);
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * A known client address goes along as the "ipaddress" header; without one the server looks
     * up the address the request came from.
     */
    @Override
    public String call() {
        // Only a null address leaves out the header; an empty string is still sent.
        NxResponse response = ipAddress == null
                ? NxNetwork.getInstance().getInfo(getDomain(), null, null)
                : NxNetwork.getInstance().getInfo(getDomain(), null, null, KEY_IP_ADDRESS, ipAddress);

        // On failure the callback is not called and the task returns null.
        if (response == null || response.getStatusCode() != 200) {
            NxLogcat.e("CountryName failed, response : " + (response == null ? null : response.getStatusCode()));
            return null;
        }

        // The callback gets the body before call() returns it.
        callback.setupCountryNameInfo(response.getBody());
        return response.getBody();
    }
}
