/*
 * Snapshot of device state used in telemetry reports. Model, OS version, advertising id, market,
 * country and language are read once, at construction. Battery state and level, usable storage and
 * free memory are read then and again on each refresh. toJson flattens the current values into one
 * object, and the two getters expose country and market for reports that copy them in directly.
 */
package com.callalin.pub.bar;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceInfo {
    private String model;
    private int btState;
    private float btLevel;
    private long freeSpace;
    private long freeMemory;
    private String countryCode;
    private String language;
    private String marketCode;
    private String adId;
    private String osVersion;

    DeviceInfo(Context context) {
        this.model = AppUtils.getModel();
        this.osVersion = AppUtils.getOsVersion();
        this.adId = AppUtils.getAdId(context);
        this.marketCode = AppUtils.getMarketCode(context);
        this.countryCode = AppUtils.getCountryCode();
        this.language = AppUtils.getLanguage();
        // One battery status intent feeds both the state and the level, so the two values come
        // from the same reading.
        Intent intent = AppUtils.getBatteryStatusIntent(context);
        this.btState = AppUtils.getBatteryState(intent);
        this.btLevel = AppUtils.getBatteryLevel(intent);
        this.freeSpace = PatchFileStore.getUsableSpace2(context);
        this.freeMemory = AppUtils.getFreeMemory(context);
    }

    String getCountryCode() {
        return countryCode;
    }

    /**
     * Updates only the changing figures; the identity fields keep the values read at construction.
     */
    void refresh(Context context) {
        Intent intent = AppUtils.getBatteryStatusIntent(context);
        this.btState = AppUtils.getBatteryState(intent);
        this.btLevel = AppUtils.getBatteryLevel(intent);
        this.freeSpace = PatchFileStore.getUsableSpace2(context);
        this.freeMemory = AppUtils.getFreeMemory(context);
    }

    String getMarketCode() {
        return marketCode;
    }

    JSONObject toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("model",model);
            json.put("bt_state",btState);
            json.put("bt_level",btLevel);
            json.put("free_space",freeSpace);
            json.put("free_mem",freeMemory);
            json.put("country",countryCode);
            json.put("language",language);
            json.put("market",marketCode);
            json.put("adid",adId);
            json.put("os_ver",osVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
