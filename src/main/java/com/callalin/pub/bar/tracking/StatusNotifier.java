/*
 * Reports download and push events to an account module reached only through reflection, so apps
 * without that module send nothing and get no error. Each public track method builds a key/value
 * map stamped with a UTC time string. All but trackDownloadComplete turn the map into JSON and
 * pass an event name plus that JSON through sendNxLog to the module's sendNXLog.
 * trackDownloadComplete instead hands the map itself to trackingEvent. The one instance comes from
 * getInstance, and every call shares the static date formatter.
 */
package com.callalin.pub.bar.tracking;

import android.text.TextUtils;

import com.callalin.pub.bar.Logger;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONObject;

public class StatusNotifier
{
    /**
     * The pattern quotes T and Z as literal text, so the output reads as UTC only because
     * formatTimestamp sets the UTC zone before each format.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());

    private final String npAccountClassName = "kr.co.callalin.npaccount.NPAccount";
    private final String getInstanceMethodName = "getInstance";
    private final String sendNxLogMethodName = "sendNXLog";

    private final String trackingEventMethodName = "trackingEvent";

    private final String pushLogEventName = "TOY_PushLog";
    private final String downloadStartEventName = "TOY_DownloadStart";
    private final String downloadFailedEventName = "TOY_DownloadFailed";
    private final String downloadCompleteEventName = "TOY_DownloadComplete";

    private StatusNotifier() { }

    private double roundToTwoDecimals(double d)
    {
        try
        {
            // Locale.US forces a '.' decimal separator so parseDouble can read the string back;
            // for example 3.14159 becomes "3.14" and then 3.14, and any exception yields 0.
            return Double.parseDouble(String.format(Locale.US, "%.2f", d));
        }
        catch(Exception ex)
        {
            return 0;
        }
    }

    public static StatusNotifier getInstance()
    {
        return Holder.instance;
    }

    /**
     * Holder's field is set when Holder is first touched, which is the first getInstance call, and
     * class initialization runs only once, giving one lazily created instance.
     */
    private static class Holder
    {
        private static final StatusNotifier instance = new StatusNotifier();
    }

    private String formatTimestamp(long timestamp)
    {
        String formatted = null;
        try
        {
            // The zone is set again on every call because the formatter is shared by all calls.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            formatted = dateFormat.format(timestamp);
        }
        catch(IllegalArgumentException ex)
        {
            Logger.error("Error");
        }

        // Null when formatting threw; the callers put that null into their maps unchanged.
        return formatted;
    }

    private Object getNpAccountInstance()
    {
        // 넥슨 계정 모듈 사용하는 App에서만 사용
        return ReflectionUtils.invokeStaticMethod(this.npAccountClassName, this.getInstanceMethodName, null,null);
    }

    private void sendNxLog(String sType, String sData)
    {
        // A null or empty type or data is dropped before any reflection happens.
        if(TextUtils.isEmpty(sType) || TextUtils.isEmpty(sData))
        {
            return;
        }

        Logger.debug(String.format("NXLog Type = %s\nData = %s", sType, sData));
        ReflectionUtils.invokeMethodIfTargetNotNull(getNpAccountInstance(), this.npAccountClassName, this.sendNxLogMethodName, new Class[] {String.class, String.class}, sType, sData);
    }

    public void trackDownloadComplete(int nHttpCode, double networkSpeed)
    {
        Map<String, Object> eventKeysMap = new HashMap<>();
        String downloadFinishTime = formatTimestamp(System.currentTimeMillis());
        eventKeysMap.put("downloadfinishtime", downloadFinishTime);
        eventKeysMap.put("errorcode", nHttpCode);
        eventKeysMap.put("downloadspeed", roundToTwoDecimals(networkSpeed));

        JSONObject params = new JSONObject(eventKeysMap);
        Logger.debug(String.format("EventKeys eventTitle = %s\nparameters = %s", "DownloadComplete",  params.toString()));
        // Unlike the other track methods, this one calls trackingEvent with a fixed title and the
        // map itself; the JSONObject above is built only for the debug log.
        ReflectionUtils.invokeMethodIfTargetNotNull(getNpAccountInstance(), this.npAccountClassName, this.trackingEventMethodName, new Class[] {String.class, Map.class}, "DownloadComplete", eventKeysMap);
    }

    public void trackDownloadStart(long downloadSize, int downloadFileCount, long deviceFreeSpace, Set<String> downloadGroupHashSet)
    {
        Map<String, Object> eventKeysMap = new HashMap<String, Object>();

        String downloadTime = formatTimestamp(System.currentTimeMillis());
        eventKeysMap.put("downloadstarttime", downloadTime);
        eventKeysMap.put("downloadsize", downloadSize);
        eventKeysMap.put("downloadcount", downloadFileCount);
        eventKeysMap.put("freespace", deviceFreeSpace);
        eventKeysMap.put("downloadgroup", downloadGroupHashSet);

        JSONObject params = new JSONObject(eventKeysMap);
        Logger.debug(String.format("sendDownloadStartNXLog\n%s", params.toString()));
        sendNxLog(downloadStartEventName, params.toString());
    }

    public void trackPushLog(String subject, String body)
    {
        Map<String, Object> eventKeysMap = new HashMap<String, Object>();

        // 푸시 로그 type은 0
        String pushLogType = "0";
        eventKeysMap.put("pushlogtype", pushLogType);

        // ostype is the fixed value "1" in every push log.
        String deviceType = "1";
        eventKeysMap.put("ostype", deviceType);

        // PUSH 발송 타입 0 : PUSH SERVER | 1 : LOCAL
        String pushSendType = "1";
        eventKeysMap.put("localpushflag", pushSendType);

        // PUSH 발송사 (고정값)
        String pushCompanyName = "nxpatcher";
        eventKeysMap.put("pushsourcetype", pushCompanyName);

        // 푸시 제목
        if(!TextUtils.isEmpty(subject))
        {
            eventKeysMap.put("subject", subject);
        }

        // 푸시 본문
        if(!TextUtils.isEmpty(body))
        {
            eventKeysMap.put("body", body);
        }

        JSONObject params = new JSONObject(eventKeysMap);
        sendNxLog(pushLogEventName, params.toString());
    }

    public void trackDownloadFailed(int nHttpCode, double networkSpeed)
    {
        Map<String, Object> eventKeysMap = new HashMap<String, Object>();

        String downloadFailedTime = formatTimestamp(System.currentTimeMillis());
        // The failure time goes under the key "time", while the start and complete events use
        // their own key names.
        eventKeysMap.put("time", downloadFailedTime);
        eventKeysMap.put("errorcode", nHttpCode);
        eventKeysMap.put("downloadspeed", roundToTwoDecimals(networkSpeed));

        JSONObject params = new JSONObject(eventKeysMap);
        sendNxLog(downloadFailedEventName, params.toString());
    }

    public void trackPushSending()
    {
        Map<String, Object> eventKeysMap = new HashMap<String, Object>();

        String pushSendTime = formatTimestamp(System.currentTimeMillis());
        eventKeysMap.put("pushsendingtime", pushSendTime);

        JSONObject params = new JSONObject(eventKeysMap);
        // Push sending reuses the push log event name but carries only the send time, none of the
        // fixed keys that trackPushLog adds.
        sendNxLog(pushLogEventName, params.toString());
    }
}
