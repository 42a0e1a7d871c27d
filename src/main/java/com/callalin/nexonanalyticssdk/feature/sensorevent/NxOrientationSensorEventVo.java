package com.callalin.nexonanalyticssdk.feature.sensorevent;

import com.callalin.nexonanalyticssdk.util.NxStringUtils;

/**
 * One orientation sample: when it was taken, the three angles in radians and whether the app was
 * in the foreground ("f") or background ("b").
 */
public class NxOrientationSensorEventVo {
    private long eventTime;
    private float azimuth;
    private float pitch;
    private float roll;
    /**
     * Written as the last column exactly as set; nothing here checks it is "f" or "b".
     */
    private String appstate;

    public long getEventTime() {
        return eventTime;
    }

    public float getAzimuth() {
        return azimuth;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }

    public String getAppstate() {
        return appstate;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    public void setAppstate(String appstate) {
        this.appstate = appstate;
    }

    /**
     * One row in the column order of NxSensorInfo.VALUE_ORIENTATION_SENSOR_EVENT_HEADER
     * ("time,yaw,pitch,roll,appstate"), yaw being the azimuth; for example
     * "1700000000000,0.1234,-1.5708,0.0000,f".
     */
    public String getValueToString() {
        // A value in %.4f is rounded to four places, e.g. 0.123456 prints as 0.1235. A null
        // appstate prints as "null".
        return NxStringUtils.formatWithUSLocale("%d,%.4f,%.4f,%.4f,%s", eventTime, azimuth, pitch, roll, appstate);
    }
}
