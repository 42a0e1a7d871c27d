/*
 * Device sensor log entry that drains the shared orientation sensor queue held by NxSensorInfo. It
 * puts each event's string form into the body in queue order, next to a header naming the columns.
 */
package com.callalin.nexonanalyticssdk.log;

import com.callalin.nexonanalyticssdk.feature.sensorevent.NxOrientationSensorEventVo;
import com.callalin.nexonanalyticssdk.feature.sensorevent.NxSensorInfo;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class NxSensorLog extends NxLog {
    public NxSensorLog() {
        super(true, "NXLog_DeviceSensor", 2);
    }

    @Override
    public boolean createLogBody() {


        NxLogcat.i("setLogBody in NxSensorLog");
        Queue sensorQueue = NxSensorInfo.getInstance().getOrientationSensorQueue();

        // An empty queue gives no body, so createLog on this entry would return false.
        if (sensorQueue.isEmpty()) {
            NxLogcat.w("Orientation Sensor event is empty!");
            return false;
        }

        NxOrientationSensorEventVo sensorEvent;
        ArrayList<String> eventArray = new ArrayList<>();

        while (!sensorQueue.isEmpty()) {

            // Polling removes each event, so the next createLogBody on any sensor log sees only
            // events queued after this one; a null poll ends the loop early.
            sensorEvent = (NxOrientationSensorEventVo) sensorQueue.poll();

            if (sensorEvent == null) {
                NxLogcat.w("Orientation Sensor Queue is empty!");
                break;
            }
            eventArray.add(sensorEvent.getValueToString());
        }

        Map<String, Object> logBody = new HashMap<>();
        String header = "time,yaw,pitch,roll,appstate";
        logBody.put("orientationeventheader", header);
        logBody.put("orientationeventarray", eventArray);

        super.setLogBody(logBody);
        return true;
    }
}
