package com.callalin.platform.network.ping;

/**
 * JNI bridge to the native ping library (libnxping, loaded by NXPToyPing). init sets the package
 * and the reporting identifier, report pings one host with the sample rate, and getResult returns
 * the JSON report of the last ping.
 */
public final class NXPingBridge {
    /**
     * Private: the class holds only static natives and is never instantiated.
     */
    private NXPingBridge() {
    }

    public static native void init(String packageName, String identifier);

    public static native int report(String host, float sampleRate);

    /**
     * Reads the report of the most recent ping, so call it after report.
     */
    public static native String getResult();
}
