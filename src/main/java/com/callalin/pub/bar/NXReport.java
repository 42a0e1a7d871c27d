/*
 * Collects SDK telemetry as JSON reports, stores them on disk and uploads them one at a time in
 * the background. Each report method builds a base object (session, game id, SDK version, log
 * type) and a function object, then hands both to sendReport. sendReport initializes the device,
 * network and app snapshots if they are missing, waits for the IP check to call back, attaches the
 * requested sections, saves the JSON to a file keyed by timestamp and wakes a handler thread. That
 * thread polls the oldest stored timestamp, reads and removes its file, and POSTs it to the log
 * URL about once per second until nothing uploadable is left. Only one instance exists per
 * process.
 */
package com.callalin.pub.bar;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a weak application Context; reports made before any method has supplied a Context are
 * dropped by sendReport.
 */
class NXReport {
    private final String deviceKey = "device";
    private final String networkKey = "network";
    private final String buildKey = "build";
    private final String functionKey = "function";
    private final String sdkKey = "sdk";
    private final String errorKey = "error";
    private final String callKey = "call";
    private final String resultKey = "result";
    private final String progressKey = "progress";
    private final String initKey = "init";
    private final String checkBuildKey = "check_build";
    private final String checkResourceKey = "check_resource";
    private final String startDownloadKey = "start_download";
    private final String checkPatchVersionKey = "check_patch_version";
    private final String validateResourceKey = "validate_resource";
    private final String downloadInfoKey = "download_info";
    private final String timeStampKey = "time_stamp";
    private final String startTimeKey = "start_time";
    private final String endTimeKey = "end_time";
    private final String logTypeKey = "log_type";
    private final String logKey = "log";
    private final String errorLogType = "error";
    private final String downloadSpeedKey = "download-speed";

    private DeviceInfo deviceInfo = null;
    private NetworkInfo networkInfo = null;
    private AppInfo appInfo = null;
    private WeakReference<Context> contextRef = null;
    /**
     * Min-heap of timestamps, each naming one stored report file. Polling it yields the oldest
     * timestamp, so uploads go out in the order the reports were saved. Both saveReport and
     * pollReport change it, and both are synchronized.
     */
    private Queue<Long> timestamps = new PriorityQueue<>();

    /**
     * Set by reportDownloadStartCall and 0 until then. It is the start point for the elapsed time
     * in reportDownloadResult and for download_duration in reportDownloadSpeed.
     */
    private long downloadStartTime = 0;
    /**
     * Byte count supplied through setDownloadedBytes and read when download speed and download
     * results are reported.
     */
    private long downloadedBytes = 0;

    /**
     * A random UUID made once in the constructor, so every report from this single instance shares
     * the same session_id.
     */
    private String sessionId;
    private String marketGameId;
    private String sdkVersion;
    private String logServerUrl;
    /**
     * Time of the previous speed sample. reportDownloadSpeed measures elapsed time from it and
     * then moves it forward to the current sample.
     */
    private long lastSpeedTime;

    /**
     * Cap used by saveReport. Because it checks size > 50 before adding, the queue can hold up to
     * 51 entries.
     */
    private final int maxTimestamps = 50;

    /**
     * Sections a report can request. addInfoByType adds one block for each member in the set,
     * under the device, network and build keys.
     */
    @Keep
    private enum ReportInformation {
        DEVICE_INFO,
        NETWORK_INFO,
        BUILD_INFO,
    }

    /**
     * sendReport passes this callback to NetworkInfo.checkIpAddress. Attaching sections, saving
     * the report and waking the uploader all happen inside onResult.
     */
    @Keep
    public interface ICheckIPAddressHandler {
        void onResult();
    }

    private NXReport() {
        sessionId = UUID.randomUUID().toString();
        logServerUrl = "https://collector.example";
    }

    /**
     * Byte count at the previous speed sample; reportDownloadStartCall resets it to 0.
     */
    private long lastDownloadedBytes;

    /**
     * Turns each map entry into its own one-key object, so {"a":1,"b":2} becomes
     * [{"a":1},{"b":2}]. Order follows the map's iteration order, and a put failure ends the loop,
     * keeping the entries built so far.
     */
    private JSONArray toJsonArray(Map<String, Integer> p) {
        JSONArray arr = new JSONArray();
        JSONObject v;
        try {
            for (String key : p.keySet()) {
                v = new JSONObject();
                v.put(key, p.get(key));
                arr.put(v);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Code 0 counts as no code and is left out. errorJson(0, "x") gives {"message":"x"}, while
     * errorJson(5, "x") also carries "code":5.
     */
    private JSONObject errorJson(int code, String message){
        JSONObject json = new JSONObject();
        try {
            if(code != 0){
                json.put("code", code);
            }
            json.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Nests the total and current size blocks. current_patch_version is added only when a download
     * group exists.
     */
    private JSONObject downloadInfoJson(NXPatcher.DownloadInformation downloadInfo){
        JSONObject json = new JSONObject();
        try {
            json.put("total_download_size", downloadSizeJson(downloadInfo.getTotalDownloadSize()));
            json.put("current_download_size", downloadSizeJson(downloadInfo.getCurrentDownloadSize()));
            if (downloadInfo.getDownloadGroup() != null) {
                json.put("current_patch_version", toJsonArray(downloadInfo.getDownloadGroup()));
            }
            json.put("target_patch_version", downloadInfo.getTargetPatchVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private JSONObject downloadSizeJson(NXPatcherDownloadSize downloadSize){
        JSONObject json = new JSONObject();
        try {
            json.put("total_byte", downloadSize.getTotalByte());
            json.put("total_file_count", downloadSize.getTotalFileCount());
            json.put("downloaded_byte", downloadSize.getDownloadedByte());
            json.put("downloaded_file_count", downloadSize.getDownloadedFileCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns null when the message is empty, which reportError takes as the signal to send
     * nothing. The stack trace is added only when it is non-empty.
     */
    private JSONObject errorWithStackJson(String errorMessage, String stackTrace) {
        if (TextUtils.isEmpty(errorMessage)) {
            return null;
        }

        JSONObject json = errorJson(0, errorMessage);
        if (TextUtils.isEmpty(stackTrace)) {
            return json;
        }

        try {
            json.put("stack_trace", stackTrace);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Only posts a start message. If the tick loop is already running, ReportHandler ignores the
     * message, so calling this after every save does not start a second loop.
     */
    private void activateReportScheduler() {
        Logger.debug("activateSendReportScheduler");
        getHandler().sendEmptyMessage(sendReportMessage);
    }

    /**
     * Evicts an entry first when the queue is over the cap, then adds the new entry and its file
     * to storage. The entry evicted is the newest one stored, so older reports keep their place in
     * line. Any exception is printed and is not passed on to the caller.
     */
    private synchronized void saveReport(Context context, JSONObject json) {
        long timestamp = System.currentTimeMillis();
        try {
            // Example: with 51 entries queued, the largest timestamp and its file are removed
            // before the new one is added, leaving 51.
            if (timestamps.size() > maxTimestamps) {
                long latestTimeStamp = Collections.max(timestamps);
                timestamps.remove(latestTimeStamp);
                // This pops the file for latestTimeStamp, so the file of the dropped entry is
                // removed from storage as well.
                PatchFileStore.popPatchReport(context, latestTimeStamp);
            }
            // The current time doubles as the file key, so two saves in the same millisecond
            // produce the same key.
            timestamps.offer(timestamp);
            PatchFileStore.saveReport(context, timestamp, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addBuildInfo(JSONObject json) {
        try {
            json.put(buildKey, appInfo.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefixes the type, so "log" becomes "nxpatcher.sdk.android-log". flushNextReport uploads
     * only reports that carry this key.
     */
    private void addLogType(JSONObject json, @NonNull String type) {
        String logType = "nxpatcher.sdk.android" + "-" + type;
        try {
            if (!TextUtils.isEmpty(logType)) {
                json.put(logTypeKey, logType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a live Context the report is dropped without any notice. Otherwise any missing
     * snapshot is built through init, and battery, storage and memory figures are refreshed.
     * Sections are attached only after the IP check calls back.
     */
    private void sendReport(final JSONObject json, final Set<ReportInformation> infoTypes) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // isReady needs all three snapshots, and init rebuilds all three even if only one is
        // missing.
        if (!isReady()) {
            init(getContext());
        }

        deviceInfo.refresh(getContext());
        // Everything after this point runs in the callback, so the report is stored only if
        // checkIpAddress invokes onResult.
        networkInfo.checkIpAddress(getContext(), new ICheckIPAddressHandler() {
            @Override
            public void onResult() {
                addInfoByType(json, infoTypes);
                saveReport(getContext(), json);
                activateReportScheduler();
            }
        });
    }

    /**
     * Each function object records the step name, whether it is a call or a result, and the
     * current time in milliseconds.
     */
    private JSONObject createFunctionObject(String name, String type){
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("type", type);
            json.put(timeStampKey, System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Adds the patch file base URL and the address ApiRequester resolves for it, skipping either
     * one when empty. It is called from flushNextReport, so the lookup runs on the report handler
     * thread.
     */
    private void addCdnInfo(JSONObject json) {
        String cdnUrl = NXPatcher.getPatchFileBaseUrl();
        String ip = ApiRequester.resolveHost(cdnUrl);
        try {
            if (!TextUtils.isEmpty(cdnUrl)) {
                json.put("cdn_url", cdnUrl);
            }
            if (!TextUtils.isEmpty(ip)) {
                json.put("cdn_ip", ip);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * A section is added only if it is requested and its snapshot exists, so a report can lack a
     * block that was asked for.
     */
    private void addInfoByType(JSONObject json, Set<ReportInformation> infoTypes) {
        if (infoTypes.contains(ReportInformation.DEVICE_INFO) && deviceInfo != null) {
            addDeviceInfo(json);
        }

        if (infoTypes.contains(ReportInformation.BUILD_INFO) && appInfo != null) {
            addBuildInfo(json);
        }

        if (infoTypes.contains(ReportInformation.NETWORK_INFO) && networkInfo != null) {
            addNetworkInfo(json);
        }
    }

    private boolean isReady() {
        return deviceInfo != null && networkInfo != null && appInfo != null;
    }

    /**
     * Common header for every report. marketGameId and sdkVersion are null until init runs, and
     * org.json's put removes a key whose value is null, so those keys are missing until then.
     */
    private JSONObject createBaseJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("session_id", sessionId);
            json.put("market_game_id", marketGameId);
            json.put("sdk_ver", sdkVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json;
    }

    private void addDeviceInfo(JSONObject json) {
        try {
            json.put(deviceKey, deviceInfo.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Snapshot of NXPatcher.getConfig(). The init result and error reports attach it under the sdk
     * key.
     */
    private JSONObject createSdkConfigJson(){
        JSONObject json = new JSONObject();
        NXPatcher.Config config = NXPatcher.getConfig();

        try {
            json.put("auto_move_to_market", config.getAutoMoveToMarket());
            json.put("app_id", config.getAppId());
            json.put("allows_cellular", config.getAllowCellular());
            json.put("concurrent_download", config.getConcurrentNumber());
            json.put("download_completed_message", config.getDownloadCompletedMessage());
            json.put("download_continue_message", config.getDownloadCompletedMessage());
            json.put("download_progress_message", config.getDownloadProgressMessage());
            json.put("error_download_fail", config.getDownloadFailedMessage());
            json.put("debug_mode", config.isDebugMode());
            json.put("language", config.getLanguage());
            json.put("texture_encoding_type", config.getTextureFormat());
            json.put("quality_level", config.getQualityLevel());
            json.put("streaming_assets_path", config.getStreamingAssetsPath());
            json.put("storage_rate", config.getStorageRate());
            json.put("use_new_api", config.getUseNewApi());
            json.put("google_url", config.getMarketUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    private void addNetworkInfo(JSONObject json) {
        try {
            json.put(networkKey, networkInfo.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no Context was ever set or when the weakly held one has been collected.
     */
    private Context getContext() {
        if (contextRef != null && contextRef.get() != null) {
            return contextRef.get();
        } else {
            return null;
        }
    }

    static NXReport getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Stores the application Context rather than the caller's, so a passed Activity is not held. A
     * null argument leaves the previous reference in place.
     */
    private void setContext(Context p) {
        if (p != null) {
            p = p.getApplicationContext();
            contextRef = new WeakReference<>(p);
        }
    }

    /**
     * Removes the oldest timestamp, then reads and deletes its file, all in one synchronized step.
     * Returns null when the queue is empty or an exception is thrown. The polled entry stays
     * removed even if reading its file fails.
     */
    private synchronized JSONObject pollReport() {
        JSONObject json = null;
        try {
            if (timestamps != null) {
                Number ts = timestamps.poll();

                if (ts != null) {
                    // contextRef is used directly; if it was never set, the NullPointerException
                    // is caught below and null is returned.
                    json = PatchFileStore.popPatchReport(contextRef.get(), ts.longValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    private Handler handler;
    /**
     * Message codes for ReportHandler: send starts the upload loop, stop ends it, and tick uploads
     * one report. The interval is the delay between ticks.
     */
    private final int sendReportMessage = 28320;
    private final int stopReportMessage = 28321;
    private final int reportTickMessage = 28322;
    private final int reportIntervalMillis = 1000;

    /**
     * Creates the background HandlerThread and its handler on first use; later calls reuse them.
     */
    private Handler getHandler() {
        if (handler == null) {
            HandlerThread ht = new HandlerThread("com.callalin.pub.bar.report");
            ht.start();
            handler = new ReportHandler(ht.getLooper());
        }
        return handler;
    }

    /**
     * Runs on the report thread. busy is true while a chain of tick messages is pending, and after
     * construction it is read and written only from handleMessage.
     */
    private class ReportHandler extends Handler {
        private boolean busy;

        ReportHandler(Looper looper) {
            super(looper);
            clearBusy();
        }

        void markBusy() { busy = true; }

        void clearBusy() { busy = false; }

        boolean isBusy() { return busy; }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A send that arrives while busy is ignored, because the running loop picks up new
                // reports on its next tick.
                case sendReportMessage:
                    if (!isBusy()) {
                        markBusy();
                        sendEmptyMessage(reportTickMessage);
                    }
                    break;
                // Removing the pending ticks ends the loop; a later send message starts it again.
                case stopReportMessage:
                    if (isBusy()) {
                        clearBusy();
                        removeMessages(reportTickMessage);
                    }
                    break;
                // Each tick uploads at most one report and then schedules the next tick one second
                // later. The first tick that sends nothing clears busy. Example: three queued
                // reports go out at about 0, 1 and 2 seconds, and the tick at 3 seconds stops the
                // loop.
                case reportTickMessage:
                    if(flushNextReport()) {
                        sendEmptyMessageDelayed(reportTickMessage, reportIntervalMillis);
                    } else {
                        clearBusy();
                    }
                    break;
            }
        }
    }

    /**
     * Returns true when a report was sent. A polled report without log_type is discarded and also
     * returns false, which ends the loop until the next send message.
     */
    private boolean flushNextReport() {
        JSONObject data = pollReport();
        // Only speed reports carry download_speed, so only they get CDN details, added at upload
        // time.
        if (data != null && data.has("download_speed")) {
            addCdnInfo(data);
        }

        if (data != null && data.has(logTypeKey)) {
              // This method does not re-queue the report, whatever the request's outcome, because
              // the report was already removed from storage when it was polled.
              ApiRequester.sendRequest(getContext(), ApiRequester.HttpMethod.POST, ServerInfo.PATCH.getLogUrl(), data, null);
            return true;
        }
        return false;
    }

    /**
     * Stores the running byte total that reportDownloadSpeed and reportDownloadResult read.
     */
    void setDownloadedBytes(long bytes) {
        downloadedBytes = bytes;
    }

    /**
     * Stores the Context, then fills the game id, SDK version and fresh device, network and app
     * snapshots. sendReport also calls this when any snapshot is missing.
     */
    void init(Context context) {
        setContext(context);
        marketGameId = NXPatcher.getConfig().getAppId();
        sdkVersion = NXPatcher.getSdkVersion();
        deviceInfo = new DeviceInfo(getContext());
        networkInfo = new NetworkInfo(getContext());
        appInfo = new AppInfo(getContext());
    }

    /**
     * Reports the end of a download with the byte count, patch version, optional error and states.
     * It then passes a speed in bytes per millisecond to StatusNotifier.
     */
    void reportDownloadResult(Context context, int downloadedPatchVersion,  JSONArray state, NXPatcher.Error error){
        setContext(context);

        JSONObject baseJson = createBaseJson();
        addLogType(baseJson, "log");
        JSONObject functionJson = createFunctionObject(startDownloadKey, resultKey);
        try {
            functionJson.put("downloaded_byte", downloadedBytes);
            functionJson.put("patch_version", downloadedPatchVersion);
            if (error != null){
                functionJson.put(errorKey, errorJson(error.getCode(), error.getMessage()));
            }
            if(state != null){
                baseJson.put("states", state);
            }
            baseJson.put("function", functionJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EnumSet<ReportInformation> enumSet = EnumSet.of(ReportInformation.DEVICE_INFO, ReportInformation.BUILD_INFO, ReportInformation.NETWORK_INFO);
        sendReport(baseJson, enumSet);

        // Example: 6,000,000 bytes over 3,000 ms gives 2,000.0. When elapsed is 0, the speed is 0
        // instead of a division by zero.
        long elapsed = System.currentTimeMillis() - downloadStartTime;
        double speed = (elapsed != 0) ? ((double) downloadedBytes) / ((double) elapsed) : 0;

        // Only a non-zero error code counts as a failure; a null error or code 0 is tracked as a
        // completed download.
        if (error != null && error.getCode() != 0) {
            com.callalin.pub.bar.tracking.StatusNotifier.getInstance().trackDownloadFailed(error.getCode(), speed);
        } else {
            com.callalin.pub.bar.tracking.StatusNotifier.getInstance().trackDownloadComplete(0, speed);
        }
    }

    /**
     * Writes build_status as the status's string form and adds the error when one is given; the
     * report carries all three sections.
     */
    void reportBuildCheckResult(Context context, NXPatcher.BuildStatus buildStatus, NXPatcher.Error error) {
        setContext(context);

        JSONObject baseJson = createBaseJson();
        addLogType(baseJson, "log");
        JSONObject functionJson = createFunctionObject(checkBuildKey, resultKey);
        try {
            if (buildStatus != null){
                functionJson.put("build_status", buildStatus.getStatus().toString());
            }
            if (error != null) {
                functionJson.put(errorKey, errorJson(error.getCode(), error.getMessage()));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        try {
            baseJson.put("function", functionJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EnumSet<ReportInformation> enumSet = EnumSet.of(ReportInformation.DEVICE_INFO, ReportInformation.BUILD_INFO, ReportInformation.NETWORK_INFO);
        sendReport(baseJson, enumSet);
    }

    /**
     * The validate_resource result adds only an error, and only when one is present.
     */
    void reportValidateResult(Context context, NXPatcher.Error error) {
        setContext(context);

        JSONObject baseJson = createBaseJson();
        addLogType(baseJson, "log");
        JSONObject functionJson = createFunctionObject(validateResourceKey, resultKey);
        if (error != null) {
            try {
                functionJson.put(errorKey, errorJson(error.getCode(), error.getMessage()));
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        try {
            baseJson.put("function", functionJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EnumSet<ReportInformation> enumSet = EnumSet.of(ReportInformation.DEVICE_INFO, ReportInformation.BUILD_INFO, ReportInformation.NETWORK_INFO);
        sendReport(baseJson, enumSet);
    }

    /**
     * patch_version is written every time, even when there is no status and no error.
     */
    void reportPatchVersionCheckResult(Context context, NXPatcher.PatchStatus patchStatus, int targetPatchVersion, NXPatcher.Error error) {
        setContext(context);

        JSONObject baseJson = createBaseJson();
        addLogType(baseJson, "log");
        JSONObject functionJson = createFunctionObject(checkPatchVersionKey, resultKey);
        try {
            functionJson.put("patch_version", targetPatchVersion);
            if(patchStatus != null) {
                functionJson.put("patch_status", patchStatus.getStatus().toString());
            }
            if(error != null){
                functionJson.put(errorKey, errorJson(error.getCode(), error.getMessage()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            baseJson.put("function", functionJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        EnumSet<ReportInformation> enumSet = EnumSet.of(ReportInformation.DEVICE_INFO, ReportInformation.BUILD_INFO, ReportInformation.NETWORK_INFO);
        sendReport(baseJson, enumSet);
    }

    /**
     * Adds the patch status, the nested download sizes from downloadInfoJson and any error to the
     * check_resource result.
     */
    void reportResourceCheckResult(Context context, NXPatcher.PatchStatus patchStatus, NXPatcher.DownloadInformation downloadInformation, NXPatcher.Error error) {
        setContext(context);

        JSONObject baseJson = createBaseJson();
        addLogType(baseJson, "log");
        JSONObject functionJson = createFunctionObject(checkResourceKey, resultKey);

        try {
            if (patchStatus != null) {
                functionJson.put("patch_status", patchStatus.getStatus().toString());
            }
            if (downloadInformation != null) {
                functionJson.put(downloadInfoKey, downloadInfoJson(downloadInformation));
            }
            if(error != null){
                functionJson.put(errorKey, errorJson(error.getCode(), error.getMessage()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            baseJson.put("function", functionJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EnumSet<ReportInformation> enumSet = EnumSet.of(ReportInformation.DEVICE_INFO, ReportInformation.BUILD_INFO, ReportInformation.NETWORK_INFO);
        sendReport(baseJson, enumSet);
    }

    /**
     * Besides success and any error, the init result also carries the SDK config snapshot under
     * the sdk key.
     */
    void reportInitResult(Context context, boolean isSucess, NXPatcher.Error error) {
        setContext(context);

        JSONObject baseJson = createBaseJson();
        addLogType(baseJson, "log");
        JSONObject functionJson = createFunctionObject(initKey, resultKey);

        try {
            functionJson.put("is_success", isSucess);
            if(error != null){
                functionJson.put(errorKey, errorJson(error.getCode(), error.getMessage()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject sdkJson = createSdkConfigJson();

        try {
            baseJson.put("function", functionJson);
            baseJson.put("sdk", sdkJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EnumSet<ReportInformation> enumSet = EnumSet.of(ReportInformation.DEVICE_INFO, ReportInformation.BUILD_INFO, ReportInformation.NETWORK_INFO);
        sendReport(baseJson, enumSet);
    }

    /**
     * Call reports carry device and build sections but no network section, unlike result reports.
     * Tags, when given, are added as a group array.
     */
    void reportResourceCheckCall(Context context, boolean needsVerify, @Nullable String[] tags) {
        setContext(context);

        JSONObject baseJson = createBaseJson();
        addLogType(baseJson, "log");
        JSONObject functionJson = createFunctionObject(checkResourceKey, callKey);

        try {
            functionJson.put("need_verify", needsVerify);
            if (tags != null) {
                functionJson.put("group", new JSONArray(Arrays.asList(tags)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            baseJson.put("function", functionJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EnumSet<ReportInformation> enumSet = EnumSet.of(ReportInformation.DEVICE_INFO, ReportInformation.BUILD_INFO);
        sendReport(baseJson, enumSet);
    }

    /**
     * functionJson is placed in baseJson before group is added; JSONObject keeps the object
     * reference, so the group still appears in the sent report.
     */
    void reportPatchVersionCheckCall(Context context, @Nullable String[] tags) {
        setContext(context);

        JSONObject baseJson = createBaseJson();
        addLogType(baseJson, "log");
        JSONObject functionJson = createFunctionObject( checkPatchVersionKey, callKey);

        try {
            baseJson.put("function", functionJson);
            if (tags != null) {
                functionJson.put("group", new JSONArray(Arrays.asList(tags)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EnumSet<ReportInformation> enumSet = EnumSet.of(ReportInformation.DEVICE_INFO, ReportInformation.BUILD_INFO);
        sendReport(baseJson, enumSet);
    }

    /**
     * Measures speed as bytes per second since the previous sample and sends a download-speed
     * report only when the speed is positive. The baseline moves forward even when nothing is
     * sent. No Context is set here, so the Context stored by earlier calls is used.
     */
    void reportDownloadSpeed(boolean progressing) {
        JSONObject baseJson = createBaseJson();
        addLogType(baseJson, downloadSpeedKey);
        final long currentTime = System.currentTimeMillis();
        long timeDelta = currentTime - lastSpeedTime;
        long currentBytes = downloadedBytes;
        long byteDelta = currentBytes - lastDownloadedBytes;
        lastSpeedTime = currentTime;
        lastDownloadedBytes = currentBytes;
        // Example: 3,000,000 more bytes over 1,500 ms gives 3,000,000 / 1.5 = 2,000,000 bytes per
        // second. A zero time delta or no new bytes gives 0, and no report is sent.
        float speed = (timeDelta > 0f) ? (byteDelta/(timeDelta/1000f)) : 0;
        if (speed > 0) {
            try {
                baseJson.put(timeStampKey, currentTime);
                baseJson.put("download_speed", speed);

                if (deviceInfo != null) {
                    baseJson.put("country", deviceInfo.getCountryCode());
                    baseJson.put("market_code", deviceInfo.getMarketCode());
                }
                // While progressing, the report also carries the time since the download started
                // and the bytes so far.
                if (progressing) {
                    baseJson.put("download_duration", currentTime - downloadStartTime);
                    baseJson.put("download_size", downloadedBytes);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // There is no device section, but country and market were copied in above when
            // deviceInfo exists.
            sendReport(baseJson, EnumSet.of(ReportInformation.BUILD_INFO, ReportInformation.NETWORK_INFO));
        }
    }

    void reportBuildCheckCall(Context context) {
        setContext(context);

        JSONObject baseJson = createBaseJson();
        addLogType(baseJson, "log");
        JSONObject functionJson = createFunctionObject( checkBuildKey, callKey);

        try {
            baseJson.put("function", functionJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EnumSet<ReportInformation> enumSet = EnumSet.of(ReportInformation.DEVICE_INFO, ReportInformation.BUILD_INFO);
        sendReport(baseJson, enumSet);
    }

    /**
     * Starts the download clock and resets the speed baseline to now and 0 bytes, so the first
     * speed sample is measured from this call.
     */
    void reportDownloadStartCall(Context context) {
        setContext(context);

        downloadStartTime = System.currentTimeMillis();
        lastSpeedTime = downloadStartTime;
        lastDownloadedBytes = 0;

        JSONObject baseJson = createBaseJson();
        addLogType(baseJson, "log");
        JSONObject functionJson = createFunctionObject(startDownloadKey, callKey);

        try {
            // Replaces the time stamp set by createFunctionObject with downloadStartTime, so the
            // logged start matches the clock used by later speed and result figures.
            functionJson.remove(timeStampKey);
            functionJson.put(timeStampKey, downloadStartTime); // update start time
            baseJson.put("function", functionJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EnumSet<ReportInformation> enumSet = EnumSet.of(ReportInformation.DEVICE_INFO, ReportInformation.BUILD_INFO);
        sendReport(baseJson, enumSet);
    }

    /**
     * Sends an error report with the message, an optional stack trace and the SDK config. No
     * Context is set here, so the report is dropped unless one was stored earlier; an empty
     * message sends nothing.
     */
    void reportError(String errorMessage, String stackTrace) {
        JSONObject baseJson = createBaseJson();
        JSONObject sdkJson = createSdkConfigJson();
        addLogType(baseJson, errorLogType);
        JSONObject functionJson = createFunctionObject(errorKey, resultKey);
        JSONObject error = errorWithStackJson(errorMessage, stackTrace);

        if (error == null) {
            return;
        }

        try {
            functionJson.put(errorKey, error);
            baseJson.put("function", functionJson);
            baseJson.put("sdk", sdkJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EnumSet<ReportInformation> enumSet = EnumSet.of(ReportInformation.DEVICE_INFO, ReportInformation.BUILD_INFO, ReportInformation.NETWORK_INFO);
        sendReport(baseJson, enumSet);
    }

    /**
     * The init call report carries only device and build sections.
     */
    void reportInitCall(Context context) {
        setContext(context);

        JSONObject baseJson = createBaseJson();
        addLogType(baseJson, "log");
        JSONObject functionJson = createFunctionObject(initKey, callKey);
        try {
            baseJson.put("function", functionJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EnumSet<ReportInformation> enumSet = EnumSet.of(ReportInformation.DEVICE_INFO, ReportInformation.BUILD_INFO);
        sendReport(baseJson, enumSet);
    }

    void reportValidateCall(Context context) {
        setContext(context);

        JSONObject baseJson = createBaseJson();
        addLogType(baseJson, "log");
        JSONObject functionJson = createFunctionObject(validateResourceKey, callKey);
        try {
            baseJson.put("function", functionJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EnumSet<ReportInformation> enumSet = EnumSet.of(ReportInformation.DEVICE_INFO, ReportInformation.BUILD_INFO);
        sendReport(baseJson, enumSet);
    }

    /**
     * Lazy holder: the instance is created when getInstance first touches this class, and class
     * initialization makes that happen only once, even across threads.
     */
    private static class InstanceHolder {
        static final NXReport instance = new NXReport();
    }
}
