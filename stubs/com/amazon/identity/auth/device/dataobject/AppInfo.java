// Stand-in for Login with Amazon (com.amazon.identity.auth, not served): the app's registration (client id and package).
package com.amazon.identity.auth.device.dataobject;

public class AppInfo {
    private final String clientId;
    private final String packageName;

    public AppInfo(String clientId, String packageName) {
        this.clientId = clientId;
        this.packageName = packageName;
    }

    public String getClientId() {
        return clientId;
    }

    public String getPackageName() {
        return packageName;
    }
}
