package com.callalin.example;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPApplicationManager;

import kr.co.callalin.npaccount.NXPToyApplicationConfig;

/**
 * The example game's settings: the service key from the manifest, and every server type pointing
 * at the stand-in server.
 */
public class ExampleGameConfig extends NXPToyApplicationConfig {
    private final String serverUrl;

    public ExampleGameConfig(@NonNull String serverUrl) {
        // The manager instance goes to the superclass before any field is set, so superclass code
        // reading settings at construction sees no server URL yet.
        super(NXPApplicationManager.getInstance());
        this.serverUrl = serverUrl;
        // the hosts the code fixes outside these settings: the engine's config server, the toy log's telemetry and the network check
        System.setProperty("serverConfig.host", serverUrl);
        // These are process-wide system properties, so the last config built decides them for
        // every reader. "/toylog" is appended as is, so a URL ending in a slash gives a double
        // slash.
        System.setProperty("toylog.plexServerUrl", serverUrl + "/toylog");
        // the Nexon OTP security page (NXPNexonPlayOtpProvider)
        System.setProperty("npaccount.nexonotp.host", serverUrl);
        System.setProperty("npaccount.ping.hosts", serverUrl.replaceFirst("^https?://", "")); // the network check's hosts: the stand-in server
        System.setProperty("npaccount.member.server", serverUrl); // the member site's unregister page (NPNexonCom.unregisterNexonMembership)
    }

    @NonNull
    @Override
    public String getServerURL(@NonNull ServerType serverType) {
        // The server type is ignored: every type gets the one URL.
        return serverUrl;
    }

    /** The example game's analytics (NXLog) service. */
    @Override
    public String getAnalyticsServiceID() {
        return "2100";
    }

    /** The analytics SDK's servers (time sync, configuration, log collector). */
    @Override
    public String getAnalyticsRegionHost() {
        return serverUrl;
    }

    /** NXLog's field filters: the log server gets no carrier name, ... */
    @Override
    public String[] getNxLogFieldFilterTypeExclude() {
        // Each call returns a new array, so a caller editing it changes nothing for later calls.
        return new String[]{"carriername"};
    }

    /** ... a masked account number ... */
    @Override
    public String[] getNxLogFieldFilterTypeMasking() {
        return new String[]{"accountno"};
    }

    /** ... and a hashed mid. */
    @Override
    public String[] getNxLogFieldFilterTypeHashing() {
        return new String[]{"mid"};
    }
}
