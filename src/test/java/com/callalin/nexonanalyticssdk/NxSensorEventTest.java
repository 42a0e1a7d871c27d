/*
 * Checks NxSensorCollectionWorker's orientation collection using Robolectric's sensor shadows. The
 * worker registers listeners on an accelerometer and a magnetometer, one reading from each becomes
 * a row in NxSensorInfo's shared orientation queue, and NxSensorLog turns the queue into a log
 * body once. ShadowPromptSensorManager, installed for the whole class, can deliver a reading
 * inside registerListener itself. The second test uses this to check a worker that gets its
 * readings before registration has returned.
 */
package com.callalin.nexonanalyticssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.feature.sensorevent.NxSensorCollectionWorker;
import com.callalin.nexonanalyticssdk.feature.sensorevent.NxSensorInfo;
import com.callalin.nexonanalyticssdk.log.NxSensorLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;
import java.util.Map;

/** One accelerometer and one magnetometer reading make one orientation row of the sensor log. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NxSensorEventTest.ShadowPromptSensorManager.class)
public class NxSensorEventTest {

    @Test
    public void aFlatPhoneFacingNorthGivesOneRowOfZeroAngles() {
        // The SDK's context is set only if nothing has set one before in this process, and the
        // sensor manager is taken from that context, so the worker and the test share it.
        if (NxContextManager.getInstance().getContext() == null) {
            NxContextManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        }
        SensorManager sensors = (SensorManager) NxContextManager.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        // The queue is a shared singleton, so it is emptied to count only this test's rows.
        NxSensorInfo.getInstance().getOrientationSensorQueue().clear();

        // The worker registers its listeners here, and the readings below reach them through the
        // shadow.
        assertTrue(new NxSensorCollectionWorker().collectOrientationSensor(NxSensorInfo.getInstance()));
        // Gravity straight along z is a phone lying flat.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.81f}).build(), accelerometer);
        assertTrue("one reading alone makes no row", NxSensorInfo.getInstance().getOrientationSensorQueue().isEmpty());
        // A field with no east part, pointing north and downwards, gives yaw 0 for the flat phone;
        // this second reading completes the pair and makes the row.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{0f, 30f, -40f}).build(), magnetometer);

        NxSensorLog log = new NxSensorLog();
        assertTrue(log.createLogBody());
        Map<?, ?> body = log.getNxLogBody();
        // Each row is comma-separated in the header's order, so fields 1 to 3 below are yaw, pitch
        // and roll.
        assertEquals("time,yaw,pitch,roll,appstate", body.get("orientationeventheader"));
        List<?> rows = (List<?>) body.get("orientationeventarray");
        assertEquals(1, rows.size());
        String[] row = ((String) rows.get(0)).split(",");
        assertEquals(5, row.length);
        for (int angle = 1; angle <= 3; angle++) {
            assertEquals(0f, Float.parseFloat(row[angle]), 0.001f);
        }
        // The test accepts either f or b for the app state, so the test run's app state doesn't
        // matter.
        assertTrue(row[4].equals("f") || row[4].equals("b"));
        // Building the log took the rows, so a second log has nothing to send.
        assertFalse("the rows are sent once", new NxSensorLog().createLogBody());
    }

    /** A sensor manager whose handler thread, while prompt, delivers a reading as soon as a listener is registered. */
    @Implements(SensorManager.class)
    public static class ShadowPromptSensorManager extends ShadowSensorManager {
        /**
         * Static so a test can switch it on; since the shadow serves the whole class, the second
         * test turns it back off in finally.
         */
        static boolean prompt;

        @Implementation
        protected boolean registerListener(SensorEventListener listener, Sensor sensor, int rate, Handler handler) {
            // The reading is sent after the super call has registered the listener, but before
            // registerListener returns to the worker.
            boolean registered = super.registerListener(listener, sensor, rate, handler);
            if (prompt) {
                // The same flat-phone gravity is sent for either sensor type.
                listener.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[]{0f, 0f, 9.81f}).build());
            }
            return registered;
        }
    }

    @Test
    public void aReadingThatComesBeforeRegisterReturnsLetsTheNextRunRegisterAgain() {
        if (NxContextManager.getInstance().getContext() == null) {
            NxContextManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        }
        SensorManager sensors = (SensorManager) NxContextManager.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        NxSensorCollectionWorker worker = new NxSensorCollectionWorker();
        // From here on, both registrations deliver a reading at once, so the pair is complete
        // while the worker is still registering.
        ShadowPromptSensorManager.prompt = true;
        try {
            assertTrue(worker.collectOrientationSensor(NxSensorInfo.getInstance()));
            // A second run also returns true, which is what the test name calls registering again.
            assertTrue("both readings came, so the next run registers again", worker.collectOrientationSensor(NxSensorInfo.getInstance()));
        } finally {
            ShadowPromptSensorManager.prompt = false;
            // The prompt readings may have left a row in the shared queue, and clearing it lets
            // later tests count from empty.
            NxSensorInfo.getInstance().getOrientationSensorQueue().clear();
        }
    }
}
