/*
 * Takes one orientation reading per round. The accelerometer and the magnetometer are each
 * registered for a single sample. Once both samples have arrived, the pair is turned into azimuth,
 * pitch and roll and offered to the queue held by NxSensorInfo. run() starts a round against the
 * NxSensorInfo singleton. Sensor callbacks arrive on the NxMsgHandlerThread handler, and they
 * share the reading arrays and flags with the registering code. The period and time unit are only
 * stored here and handed out through getters.
 */
package com.callalin.nexonanalyticssdk.feature.sensorevent;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.core.NxStateManager;
import com.callalin.nexonanalyticssdk.core.NxTimeManager;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.concurrent.TimeUnit;

public class NxSensorCollectionWorker implements Runnable
{
    /**
     * Defaults to 300000 ms, which is five minutes. The value is not read inside this class.
     */
    private long sensorCollectionPeriod;
    private TimeUnit sensorCollectionTimeType;

    /**
     * Each reading array holds the first three values copied from a SensorEvent. rotationMatrix
     * holds nine floats, a 3x3 matrix for getRotationMatrix, and orientationAngles receives
     * azimuth, pitch and roll in radians from getOrientation.
     */
    private final float[] accelerometerReading;
    private final float[] magnetometerReading;
    private final float[] rotationMatrix;
    private final float[] orientationAngles;
    /**
     * A CollectionFlag is true once that sensor's sample is stored for the current round, and both
     * are cleared after the orientation is computed. A RegisterFlag is true from just before
     * registration until that sensor's first callback unregisters it.
     */
    private boolean accelerCollectionFlag;
    private boolean magneticCollectionFlag;
    private boolean accelerRegisterFlag;
    private boolean magneticRegisterFlag;

    public NxSensorCollectionWorker()
    {
        this.accelerometerReading = new float[3];
        this.magnetometerReading = new float[3];
        this.rotationMatrix = new float[9];
        this.orientationAngles = new float[3];
        this.accelerCollectionFlag = false;
        this.magneticCollectionFlag = false;
        this.accelerRegisterFlag = false;
        this.magneticRegisterFlag = false;
        this.sensorCollectionPeriod = 300000L;
        this.sensorCollectionTimeType = TimeUnit.MILLISECONDS;
    }


    /**
     * Returns false only when both listeners are still waiting for a sample. Otherwise it
     * registers each sensor that is not pending and returns true, whatever registerListener
     * reports.
     */
    public boolean collectOrientationSensor(final NxSensorInfo sensorInfo)
    {
        if (this.accelerRegisterFlag && this.magneticRegisterFlag)
        {
            NxLogcat.w("Acceleration sensor and Magnetic sensor are already registered!");
            return false;
        }

        final SensorManager sensorManager = (SensorManager) NxContextManager.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
        final Sensor accelerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        final Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // One listener object serves both sensors. It unregisters itself per sensor after that
        // sensor's first event, so each registration yields a single sample.
        SensorEventListener sensorEventListener = new SensorEventListener()
        {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent)
            {
                NxLogcat.i("Sensor callback, onSensorChanged!" + ", Thread : " + Thread.currentThread().getName()
                        + ", sensorEvent : " + sensorEvent.sensor.getName() + ", timestamp : " + sensorEvent.timestamp + ", accuracy : " + sensorEvent.accuracy
                        + ", sensor Type : " + (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER ? "Accelerator" : "Magnetic_field"));

                if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
                {
                    System.arraycopy(sensorEvent.values, 0, accelerometerReading, 0, accelerometerReading.length);

                    NxLogcat.i("UnRegister Accelerator Sensor Listener!");
                    accelerCollectionFlag = true;
                    sensorManager.unregisterListener(this, accelerSensor);
                    accelerRegisterFlag = false;
                }
                else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
                {
                    System.arraycopy(sensorEvent.values, 0, magnetometerReading, 0, magnetometerReading.length);

                    NxLogcat.i("UnRegister Magnetic Sensor Listener!");
                    magneticCollectionFlag = true;
                    sensorManager.unregisterListener(this, magneticSensor);
                    magneticRegisterFlag = false;
                }

                // Runs only on the callback that completes the pair. For example, accelerometer
                // then magnetometer means the second callback computes the angles.
                if (accelerCollectionFlag && magneticCollectionFlag)
                {
                    // Builds the rotation matrix from the gravity and geomagnetic vectors without
                    // an inclination matrix. getOrientation then fills azimuth, pitch and roll.
                    SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerReading, magnetometerReading);
                    SensorManager.getOrientation(rotationMatrix, orientationAngles);

                    // Both flags are cleared here, so the next orientation needs a fresh sample
                    // from each sensor.
                    accelerCollectionFlag = false;
                    magneticCollectionFlag = false;

                    float[] scanned_values = orientationAngles.clone();

                    NxOrientationSensorEventVo orientationSensorEventVo = new NxOrientationSensorEventVo();

                    orientationSensorEventVo.setEventTime(NxTimeManager.getInstance().getFixedCurrentTime());
                    orientationSensorEventVo.setAzimuth(scanned_values[0]);
                    orientationSensorEventVo.setPitch(scanned_values[1]);
                    orientationSensorEventVo.setRoll(scanned_values[2]);
                    // Records "f" when an activity is visible and "b" otherwise.
                    orientationSensorEventVo.setAppstate(NxStateManager.getInstance().isActivityVisible() ? NxSensorInfo.VALUE_ORIENTATION_SENSOR_APPSTATE_FOREGROUND : NxSensorInfo.VALUE_ORIENTATION_SENSOR_APPSTATE_BACKGROUND);

                    // Concurrent queue, so it can be offered to from the handler thread while
                    // being read elsewhere.
                    sensorInfo.getOrientationSensorQueue().offer(orientationSensorEventVo);

                    NxLogcat.i("Collecting sensor event..." + orientationSensorEventVo.getValueToString());
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i)
            {
            }
        };

        // Passing this handler makes onSensorChanged run on that handler's thread, not the
        // caller's.
        Handler nxMsgHandler = NxMsgHandlerThread.getInstance().getNxMsgHandler();

        if (!this.accelerRegisterFlag)
        {
            // The flag is set before registering, so a reading delivered on the handler thread
            // before registerListener returns still clears it. It stays set even when
            // registerListener returns false, so a failed registration blocks re-registration of
            // this sensor.
            this.accelerRegisterFlag = true;
            boolean registerResult = sensorManager.registerListener(sensorEventListener, accelerSensor, SensorManager.SENSOR_DELAY_FASTEST, nxMsgHandler);

            NxLogcat.i("Register Acceler Sensor Listener! On : " + registerResult + ", Thread : " + Thread.currentThread().getName());
        }

        // Same rule as for the accelerometer: the flag is set before registering and is cleared
        // only by the first magnetic callback.
        if (!this.magneticRegisterFlag)
        {
            this.magneticRegisterFlag = true;
            boolean registerResult = sensorManager.registerListener(sensorEventListener, magneticSensor, SensorManager.SENSOR_DELAY_FASTEST, nxMsgHandler);

            NxLogcat.i("Register Magnetic Sensor Listener! On : " + registerResult + ", Thread : " + Thread.currentThread().getName());
        }

        return true;
    }

    public long getSensorCollectionPeriod() {
        return sensorCollectionPeriod;
    }

    public TimeUnit getSensorCollectionTimeType() {
        return sensorCollectionTimeType;
    }

    @Override
    public void run()
    {
        NxLogcat.i("Sensor event Collection Worker is Running and collecting!");
        collectOrientationSensor(NxSensorInfo.getInstance());
    }

    public void setSensorCollectionPeriod(long sensorCollectionPeriod) {
        this.sensorCollectionPeriod = sensorCollectionPeriod;
    }

    public void setSensorCollectionTimeType(TimeUnit sensorCollectionTimeType) {
        this.sensorCollectionTimeType = sensorCollectionTimeType;
    }
}
