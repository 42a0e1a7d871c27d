/*
 * Holds the device's AppSetId and its scope in a lazily created singleton; setAppSetIdInfo stores
 * both together and the getters read them back.
 */
package com.callalin.core.android;

public class NXPDevice {
    private volatile static NXPDevice instance = null;
    private String appSetId = null;
    /**
     * Stays -1 until setAppSetIdInfo runs.
     */
    private int appSetScope = -1;

    public static NXPDevice getInstance() {
        if (instance == null) {
            synchronized (NXPDevice.class) {
                if (instance == null) {
                    instance = new NXPDevice();
                }
            }
        }
        return instance;
    }

    public String getAppSetId() {
        // An unset or null id reads as an empty string.
        return appSetId != null ? appSetId :"";
    }

    public int getAppSetIdScope() {
        return appSetScope;
    }

    public void setAppSetIdInfo(int scope, String id) {
        appSetScope = scope;
        appSetId = id;
    }
}
