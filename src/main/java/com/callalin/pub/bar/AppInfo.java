/*
 * Reads the app's version code, version name and display name through AppUtils once, at
 * construction, and serializes them under the keys number, version and name.
 */
package com.callalin.pub.bar;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
    private int versionCode;
    private String versionName;
    private String appName;

    AppInfo(Context context) {
        this.versionCode = AppUtils.getVersionCode(context);
        this.versionName = AppUtils.getVersionName(context);
        this.appName = AppUtils.getAppName(context);
    }

    /**
     * If a put fails, the error is printed and the fields added before it stay in the returned
     * object.
     */
    JSONObject toJson() {
        JSONObject p = new JSONObject();
        try {
            p.put("number", versionCode);
            p.put("version", versionName);
            p.put("name", appName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return p;
    }
}
