/*
 * Holds the process-wide touch capture state: screen resolutions, orientation and density, the
 * switches for which touch actions to record, and an in-memory buffer of formatted touch records.
 * addTouchEvent filters a MotionEvent by action and sampling window, checks that it lies inside
 * the adjusted window size, formats it as a "time,x,y,event" line and appends it under touchLock.
 * getDividedTouchEventList later swaps the buffer for an empty list under the same lock and splits
 * the taken records into chunks of at most TOUCH_EVENT_LIMIT_SIZE. The adjusted window size must
 * be loaded before touches are recorded, because while its width or height is 0 every coordinate
 * fails the range check.
 */
package com.callalin.nexonanalyticssdk.feature.inputevent;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;

import com.callalin.nexonanalyticssdk.core.NxTimeManager;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NxDisplayEventInfo {
    public static final String KEY_INPUT_EVENT_SEQUENCE_TYPE = "NXLog_InputEventSequenceM";
    public static final String KEY_TOUCH_EVENT_HEADER = "toucheventheader";
    public static final String KEY_TOUCH_EVENTS = "touchevents";
    public static final String KEY_DISPLAY_RESOLUTION = "deviceresolution";
    public static final String KEY_DISPLAY_APP_RESOLUTION = "appresolution";
    public static final String KEY_DISPLAY_ORIENTATION = "deviceorientation";
    /**
     * Column order of every record built by makeEventInfoString; the format string there must keep
     * the same order.
     */
    public static final String VALUE_TOUCH_EVENT_HEADER = "time,x,y,event";
    /**
     * Integer orientation codes 0 to 3 equal Surface.ROTATION_0, ROTATION_90, ROTATION_180 and
     * ROTATION_270, which lets convertToOrientationStr compare these codes and raw display
     * rotations against the same Surface constants.
     */
    public static final int VALUE_INTEGER_MOTION_EVENT_ORIENTATION_PORTRAIT = 0;
    public static final int VALUE_INTEGER_MOTION_EVENT_ORIENTATION_LANDSCAPE = 1;
    public static final int VALUE_INTEGER_MOTION_EVENT_ORIENTATION_PORTRAIT_REVERSE = 2;
    public static final int VALUE_INTEGER_MOTION_EVENT_ORIENTATION_LANDSCAPE_REVERSE = 3;
    /**
     * Orientation angles in radians read only by convertToOrientationInteger; they are compared
     * with == against the given float, so a value that differs slightly matches none of them.
     */
    public static final float VALUE_FLOAT_MOTION_EVENT_ORIENTATION_PORTRAIT = 0;
    public static final float VALUE_FLOAT_MOTION_EVENT_ORIENTATION_LANDSCAPE = (float) -(Math.PI / 2);
    public static final float VALUE_FLOAT_MOTION_EVENT_ORIENTATION_PORTRAIT_REVERSE = (float) -Math.PI;
    public static final float VALUE_FLOAT_MOTION_EVENT_ORIENTATION_LANDSCAPE_REVERSE = (float) (Math.PI / 2);
    public static final String STR_TOUCH_MOTION_EVENT_ACTION_DOWN = "DN";
    public static final String STR_TOUCH_MOTION_EVENT_ACTION_UP = "UP";
    public static final String STR_TOUCH_MOTION_EVENT_ACTION_MOVE = "MV";
    public static final String STR_ORIENTATION_PORTRAIT = "PORTRAIT";
    public static final String STR_ORIENTATION_LANDSCAPE = "LANDSCAPE";
    public static final String STR_ORIENTATION_PORTRAIT_REVERSE = "PORTRAIT_REVERSE";
    public static final String STR_ORIENTATION_LANDSCAPE_REVERSE = "LANDSCAPE_REVERSE";
    /**
     * A move event is kept only when getSamplingFlag returns this value, i.e. during even-numbered
     * MOVE_SAMPLING_TIME windows after the finger went down.
     */
    public static final int VALUE_COLLECTION_ON_SAMPLING_FLAG = 0;
    public static final long MOVE_SAMPLING_TIME = 100;
    /**
     * Maximum number of touch records per chunk produced by divideEvents, and so per
     * NxUserEventLog.
     */
    public static final int TOUCH_EVENT_LIMIT_SIZE = 20;
    /**
     * Disable collect touch event as default.
     */
    public static final String META_KEY_TOUCH_EVENT_ON = "com.callalin.platform.AnalyticsTouchEventOn";
    /**
     * touchLock is created together with instance in getInstance, so it stays null until
     * getInstance has run once.
     */
    private static NxDisplayEventInfo instance;
    public static Lock touchLock;
    private NxLayoutConfiguration layoutConfiguration;
    /**
     * Resolution strings stay "0x0" and the matching width and height ints stay 0 until the load
     * methods fill them.
     */
    private String deviceWindowResolution = "0x0";
    private String adjustWindowResolution = "0x0";// Window Size is adjust by the TopActivity's screen resolution.
    private int deviceWindowWidth, deviceWindowHeight;
    private int adjustWindowWidth, adjustWindowHeight;
    private float screenDensity;
    private int currentDisplayOrientation;// Store integer Type Orientation value.
    /**
     * By default only ACTION_DOWN is recorded; touchEventOn starts false, so nothing is recorded
     * or loaded until setTouchEventOn(true).
     */
    private boolean collectMoveEvent = false, collectDownEvent = true, collectUpEvent = false, touchEventOn;
    private String displayOrientation;// Store String Type Orientation value.
    private List<String> touchEvents = new ArrayList<>();// Replaced with an empty list when the collected events are taken for logging.

    private NxDisplayEventInfo() {
    }

    /**
     * Lazily creates the singleton and its lock on the first call; later calls return the same
     * object.
     */
    public static NxDisplayEventInfo getInstance() {
        if (instance == null) {
            instance = new NxDisplayEventInfo();
            touchLock = new ReentrantLock();
        }
        return instance;
    }

    /**
     * Store Touch Event to the Memory Storage
     * If the x value is smaller than 0 or greater than width - 1,
     * or the y value is smaller than 0 or greater than height - 1,
     * the touch event is ignored.
     */

    public void addTouchEvent(MotionEvent event) {
        // When capture is off the event is dropped before any formatting or locking.
        if (!isTouchEventOn()) {
            NxLogcat.w("Touch Event is Off, in addTouchEvent()");
            return;
        }

        String insertTouchEventData;
        // A null action string means this action type is not being collected (or a move fell in a
        // skipped sampling window), so the event is discarded.
        insertTouchEventData = getAvailableEventActionStr(event);
        if (insertTouchEventData == null) return;

        float circleOriginationX = event.getX();
        float circleOriginationY = event.getY();

        // The bounds come from the adjusted window size, not the device size; with an adjusted
        // width of 1080, x = 1079.0 passes while x = 1079.5 is rejected.
        boolean isSuccess = validateTouchRange(circleOriginationX, circleOriginationY, NxDisplayEventInfo.getInstance().getAdjustWindowWidth(), NxDisplayEventInfo.getInstance().getAdjustWindowHeight());
        if (!isSuccess) {
            return;
        }

        // The record timestamp comes from NxTimeManager rather than from the MotionEvent's own
        // event time.
        long currentTime = NxTimeManager.getInstance().getFixedCurrentTime();
        insertTouchEventData = makeEventInfoString(circleOriginationX, circleOriginationY, insertTouchEventData, currentTime);
        addTouchEventInSync(insertTouchEventData);
    }

    /**
     * Appends one formatted record under touchLock; returns false without locking for a null or
     * empty string.
     */
    protected boolean addTouchEventInSync(String insertTouchEventData) {
        if (insertTouchEventData == null || insertTouchEventData.isEmpty()) {
            return false;
        }
        boolean isSuccess = false;
        touchLock.lock();
        try {
            isSuccess = touchEvents.add(insertTouchEventData);
        } finally {
            touchLock.unlock();
        }
        return isSuccess;
    }

    /**
     * Splits records into consecutive chunks of TOUCH_EVENT_LIMIT_SIZE keeping their order; for 45
     * records it returns chunks of 20, 20 and 5, and for null or empty input it returns null.
     */
    protected List<List<String>> divideEvents(List<String> events) {
        if (events == null || events.isEmpty()) {
            return null;
        }

        List<List<String>> dividedTouchEventList = new ArrayList<>();
        List<String> dividedTouchEvent = null;

        int validateCount = 0;
        for (String eventData : events) {
            // Create new ArrayList, when touchEventSequence is 0.
            if (validateCount == 0) {
                dividedTouchEvent = new ArrayList<>();
            }

            dividedTouchEvent.add(eventData);
            validateCount++;

            if (validateCount == TOUCH_EVENT_LIMIT_SIZE) {
                dividedTouchEventList.add(dividedTouchEvent);
                validateCount = 0;
            }
        }

        // Adds the last, partly filled chunk; when the count divides evenly it was already added
        // at the reset, so it is not added twice.
        if (validateCount != 0) {
            dividedTouchEventList.add(dividedTouchEvent);
        }

        // "Remain Events" reports the size of the last chunk, which is 20 when the record count is
        // an exact multiple of the limit.
        NxLogcat.i("Divided Touch Event Limit Size : " + TOUCH_EVENT_LIMIT_SIZE + ", Remain Events : " + dividedTouchEvent.size() + ", Divided Event Set : " + dividedTouchEventList.size());
        return dividedTouchEventList;
    }

    /**
     * Hands the whole buffer to the caller and installs a fresh empty list under touchLock, so
     * concurrent addTouchEventInSync calls go into the new list while the caller owns the old one.
     */
    protected List<String> exchangeEventContainerInSync() {
        // Returns null when nothing is buffered, which getDividedTouchEventList treats as no work.
        if (touchEvents.isEmpty()) {
            return null;
        }

        List<String> events = null;
        touchLock.lock();
        try {
            events = touchEvents;
            touchEvents = new ArrayList<>();
        } finally {
            touchLock.unlock();
        }
        return events;
    }

    public int getAdjustWindowHeight() {
        return adjustWindowHeight;
    }

    public String getAdjustWindowResolution() {
        return adjustWindowResolution;
    }

    public int getAdjustWindowWidth() {
        return adjustWindowWidth;
    }

    /**
     * Maps a MotionEvent action to its record tag when that action's collect switch is on; every
     * other action, and any disabled one, yields null.
     */
    public String getAvailableEventActionStr(MotionEvent event) {
        String eventAction = null;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // A move is tagged only when move collection is on and the event falls in an even
                // sampling window.
                if (isCollectMoveEvent() && getSamplingFlag(event) == VALUE_COLLECTION_ON_SAMPLING_FLAG) eventAction = STR_TOUCH_MOTION_EVENT_ACTION_MOVE;
                break;
            case MotionEvent.ACTION_DOWN:
                if (isCollectDownEvent()) eventAction = STR_TOUCH_MOTION_EVENT_ACTION_DOWN;
                break;
            case MotionEvent.ACTION_UP:
                if (isCollectUpEvent()) eventAction = STR_TOUCH_MOTION_EVENT_ACTION_UP;
                break;
            default:
                break;
        }
        return eventAction;
    }

    public int getCurrentDisplayOrientation() {
        return currentDisplayOrientation;
    }

    public int getDeviceWindowHeight() {
        return deviceWindowHeight;
    }

    public String getDeviceWindowResolution() {
        return deviceWindowResolution;
    }

    public int getDeviceWindowWidth() {
        return deviceWindowWidth;
    }

    /**
     * Takes the buffered records and returns them as chunks, or null when the buffer was empty.
     */
    protected List<List<String>> getDividedTouchEventList() {
        List<String> events = exchangeEventContainerInSync();
        if (events == null || events.isEmpty()) {
            return null;
        }
        return divideEvents(events);
    }

    public NxLayoutConfiguration getLayoutConfiguration() {
        return layoutConfiguration;
    }

    public String getOrientation() {
        return displayOrientation;
    }

    /**
     * Reads the current rotation of the default display through the window service.
     */
    public int getRotation(Context context) {
        return ((android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }

    /**
     * Counts whole MOVE_SAMPLING_TIME windows since the finger went down and returns their parity;
     * 250 ms after down gives 2 % 2 = 0 (kept), 150 ms gives 1 % 2 = 1 (skipped).
     */
    public int getSamplingFlag(MotionEvent event) {
        return (int) ((event.getEventTime() - event.getDownTime()) / MOVE_SAMPLING_TIME) % 2;
    }

    public List<String> getTouchEvents() {
        return touchEvents;
    }

    public boolean isCollectDownEvent() {
        return collectDownEvent;
    }

    public boolean isCollectMoveEvent() {
        return collectMoveEvent;
    }

    public boolean isCollectUpEvent() {
        return collectUpEvent;
    }

    public boolean isTouchEventOn() {
        return touchEventOn;
    }

    /**
     * Store the adjusted window resolution taken from the given [layoutConfiguration].
     * The [windowManager] is only used to log the current window bounds.
     */
    public void loadAdjustWindowResolution(android.view.WindowManager windowManager, NxLayoutConfiguration layoutConfiguration) {
        // On API 30 and above the current window bounds are only logged; the stored values come
        // from layoutConfiguration.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            android.view.WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
            NxLogcat.i("Adjust Window Resolution Top: " + metrics.getBounds().top + ", Bottom : " + metrics.getBounds().bottom + ", Left : " + metrics.getBounds().left + ", Right : " + metrics.getBounds().right);
        }
        if (layoutConfiguration == null) {
            return;
        }

        // The layout's right and bottom edges are used as the adjusted width and height.
        int adjustWidth = layoutConfiguration.getRight();
        int adjustHeight = layoutConfiguration.getBottom();

        // When both are 0 the previous adjusted values are kept; a layout where only one of them
        // is 0 is still stored.
        if (adjustWidth == 0 && adjustHeight == 0) {
            NxLogcat.e("NxLayoutConfiguration, loadAdjustWindowResolution(), not loaded Adjust Window Resolution! width: " + adjustWidth + ", height : " + adjustHeight);
            return;
        }

        adjustWindowWidth = adjustWidth;
        adjustWindowHeight = adjustHeight;

        adjustWindowResolution = adjustWindowWidth + "x" + adjustWindowHeight;
        NxLogcat.i("Adjust Window Resolution width: " + adjustWindowWidth + ", height : " + adjustWindowHeight);
    }

    /**
     * Read the current device resolution.
     */
    public void loadDeviceWindowResolution(android.view.WindowManager windowManager) {
        // On API 30 and above the maximum window bounds are used; older versions read the
        // display's real metrics, and both paths store width and height in pixels.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            android.view.WindowMetrics metrics = windowManager.getMaximumWindowMetrics();
            deviceWindowWidth = metrics.getBounds().right;
            deviceWindowHeight = metrics.getBounds().bottom;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            deviceWindowWidth = metrics.widthPixels;
            deviceWindowHeight = metrics.heightPixels;
        }

        deviceWindowResolution = deviceWindowWidth + "x" + deviceWindowHeight;
        NxLogcat.i("Device Window Resolution width: " + deviceWindowWidth + ", height : " + deviceWindowHeight);
    }

    /**
     * Set the device orientation status.
     */
    public void loadOrientation(Context context) {
        // Stores the raw display rotation as the orientation code and its matching label, without
        // the size check done by validateOrientation.
        currentDisplayOrientation = getRotation(context);
        displayOrientation = convertToOrientationStr(currentDisplayOrientation);
    }

    public void loadScreenDensity(float densityDpi) {
        // Converts a dpi value to a scale factor relative to the 160 dpi baseline; 480 dpi gives
        // 3.0.
        screenDensity = densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * Loads device size from windowManager, adjusted size from the top activity through the
     * no-argument overload, and density from system resources; nothing is loaded while capture is
     * off.
     */
    public void loadScreenResolution(android.view.WindowManager windowManager, NxLayoutConfiguration layoutConfiguration) {
        if (!isTouchEventOn()) {
            NxLogcat.w("Touch Event is Off, in loadDisplayInfo()");
            return;
        }

        loadDeviceWindowResolution(windowManager);
        loadAdjustWindowResolution();
        loadScreenDensity(Resources.getSystem().getDisplayMetrics().densityDpi);
    }

    public String makeEventInfoString(float circleOriginationX, float circleOriginationY, String eventActionDescription, long currentTime) {
        // Builds one comma-separated record in header order; time 5000, x 120.5, y 300.25 and tag
        // DN give "5000,120.50,300.25,DN".
        String infoString = NxStringUtils.formatWithUSLocale("%d,%.2f,%.2f,%s", currentTime, circleOriginationX, circleOriginationY, eventActionDescription);
        NxLogcat.i("Insert touch Event Data : " + infoString);
        return infoString;
    }

    public void setAdjustWindowHeight(int adjustWindowHeight) {
        this.adjustWindowHeight = adjustWindowHeight;
    }

    public void setAdjustWindowResolution(String adjustWindowResolution) {
        this.adjustWindowResolution = adjustWindowResolution;
    }

    public void setAdjustWindowWidth(int adjustWindowWidth) {
        this.adjustWindowWidth = adjustWindowWidth;
    }

    public void setCollectDownEvent(boolean collectDownEvent) {
        this.collectDownEvent = collectDownEvent;
    }

    public void setCollectMoveEvent(boolean collectMoveEvent) {
        this.collectMoveEvent = collectMoveEvent;
    }

    public void setCollectUpEvent(boolean collectUpEvent) {
        this.collectUpEvent = collectUpEvent;
    }

    public void setCurrentDisplayOrientation(int originalOrientation) {
        this.currentDisplayOrientation = originalOrientation;
    }

    public void setDeviceWindowHeight(int deviceWindowHeight) {
        this.deviceWindowHeight = deviceWindowHeight;
    }

    public void setDeviceWindowResolution(String deviceWindowResolution) {
        this.deviceWindowResolution = deviceWindowResolution;
    }

    public void setDeviceWindowWidth(int deviceWindowWidth) {
        this.deviceWindowWidth = deviceWindowWidth;
    }

    public void setLayoutConfiguration(NxLayoutConfiguration layoutConfiguration) {
        this.layoutConfiguration = layoutConfiguration;
    }

    public void setTouchEventOn(boolean touchEventOn) {
        this.touchEventOn = touchEventOn;
    }

    public void setTouchEvents(List<String> touchEvents) {
        this.touchEvents = touchEvents;
    }

    /**
     * Corrects the stored orientation code against the device window shape and refreshes its label
     * to match.
     */
    public void validateOrientation() {
        currentDisplayOrientation = validateOrientationIntegerValue(currentDisplayOrientation);
        displayOrientation = convertToOrientationStr(currentDisplayOrientation);
    }

    /**
     * Forces the code to agree with the device window shape: a portrait code on a 2400x1080 window
     * becomes LANDSCAPE, and a landscape code on a taller window becomes PORTRAIT; reverse codes
     * are not preserved, and square windows or unknown codes are returned unchanged.
     */
    public int validateOrientationIntegerValue(int orientation) {
        switch (orientation) {
            case VALUE_INTEGER_MOTION_EVENT_ORIENTATION_PORTRAIT:
            case VALUE_INTEGER_MOTION_EVENT_ORIENTATION_PORTRAIT_REVERSE:
                if (deviceWindowWidth > deviceWindowHeight) {
                    orientation = VALUE_INTEGER_MOTION_EVENT_ORIENTATION_LANDSCAPE;
                }
                break;
            case VALUE_INTEGER_MOTION_EVENT_ORIENTATION_LANDSCAPE:
            case VALUE_INTEGER_MOTION_EVENT_ORIENTATION_LANDSCAPE_REVERSE:
                if (deviceWindowHeight > deviceWindowWidth) {
                    orientation = VALUE_INTEGER_MOTION_EVENT_ORIENTATION_PORTRAIT;
                }
                break;
        }
        return orientation;
    }

    /**
     * Accepts only coordinates from 0 to size - 1 on both axes; with a size of 0 the upper limit
     * is -1, so every touch is rejected.
     */
    public boolean validateTouchRange(float circleOriginationX, float circleOriginationY, int screenWidth, int screenHeight) {
        if (circleOriginationX < 0 || screenWidth - 1 < circleOriginationX || circleOriginationY < 0 || screenHeight - 1 < circleOriginationY) {
            NxLogcat.i("The touch coordinate value is outside the resolution range.");
            return false;
        }
        return true;
    }

    /**
     * Takes the adjusted size from the top activity's layout via NxActivityManager; unlike the
     * two-argument overload it stores width and height even when both are 0.
     */
    public void loadAdjustWindowResolution() {

        NxLayoutConfiguration layoutConfiguration = NxActivityManager.getInstance().getTopActivityResolution();
        if (layoutConfiguration == null) {
            NxLogcat.e("loadAdjustWindowResolution(),layoutConfiguration is null!");
            return;
        }

        adjustWindowWidth = layoutConfiguration.getRight();
        adjustWindowHeight = layoutConfiguration.getBottom();

        adjustWindowResolution = adjustWindowWidth + "x" + adjustWindowHeight;
    }

    /**
     * Maps a radian angle to an orientation code: 0 to PORTRAIT, PI/2 to LANDSCAPE, -PI to
     * PORTRAIT_REVERSE and -PI/2 to LANDSCAPE_REVERSE; any other value falls back to PORTRAIT.
     */
    public int convertToOrientationInteger(float chameleonOrientationValue) {
        int integerOrientationValue = VALUE_INTEGER_MOTION_EVENT_ORIENTATION_PORTRAIT;
        if (chameleonOrientationValue == VALUE_FLOAT_MOTION_EVENT_ORIENTATION_PORTRAIT) {
            integerOrientationValue = VALUE_INTEGER_MOTION_EVENT_ORIENTATION_PORTRAIT;
        } else if (chameleonOrientationValue == VALUE_FLOAT_MOTION_EVENT_ORIENTATION_LANDSCAPE_REVERSE) {
            integerOrientationValue = VALUE_INTEGER_MOTION_EVENT_ORIENTATION_LANDSCAPE;
        } else if (chameleonOrientationValue == VALUE_FLOAT_MOTION_EVENT_ORIENTATION_PORTRAIT_REVERSE) {
            integerOrientationValue = VALUE_INTEGER_MOTION_EVENT_ORIENTATION_PORTRAIT_REVERSE;
        } else if (chameleonOrientationValue == VALUE_FLOAT_MOTION_EVENT_ORIENTATION_LANDSCAPE) {
            integerOrientationValue = VALUE_INTEGER_MOTION_EVENT_ORIENTATION_LANDSCAPE_REVERSE;
        }
        return integerOrientationValue;
    }

    /**
     * Returns the label for rotation codes 0 to 3, or null for any other value.
     */
    public String convertToOrientationStr(int integerOrientationValue) {
        String stringOrientationValue = null;
        if (integerOrientationValue == Surface.ROTATION_0) {
            stringOrientationValue = STR_ORIENTATION_PORTRAIT;
        } else if (integerOrientationValue == Surface.ROTATION_90) {
            stringOrientationValue = STR_ORIENTATION_LANDSCAPE;
        } else if (integerOrientationValue == Surface.ROTATION_180) {
            stringOrientationValue = STR_ORIENTATION_PORTRAIT_REVERSE;
        } else if (integerOrientationValue == Surface.ROTATION_270) {
            stringOrientationValue = STR_ORIENTATION_LANDSCAPE_REVERSE;
        }
        return stringOrientationValue;
    }
}
