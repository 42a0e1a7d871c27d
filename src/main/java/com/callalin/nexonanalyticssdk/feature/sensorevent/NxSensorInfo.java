/*
 * Singleton that records which sensors the device has, a collection on/off switch, and the queue
 * of collected orientation events. initialize loads the device sensor list. It then switches
 * collection off unless both an accelerometer and a magnetic field sensor exist. It never switches
 * collection on; that is left to setSensorCollectionOn. The constants name a manifest meta-data
 * key and the keys, header and values used in the sensor log.
 */
package com.callalin.nexonanalyticssdk.feature.sensorevent;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NxSensorInfo
{
    private static NxSensorInfo instance;

    /**
     * Starts false as the boolean default.
     */
    private boolean sensorCollectionOn;
    private List<Sensor> existSensorList;
    /**
     * Created once in the constructor and handed out by reference to producers.
     */
    private ConcurrentLinkedQueue<NxOrientationSensorEventVo> orientationSensorQueue;

    // meta-data key
    public static final String META_KEY_SENSOR_EVENT_ON = "com.callalin.platform.AnalyticsDeviceSensorOn";

    // NXLog key
    public static final String KEY_ORIENTATION_SENSOR_EVENT_HEADER = "orientationeventheader";
    public static final String KEY_ORIENTATION_SENSOR_EVENT_ARRAY = "orientationeventarray";
    /**
     * Column order of the sensor log. The yaw column carries the azimuth values set by the
     * collection worker.
     */
    public static final String VALUE_ORIENTATION_SENSOR_EVENT_HEADER = "time,yaw,pitch,roll,appstate";
    public static final String VALUE_ORIENTATION_SENSOR_APPSTATE_FOREGROUND = "f";
    public static final String VALUE_ORIENTATION_SENSOR_APPSTATE_BACKGROUND = "b";

    public static final String KEY_DEVICE_SENSOR_TYPE = "NXLog_DeviceSensor";

    private NxSensorInfo()
    {
        this.orientationSensorQueue = new ConcurrentLinkedQueue<>();
    }

    public static NxSensorInfo getInstance()
    {
        if (null == instance)
            instance = new NxSensorInfo();

        return instance;
    }

    /**
     * Checks whether a sensor of the given type exists in the loaded sensor list.
     */
    public boolean checkIfExistSensor(int sensorType)
    {
        // Until loadSensorListInDevice succeeds the list is null, so every type reports as absent.
        if (this.existSensorList == null || this.existSensorList.isEmpty())
        {
            NxLogcat.w("Exist Sensor List is null or empty!");
            return false;
        }

        // Linear scan that returns on the first sensor of a matching type.
        for (Sensor sensor : this.existSensorList)
        {
            if (sensor.getType() == sensorType)
            {
                NxLogcat.i("Sensor of that type does exist. Sensor type : " + sensor.getName());
                return true;
            }
        }

        NxLogcat.i("Sensor of that type does not exist. Sensor type : " + sensorType);
        return false;
    }

    public ConcurrentLinkedQueue<NxOrientationSensorEventVo> getOrientationSensorQueue() {
        return orientationSensorQueue;
    }

    public void initialize(Context context)
    {
        this.loadSensorListInDevice(context);

        // If either sensor is missing, collection is forced off. If both exist, the current
        // setting is left unchanged.
        if (!(checkIfExistSensor(Sensor.TYPE_ACCELEROMETER) && checkIfExistSensor(Sensor.TYPE_MAGNETIC_FIELD)))
        {
            this.setSensorCollectionOn(false);
        }
    }

    public boolean isSensorCollectionOn() {
        return sensorCollectionOn;
    }

    /**
     * Fetches every sensor via TYPE_ALL. On an exception it logs, returns false and leaves the
     * previous list in place, which is null on the first call.
     */
    public boolean loadSensorListInDevice(Context context)
    {
        try
        {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            this.existSensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);

            return true;
        }
        catch (Exception e)
        {
            NxLogcat.e("loadSensorListInDevice()," + e.getMessage());
        }

        return false;
    }

    public void setSensorCollectionOn(boolean sensorCollectionOn) {
        this.sensorCollectionOn = sensorCollectionOn;
    }

}
