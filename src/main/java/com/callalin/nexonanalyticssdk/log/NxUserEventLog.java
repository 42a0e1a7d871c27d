/*
 * Touch input event log entry whose body pairs display orientation and resolutions from
 * NxDisplayEventInfo with the caller's event strings and a header naming their columns.
 */
package com.callalin.nexonanalyticssdk.log;

import com.callalin.nexonanalyticssdk.feature.inputevent.NxDisplayEventInfo;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NxUserEventLog extends NxLog {

    private List<String> events;

    public void setEvents(List<String> events) {
        this.events = events;
    }

    public NxUserEventLog() {
        super(true, "NXLog_InputEventSequenceM", 2);
    }

    @Override
    public boolean createLogBody() {

        NxLogcat.i("setLogBody in NxUserEventLog");
        Map<String, Object> logBody = new HashMap<>();

        NxDisplayEventInfo eventInfo = NxDisplayEventInfo.getInstance();
        logBody.put("deviceresolution", eventInfo.getDeviceWindowResolution());
        logBody.put("appresolution", eventInfo.getAdjustWindowResolution());
        logBody.put("deviceorientation", eventInfo.getOrientation());

        String header = "time,x,y,event";
        logBody.put("toucheventheader", header);
        // The list is stored by reference and is null if setEvents was never called; unlike the
        // sensor log, nothing checks for an empty list, so createLogBody always returns true.
        logBody.put("touchevents", events);

        super.setLogBody(logBody);
        return true;
    }
}
