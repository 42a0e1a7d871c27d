/*
 * Buffers log entries and posts them as JSON to a telemetry endpoint through a private Volley
 * queue. addLog drops low-level entries when the buffer is full. Otherwise, on a single-thread
 * executor, it masks the feature map, adds metadata and wraps the JSON in a POST request. That
 * request is either pushed to the buffer front and sent at once, or appended for later. A
 * fixed-delay task on the same executor sends unsent entries every minute, and a successful
 * response removes the entry, so building, flushing and removal happen in sequence on that one
 * thread.
 */
package com.callalin.core.toylog.logger;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.request.NXToyByteArrayRequest;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.constant.NXToyLogLevel;
import com.callalin.core.toylog.model.NXToyLog;
import com.callalin.core.toylog.model.NXToyLogRequest;
import com.callalin.core.toylog.model.NXToyStackTraceInfo;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NXToyPlexLogger extends NXToyLogger {

    /**
     * Once the buffer holds more than 1000 entries, addLog drops levels below INFO; higher levels
     * are still accepted.
     */
    private final int MAXIMUM_LOG_BUFFER_SIZE = 1000;
    /**
     * The one thread that builds, flushes and removes buffer entries; buffer changes should stay
     * on it.
     */
    private final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    private final LinkedList<NXToyLogRequest> logBuffer = new LinkedList<>();
    /**
     * Millisecond clock times 10000 plus a random 0 to 9998, e.g. a clock of 5 gives 50000 plus r;
     * tags every entry from this logger instance.
     */
    private final String instanceID = String.valueOf((System.currentTimeMillis() * 10000) + new Random(System.currentTimeMillis()).nextInt(9999));
    /**
     * Own queue with no response cache, started in the constructor.
     */
    private final RequestQueue requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));

    /**
     * Used both as the initial delay and as the gap between flush passes.
     */
    private final int SCHEDULED_LOGGING_SECOND = 60;
    /**
     * Each POST waits up to 10 s and is tried once with no retry, so a failed entry waits for the
     * next flush pass.
     */
    private final int TIME_OUT_MILLISECOND = 10000;
    private final int RETRY_COUNT = 0;
    private final float backoffMultiplier = 0;
    /**
     * The check runs before the increment, so one pass can send up to 201 entries.
     */
    private final int MAXIMUM_SEND_LOG_COUNT = 200;

    private final String PLEX_SERVER_URL = "https://telemetry.sample.example";

    /**
     * While false, the flush pass stops at the first unsent entry below INFO.
     */
    private boolean sendToServer = false;

    /**
     * Recursively copies a value for logging, hiding secret map keys and masking emails;
     * collections come back as new lists and maps, never the input.
     */
    private Object maskPersonalDataInObject(Object obj) {
        // Null, numbers, characters and booleans are returned unchanged.
        if (obj == null ||
                obj.getClass().isPrimitive() ||
                obj instanceof Byte ||
                obj instanceof Short ||
                obj instanceof Integer ||
                obj instanceof Long ||
                obj instanceof Float ||
                obj instanceof Double ||
                obj instanceof Character ||
                obj instanceof Boolean ||
                obj instanceof Void) {
            return obj;
        }

        if (obj instanceof String) {
            String str = (String) obj;
            if (NXStringUtil.containsEmail(str)) {
                return NXStringUtil.getMaskedEmail(str);
            }
            return str;
        }

        if (obj instanceof NXClassInfo) {
            NXClassInfo classInfo = (NXClassInfo) obj;
            Map<String, Object> map = classInfo.toMap();
            // Turned into a map copy and masked like any other map, so its secret keys are hidden
            // too.
            return maskPersonalDataInObject(new LinkedHashMap<>(map));
        }

        if (obj instanceof Bundle) {
            Bundle bundle = (Bundle) obj;
            Map<String, Object> map = new LinkedHashMap<>();
            Set<String> keySet = bundle.keySet();
            for (String key : keySet) {
                Object value = bundle.get(key);
                // Bundle nulls become the string "null" before the map is masked.
                if (value == null) {
                    map.put(key, "null");
                    continue;
                }
                map.put(key, value);
            }
            return maskPersonalDataInObject(map);
        }

        if (obj instanceof List<?>) {
            List<?> list = (List<?>) obj;
            List<Object> maskedList = new ArrayList<>();
            for (Object value : list) {
                maskedList.add(maskPersonalDataInObject(value));
            }
            return maskedList;
        }

        if (obj instanceof Map<?, ?>) {
            // Values under these keys become "hidden"; the match ignores case, so "PASSWORD" or
            // "phonenumber" also hit, while non-string keys are never checked.
            String[] secretKeys = new String[] {"pw", "password", "pass_word", "passwd", "token", "thirdPartyToken", "accessToken", "key_accessToken", "nptoken", "access_Token", "PhoneNumber", "Phone_Number"};
            Map<?, ?> map = (Map<?, ?>) obj;
            Map<Object, Object> maskedMap = new LinkedHashMap<>();
            for (Object key : map.keySet()) {
                if (key instanceof String) {
                    boolean secret = false;
                    for (String secretKey : secretKeys) {
                        if (((String) key).equalsIgnoreCase(secretKey)) {
                            maskedMap.put(key, "hidden");
                            secret = true;
                            break;
                        }
                    }
                    if (secret) {
                        continue;
                    }
                }
                Object value = map.get(key);
                Object valueMapped = maskPersonalDataInObject(value);
                // A null value is stored as the string "null" so the key still shows up in the
                // JSON.
                if (valueMapped == null) {
                    maskedMap.put(key, "null");
                    continue;
                }
                maskedMap.put(key, valueMapped);
            }
            return maskedMap;
        }

        // Any other type, such as arrays or custom objects, is logged as its toString text.
        return obj.toString();
    }

    /**
     * Marks the entry sent before queuing it, so flush passes skip it while it is in flight; the
     * error listener clears the flag again.
     */
    private void sendLogToServer(NXToyLogRequest toyLogRequest) {
        if (toyLogRequest == null) {
            return;
        }
        // Entries whose request has not been built yet are left alone.
        if (toyLogRequest.getVolleyByteArrayRequest() == null) {
            return;
        }
        toyLogRequest.setSentLog(true);
        requestQueue.add(toyLogRequest.getVolleyByteArrayRequest());
    }


    public NXToyPlexLogger() {
        super();
        // Flush pass: walks from the buffer front, where addLog places entries above DEBUG.
        this.scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                for (NXToyLogRequest toyLogRequest : logBuffer) {
                    if (count > MAXIMUM_SEND_LOG_COUNT) {
                        break;
                    }
                    if (toyLogRequest.isSentLog()) {
                        continue;
                    }
                    // Entries at INFO or above are resent regardless of sendToServer.
                    if (toyLogRequest.getToyLog().getLogLevel().getValue() >= NXToyLogLevel.INFO.getValue()) {
                        ++count;
                        sendLogToServer(toyLogRequest);
                        continue;
                    }
                    // Breaks rather than skips, so entries after this one are not reached in this
                    // pass.
                    if (!sendToServer) {
                        break;
                    }
                    ++count;
                    sendLogToServer(toyLogRequest);
                }
            }
        }, SCHEDULED_LOGGING_SECOND, SCHEDULED_LOGGING_SECOND, TimeUnit.SECONDS);
        // The queue dispatches nothing until started.
        this.requestQueue.start();
    }

    /**
     * Lets the flush pass also send entries below INFO.
     */
    public void setSendToServer(boolean sendToServer) {
        this.sendToServer = sendToServer;
    }

    /**
     * Expects non-null logLevel, featureMap and stackTraceInfo; featureMap must be a Map, because
     * its masked copy is cast and copied.
     */
    @Override
    public void addLog(final NXToyLogLevel logLevel, final String integrationTestCode, final String message, final Map featureMap, final NXToyStackTraceInfo stackTraceInfo) {
        // Levels below DEBUG are never logged here.
        if (logLevel.getValue() < NXToyLogLevel.DEBUG.getValue()) {
            return;
        }
        // The size is read on the caller thread, before the entry is built on the executor.
        if (logLevel.getValue() < NXToyLogLevel.INFO.getValue() &&
                logBuffer.size() > MAXIMUM_LOG_BUFFER_SIZE) {
            return;
        }
        // Building and buffering run on the executor thread, in sequence with the flush pass.
        scheduledExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // The fixed keys below are put after the feature copy, so they overwrite any
                // feature keys with the same names.
                LinkedHashMap<String, Object> map = new LinkedHashMap<>((Map) maskPersonalDataInObject(featureMap));
                map.put("message", NXStringUtil.isNotNull(message) ? message : "");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
                // Timestamp in UTC with milliseconds, independent of the device time zone.
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                map.put("createDate", format.format(Calendar.getInstance().getTime()));
                map.put("logLevel", logLevel.toString());
                // A level with no case here gets no log_type key.
                switch (logLevel) {
                    case VERBOSE:
                    case DEVELOP:
                        map.put("log_type", "toy.sdk.aos-verbose");
                        break;
                    case INFO:
                    case DEBUG:
                        map.put("log_type", "toy.sdk.aos-debug");
                        break;
                    case ERROR:
                        map.put("log_type", "toy.sdk.aos-error");
                        break;
                }
                map.put("className", stackTraceInfo.getClassName());
                map.put("methodName", stackTraceInfo.getMethodName());
                map.put("lineNumber", stackTraceInfo.getLineNumber());
                map.put("instanceID", instanceID);

                NXToyCommonPreferenceController controller = NXToyCommonPreferenceController.getInstance();
                SharedPreferences preference = controller.getPreference();
                // When preferences are not loaded, both UUID fields are empty strings.
                map.put("uuid", preference == null ? "" : controller.getUUID());
                map.put("uuid2", preference == null ? "" : controller.getUUID2());

                if (NXStringUtil.isNotNull(integrationTestCode)) {
                    map.put("integrationTestCode", integrationTestCode);
                }
                NXToySession memberSessionInfo = NXToySessionManager.getInstance().getSession();
                // serviceID is sent only with a session; npsn falls back to "0" without a session
                // or when the user id is empty.
                map.put("serviceID", memberSessionInfo != null ? NXPApplicationConfigManager.getInstance().getServiceId() : "");
                map.put("npsn", memberSessionInfo != null && !NXStringUtil.isNullOrEmpty(memberSessionInfo.getUserId()) ? memberSessionInfo.getUserId() : "0");
                final String log = NXJsonUtil.toJsonString(map);

                final NXToyLog toyLog = new NXToyLog(logLevel, log);

                final NXToyLogRequest toyLogRequest = new NXToyLogRequest();

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Clearing the flag makes the next flush pass send this entry again.
                        toyLogRequest.setSentLog(false);
                    }
                };

                Response.Listener<byte[]> responseListener = new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        // Removal goes back onto the executor so that only its thread changes the
                        // buffer.
                        scheduledExecutorService.submit(new Runnable() {
                            @Override
                            public void run() {
                                logBuffer.remove(toyLogRequest);
                            }
                        });
                    }
                };

                // The system property toylog.plexServerUrl overrides the built-in endpoint.
                NXToyByteArrayRequest request = new NXToyByteArrayRequest(com.android.volley.Request.Method.POST, System.getProperty("toylog.plexServerUrl", PLEX_SERVER_URL), responseListener, errorListener) {
                    @Override
                    public byte[] getBody() {
                        // Encoded with the platform default charset, which is UTF-8 on Android.
                        return log.getBytes();
                    }

                    @Override
                    public Priority getPriority() {
                        if (logLevel.getValue() > NXToyLogLevel.DEBUG.getValue()) {
                            return Priority.IMMEDIATE;
                        } else {
                            return Priority.NORMAL;
                        }
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json";
                    }
                };
                request.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT_MILLISECOND, RETRY_COUNT, backoffMultiplier));
                request.setShouldCache(false);
                toyLogRequest.setVolleyByteArrayRequest(request);

                toyLogRequest.setToyLog(toyLog);
                // Levels above DEBUG jump to the buffer front and are sent at once; the rest wait
                // for a flush pass.
                if (logLevel.getValue() > NXToyLogLevel.DEBUG.getValue()) {
                    logBuffer.offerFirst(toyLogRequest);
                    sendLogToServer(toyLogRequest);
                } else {
                    logBuffer.add(toyLogRequest);
                }
            }
        });
    }

}
