/*
 * Runs patch file downloads as an Android foreground service: it loads a stored list of patch
 * files, hands them to a download queue a few at a time, and reports progress, completion, errors
 * and pause changes to a bound listener. Scheduling and result handling are serialised on one
 * "downloader" handler thread, while hash checks and binary diff application run on a separate
 * "binaryDiff" thread before each result is posted back. The inner DownloadManager receives byte,
 * finish, failure and network-pause callbacks from the queue, retries a failing file up to three
 * times, keeps the notifications current and tears the service down when every file has ended or
 * the network stays down. onCreate must build the queue and downloader before a bound client sets
 * a listener and calls restartDownload.
 */
package com.callalin.pub.bar;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.callalin.pub.bar.tracking.StatusNotifier;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NXPatcherDownloadService extends Service {

    /**
     * Channel id for the low-importance channel that onCreate creates once on Android O and later.
     */
    private String channelId = "patch_notification_channel";
    /**
     * Index into downloadFiles of the next file not yet started. Only scheduleDownloads advances
     * it, so scheduling starts each listed file once; retries go through retryFile instead.
     */
    private int nextFileIndex;
    /**
     * Files in this run that reached an end state (Completed, DownloadFail or NeedDecodingPatch).
     * The run finishes when this equals downloadFiles.size().
     */
    private int completedCount;
    /**
     * Total patch size read from the stored previous information. It is the final progress value
     * and the base of the notification percentage.
     */
    private long totalSize;
    /**
     * Bytes counted before this run. retryFile lowers it by the bytes a retried file had recorded.
     */
    private long previousSize;
    /**
     * Files in the current list plus previousCount. It is sent as the final file count.
     */
    private int totalCount;
    private int previousCount;
    private NetworkCallback networkCallback = null;
    private Runnable reportRunnable = null;
    /**
     * Static time of the last progress post, used to post to the listener at most once per 100 ms.
     */
    private static long lastProgressTime;
    private PatchDownloadManager queue;
    private static ConnectivityReceiver networkReceiver;
    private Handler downloadHandler = null;
    /**
     * Created once in onNetworkPaused. cancelStopTask or a network restore in resumeDownloads
     * removes it before it can run.
     */
    private Runnable networkRetryRunnable = null;    //1분(min) 후 Download stop
    /**
     * Lazily created by getBinaryDiffHandler. Teardown nulls it, so a later call starts a fresh
     * thread.
     */
    private Handler binaryDiffHandler = null;
    private DownloadManager downloader;
    /**
     * Static so isDownloading can answer without a service instance. It is set in startDownload
     * and cleared by every teardown path.
     */
    private static boolean downloading;
    private DownloadListener listener = null;
    private List<NXPatcher.DownloadFile> downloadFiles = null;
    /**
     * Files whose transfer paused for lack of network. They are restarted and the list is cleared
     * once the network is available; it is only touched from tasks on the downloader handler.
     */
    private List<NXPatcher.DownloadFile> pendingFiles;
    /**
     * Keyed by the absolute temp-file path of each file. findFile strips a trailing ".xd3" so that
     * diff temp paths map back to the same entry.
     */
    private Map<String, NXPatcher.DownloadFile> filesByPath = null;

    /**
     * Taken from the start intent extra and only logged here.
     */
    private String handlerClassName = null;
    NotificationManager notificationManager;
    ConnectivityManager connectivityManager;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Starts true. The lifecycle callbacks flip it; completion posts a notification only when it
     * is false.
     */
    private boolean inForeground = true;
    private final IBinder binder = new ServiceBinder();

    /**
     * Looks up the system NotificationManager on first use and caches it in the field.
     */
    private NotificationManager getNotificationManager(Context context) {
        if(notificationManager == null)
        {
            notificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    /**
     * Starts a dedicated HandlerThread on first use, so diff work never blocks the downloader
     * thread.
     */
    private Handler getBinaryDiffHandler()
    {
        if (binaryDiffHandler == null) {
            HandlerThread handlerThread = new HandlerThread("com.callalin.pub.bar.binaryDiff");
            handlerThread.start();
            binaryDiffHandler = new Handler(handlerThread.getLooper());
        }

        return binaryDiffHandler;
    }

    private void startDownload(final Context context)
    {
        // The stored map must hold these keys with long and int values; a missing key makes the
        // unboxing cast throw NullPointerException.
        Map<String, Object> prevInfo = PatchFileStore.getPrevInformation(getApplicationContext());
        totalSize = (long)prevInfo.get("com.callalin.pub.bar.patch.size_total");
        // With a zero total there is nothing to measure progress against, so nothing is started.
        if(totalSize == 0)
        {
            Logger.error("Patch total size can't be 0 !!!");
            return;
        }

        if(!AppUtils.isNetworkAvailable(getApplicationContext()))
        {
            // With no network and a listener set, the listener receives a connection error and the
            // download is not started.
            if(listener != null) {
                listener.onError(NXPatcher.Error.connectionError());
                return;
            }
        }

        previousSize = (long)prevInfo.get("com.callalin.pub.bar.patch.size.prev");
        previousCount = (int)prevInfo.get("com.callalin.pub.bar.patch.count.prev");
        AppUtils.prepareDownload(context);
        downloading = true;

        downloadFiles = PatchFileStore.readPatchList(context.getApplicationContext());
        if(downloadFiles == null) {
            Logger.error("Can't start download, Download files can't load");
            return;
        }
        // Example: a list of 40 files with previousCount 10 gives totalCount 50, the count sent
        // with the final onProgress.
        totalCount = downloadFiles.size() + previousCount;
        // Each key is the temp file's absolute path built from directory + "/" + file name;
        // onFileFinished and onNetworkPaused look files up by that path through findFile.
        filesByPath = new HashMap<>();
        for (PatchFileBase f: downloadFiles) {
            String filePath = f.getDirectory() + "/" + f.getFileName();
            filesByPath.put(PatchFileStore.getTempFile(context, filePath).getAbsolutePath(), (NXPatcher.DownloadFile)f);
        }

        // reportRunnable reposts itself, so this single post starts the repeating speed report
        // until cancelReportTask removes it.
        getDownloadHandler().postDelayed(reportRunnable, 1000 * 60 * 5); //5분(min) 마다 실행됨
        Logger.info("Download Files Loaded (" + downloadFiles.size() + ")");
        // Starts the first batch, up to the configured concurrency; later slots are filled as
        // files finish.
        scheduleDownloads(context);
    }

    /**
     * One thread serialises scheduling, progress posts and result handling. onDestroy nulls the
     * field, so a later call starts a new thread.
     */
    private Handler getDownloadHandler()
    {
        if (downloadHandler == null) {
            HandlerThread handlerThread = new HandlerThread("com.callalin.pub.bar.downloader");
            handlerThread.start();
            downloadHandler = new Handler(handlerThread.getLooper());
        }

        return downloadHandler;
    }

    /**
     * Runs on the downloader thread when the connectivity receiver reports a restore. If the
     * network is still down it does nothing, and the one-minute stop task stays pending.
     */
    private void resumeDownloads()
    {
        getDownloadHandler().post(new Runnable() {
            @Override
            public void run() {
                Context context = getApplicationContext();
                if(AppUtils.isNetworkAvailable(context)) {
                    // Removing the pending stop task keeps it from ending the service after the
                    // network has come back.
                    getDownloadHandler().removeCallbacks(networkRetryRunnable);
                    // Paused files are restarted first. Only when none are waiting does it fill
                    // free slots from the list.
                    if (!pendingFiles.isEmpty()) {
                        for(NXPatcher.DownloadFile p: pendingFiles) {
                            queue.startDownload(getApplicationContext(), p);
                        }
                        pendingFiles.clear();
                    }
                    else {
                        scheduleDownloads(getApplicationContext());
                    }
                }
            }
        });
    }

    static boolean isDownloading()
    {
        return downloading;
    }

    /**
     * Registers at most once. Any activity resume counts as foreground and any pause as
     * background. The guards mean onPauseChanged fires only when the state actually changes.
     */
    private void registerLifecycleCallbacks() {
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

                @Override
                public void onActivityStarted(Activity activity) {}

                @Override
                public void onActivityResumed(Activity activity) {
                    // Already in the foreground: a resume of a second activity must not send a
                    // duplicate onPauseChanged(false).
                    if (inForeground) {
                        return;
                    }
                    inForeground = true;

                    if(listener != null)
                    {
                        listener.onPauseChanged(false);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // Already in the background: a repeated pause sends nothing.
                    if (!inForeground) {
                        return;
                    }
                    inForeground = false;
                    if(listener != null)
                    {
                        listener.onPauseChanged(true);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {}

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

                @Override
                public void onActivityDestroyed(Activity activity) {}
            };

            getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * Cancels every queued transfer unless the queue is already cancelled. Once cancelled, the
     * queue no longer runs, so scheduleDownloads and onFileFinished stop starting or handling
     * files.
     */
    private void stopDownloads()
    {
        if(!queue.isCanceled()) {
            queue.cancelAll();
        }
    }

    /**
     * Nulls the field after unregistering, so registerLifecycleCallbacks can register again and
     * repeated teardowns do nothing.
     */
    private void unregisterLifecycleCallbacks() {
        Application application = getApplication();
        if (lifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
        }
    }

    /**
     * Fills free slots up to the configured concurrency. Example: limit 3, one active,
     * nextFileIndex 5 of 10; files 5 and 6 start and nextFileIndex ends at 7.
     */
    public void scheduleDownloads(Context context) {
        if (context == null) {
            return;
        }

        if (downloadFiles == null) {
            return;
        }

        int maxRunningTasks = NXPatcher.getConfig().getConcurrentNumber();
        int totalFiles = downloadFiles.size();

        int runningTasks = queue.activeCount();
        while(runningTasks++ < maxRunningTasks && nextFileIndex < totalFiles) {
            // Stops handing out files once the queue is no longer running, for example after
            // cancelAll.
            if(!queue.isRunning()) {
                return;
            }

            NXPatcher.DownloadFile nextFileDescriptor = downloadFiles.get(nextFileIndex++);
            queue.startDownload(context, nextFileDescriptor);
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    /**
     * Builds the receiver, queue, downloader, channel and report task. Every later entry point
     * relies on these fields.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        // A restore from the connectivity receiver goes through resumeDownloads, so restarts
        // happen on the downloader thread.
        networkCallback = new NetworkCallback() {
            @Override
            public void onNetworkRestored() {
                resumeDownloads();
            }
        };

        networkReceiver = new ConnectivityReceiver(networkCallback);
        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Listens for CONNECTIVITY_ACTION broadcasts. Teardown paths unregister the receiver and
        // null the static field.
        registerReceiver(networkReceiver, networkFilter);

        nextFileIndex = 0;
        completedCount = 0;
        pendingFiles = new ArrayList<>();
        // The downloader gets the downloader handler, so its posted work shares the thread used by
        // resumeDownloads and scheduleDownloads.
        downloader = new DownloadManager(getApplicationContext(), getDownloadHandler(), getNotificationManager(getApplicationContext()));
        // The queue capacity comes from the same config value as the scheduleDownloads limit.
        queue = new PatchDownloadManager(getApplicationContext(), downloader, NXPatcher.getConfig().getConcurrentNumber());

        // Notification channels exist only from Android O. The channel is created once, with low
        // importance and lights off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getNotificationManager(getApplicationContext()).getNotificationChannel(channelId) == null) {
                String channelName = AppUtils.getAppName(getApplicationContext());
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                getNotificationManager(getApplicationContext()).createNotificationChannel(channel);
            }
        }

        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Sends an interim speed report (false) and reposts itself every five minutes; the final
        // report passes true.
        reportRunnable = new Runnable() {
            @Override
            public void run() {
                NXReport.getInstance().reportDownloadSpeed(false);
                getDownloadHandler().postDelayed(this, 1000 * 60 * 5); //5분(min) 마다 실행
            }
        };
    }

    @Override
    public void onDestroy()
    {
        if(downloader != null) {
            // If the run did not finish, the progress/foreground notification with id 18322 is
            // removed.
            if(!downloader.finished) {
                downloader.cancelProgressNotification();
            }
            downloader.cancelStopTask();
        }
        downloadHandler = null;

        // Completion or stop paths may already have unregistered the receiver and nulled it. The
        // null check keeps it from being unregistered twice.
        if(networkReceiver != null)
        {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }

        // Dropping the listener means no callbacks reach the client after destruction.
        listener = null;
        unregisterLifecycleCallbacks();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // The stop action is handled on the downloader thread, in order with any pending
        // scheduling work.
        getDownloadHandler().post(new Runnable() {
            @Override
            public void run() {
                if (intent != null) {
                    String action = intent.getAction();
                    if(action != null && action.equals("com.callalin.pub.bar.action.DOWNLOAD_STOP"))
                    {
                        stopDownloads();
                    }
                }
            }
        });

        // The handler class name is optional; an intent without the extra keeps the earlier value.
        if(intent != null &&
           intent.getStringExtra("com.callalin.pub.bar.patch.handler.class.name") != null)
        {
            handlerClassName = intent.getStringExtra("com.callalin.pub.bar.patch.handler.class.name");
            Logger.debug("Handler class name setting succeeded. - " + handlerClassName);
        }

        // Every start promotes the service to the foreground under id 18322 and clears the
        // completed/failed notification.
        downloader.showForegroundNotification();
        registerLifecycleCallbacks();
        // START_NOT_STICKY: the system does not recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }



    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Cancels all transfers when the user removes the app's task.
        stopDownloads();
    }

    /**
     * Binder handed out by onBind. restartDownload runs startDownload on the caller's thread,
     * while cancelDownload posts the stop to the downloader thread.
     */
    class ServiceBinder extends Binder {
        void setListener(DownloadListener value)
        {
            listener = value;
        }

        void restartDownload()
        {
            startDownload(getApplicationContext());
        }

        void cancelDownload()
        {
            getDownloadHandler().post(NXPatcherDownloadService.this::stopDownloads);
        }

        void clearListener()
        {
            listener = null;
        }
    }

    interface DownloadListener {
        /**
         * Receives counted bytes and completed files, including those counted before this run.
         */
        void onProgress(long fileSizeCompleted, int fileCountCompleted);
        /**
         * Receives the whole path map, holding each file in its final state, Completed or
         * DownloadFail.
         */
        void onComplete(Map<String, NXPatcher.DownloadFile> files);
        void onPauseChanged(boolean paused);
        void onError(NXPatcher.Error error);
        void onStop();
        void onDownloaded(String fileName, String filePath);
    }

    interface NetworkCallback
    {
        void onNetworkRestored();
    }

    /**
     * Handles the queue's callbacks. It owns the progress accounting, the per-file retries, the
     * notifications and the teardown steps that end the service.
     */
    public class DownloadManager implements DownloadManagerCallback {

        /**
         * Set once every file has ended; after that updateProgressNotification posts nothing.
         */
        private boolean finished;
        /**
         * Set when the paused notification is shown, so it is shown once; setPaused can clear it.
         */
        private boolean paused;
        /**
         * previousSize plus the bytes reported by the queue, minus offset, never below zero.
         */
        private long downloadedBytes;
        private long lastNotifyTime;
        /**
         * Accumulates, across retries, the gap between a file's size on storage and its recorded
         * downloaded size.
         */
        private long offset;
        /**
         * Retry count per reported path, created on the first setRetryCount.
         */
        private Map<String, Integer> retryCounts = null;

        private Handler handler;
        private final NotificationManager notificationManager;

        DownloadManager(Context appContext, Handler downloadHandler, NotificationManager notificationManager) {
            this.handler = downloadHandler;
            this.notificationManager = notificationManager;
            finished = false;
            paused = false;
            lastNotifyTime = System.currentTimeMillis();
            offset = 0;
        }

        /**
         * Deletes a file's partial temp, zeroes its recorded size and restarts it while fewer than
         * three retries have been made. For a file in NeedBDiffDownload, every step targets the
         * diff patch rather than the full file.
         */
        private void retryFile(Context context, String filePath)
        {
            if(context == null || filesByPath == null || findFile(filePath) == null )
            {
                return;
            }

            NXPatcher.DownloadFile file = findFile(filePath);
            long oldFileSize = 0;
            long newFileSize = 0;
            // Size of the partial file on storage, taken from the diff patch in NeedBDiffDownload
            // and from the resource otherwise.
            oldFileSize = file.getState() == NXPatcherFile.FileState.NeedBDiffDownload ?
                            PatchFileStore.getFileSize(context, file.getDirectory(), file.getDiffPatch().getFileName()) :
                                PatchFileStore.getFileSize(context, file.getDirectory(), file.getFileName());
            newFileSize = file.getState() == NXPatcherFile.FileState.NeedBDiffDownload ?
                    file.getDiffPatch().getDownloadedSize() :
                    file.getDownloadedSize();

            String retryFilePath = file.getState() == NXPatcherFile.FileState.NeedBDiffDownload ?
                    PatchFileStore.joinPath(file.getDirectory(), file.getDiffPatch().getFileName()) :
                    PatchFileStore.joinPath(file.getDirectory(), file.getFileName());
            // The temp is deleted before any retry decision, so even a file past its retry limit
            // leaves no partial data.
            PatchFileStore.deleteInvalidTemp(context, retryFilePath);

            int retryCount = getRetryCount(filePath);
            // Counts run 0, 1, 2 for the three retries. At 3, onFileFinished turns an invalid file
            // into DownloadFail instead of sending it back here.
            if(retryCount < 3)
            {
                // Example: 800 bytes on storage and 500 recorded adds 300 to offset and takes 500
                // from previousSize.
                offset += oldFileSize - newFileSize;
                previousSize -= newFileSize;

                if(file.getState() == NXPatcherFile.FileState.NeedBDiffDownload) {
                    file.getDiffPatch().setDownloadedSize(0);
                }
                else {
                    file.setDownloadedSize(0);
                }

                filesByPath.put(filePath, file);
                queue.startDownload(getApplicationContext(), file);
                Logger.debug("retryDownload : " + file.getFileName());
            }
            else
            {
                Logger.error("Can't start download file : " + filePath);
            }
            // The count rises after every call, including the refused one, so the limit check in
            // onFileFinished stays true.
            setRetryCount(filePath, retryCount);
        }

        private void setRetryCount(String key, int retryCount)
        {
            if(retryCounts == null)
            {
                retryCounts = new HashMap<String,Integer>();
            }

            // Stores one more than the given count, so callers pass the value they just read.
            retryCounts.put(key, (retryCount+1));
        }

        /**
         * Example: "a/b.dat.xd3" looks up "a/b.dat", so a diff patch resolves to the file it
         * patches.
         */
        private NXPatcher.DownloadFile findFile(String path) {
            NXPatcher.DownloadFile file = null;
            if (path.endsWith(".xd3")) {
                file = filesByPath.get(path.substring(0, path.lastIndexOf(".xd3")));
            } else {
                file = filesByPath.get(path);
            }

            return file;
        }

        /**
         * Uses id 18321, the same id as the failed notification, so whichever is posted last
         * replaces the other.
         */
        private void showCompletedNotification() {
            StatusNotifier.getInstance().trackPushSending();
            String buildText = NXPatcher.getConfig().getDownloadCompletedMessage();
            StatusNotifier.getInstance().trackPushLog(AppUtils.getAppName(getApplicationContext()), buildText);
            NotificationHelper helper = new NotificationHelper(getApplicationContext());
            Notification notification = helper.buildCompletedNotification(getApplicationContext(), buildText);
            NotificationManager notificationManager = getNotificationManager(getApplicationContext());
            notificationManager.notify(18321, notification);
        }

        /**
         * Returns 0 for a path with no recorded retries.
         */
        private int getRetryCount(String key)
        {
            int retryCount = 0;
            if(retryCounts != null)
            {
                if(retryCounts.get(key) != null)
                {
                    retryCount = retryCounts.get(key);
                }
            }

            return retryCount;
        }

        private void showFailedNotification() {
            String buildText = NXPatcher.getConfig().getDownloadFailedMessage();
            StatusNotifier.getInstance().trackPushLog(AppUtils.getAppName(getApplicationContext()), buildText);
            NotificationHelper helper = new NotificationHelper(getApplicationContext());
            Notification notification = helper.buildFailedNotification(getApplicationContext(), buildText);
            NotificationManager notificationManager = getNotificationManager(getApplicationContext());
            notificationManager.notify(18321, notification);
        }

        /**
         * Synchronized, and shown only once while the network is really down. Id 18322 replaces
         * the progress notification.
         */
        private synchronized void showPausedNotification() {
            if (paused || AppUtils.isNetworkAvailable(getApplicationContext())) {
                return;
            }
            paused = true;
            String buildText = NXPatcher.getConfig().getDownloadPausedMessage();
            StatusNotifier.getInstance().trackPushLog(AppUtils.getAppName(getApplicationContext()),buildText);
            NotificationHelper helper = new NotificationHelper(getApplicationContext());
            Notification notification = helper.buildFailedNotification(getApplicationContext(), buildText);
            NotificationManager notificationManager = getNotificationManager(getApplicationContext());
            notificationManager.notify(18322, notification);
        }

        /**
         * Id 18322 is shared by the progress, paused and foreground notifications, so all three
         * are cleared.
         */
        private void cancelProgressNotification() {
             getNotificationManager(getApplicationContext()).cancel(18322);
        }

        /**
         * Posts nothing once finished or while no listener is bound. Otherwise it builds the
         * percentage text and posts at most every 1.2 s.
         */
        private void updateProgressNotification() {
            if(finished || listener == null) {
                return;
            }
            int downloadedKb = 0;
            int totalKb = 0;

            // Above Integer.MAX_VALUE both values are divided by 10000 to fit an int. Example:
            // total 3,000,000,000 with 1,500,000,000 done gives 150000 of 300000, shown as 50%.
            downloadedKb = totalSize > Integer.MAX_VALUE ?
                    (int) ((this.downloadedBytes - previousSize) / 10000.0) :
                    (int) (this.downloadedBytes - previousSize);
            totalKb = totalSize > Integer.MAX_VALUE ?
                    (int) ((totalSize - previousSize) / 10000.0) :
                    (int)(totalSize - previousSize);

            String messageTemplate = NXPatcher.getConfig().getDownloadProgressMessage();
            String text;
            if(messageTemplate.contains("{p}")) {
                // Capped at 100 and formatted with the default locale and at most two decimals
                // before replacing "{p}".
                double progress = Math.min((double)downloadedKb / (double)totalKb * 100, 100);
                NumberFormat decimalFormat = NumberFormat.getNumberInstance();
                decimalFormat.setMaximumFractionDigits(2);
                text = messageTemplate.replace("{p}", decimalFormat.format(progress) + "%");
            } else {
                text = messageTemplate;
            }

            long startTime = System.currentTimeMillis();
            if (startTime - lastNotifyTime > 1200L) {
                // post progress notification
                NotificationHelper helper = new NotificationHelper(getApplicationContext());
                Notification notification = helper.buildProgressNotification(getApplicationContext(), text, messageTemplate, downloadedKb, totalKb);
                getNotificationManager(getApplicationContext()).notify(18322, notification);
                lastNotifyTime = startTime;
            }

        }

        /**
         * Nulling the runnable lets onNetworkPaused create a new stop task on the next outage.
         */
        private void cancelStopTask() {
            if(handler != null) {
                if(networkRetryRunnable != null) {
                    handler.removeCallbacks(networkRetryRunnable);
                    networkRetryRunnable = null;
                }
            }
        }

        /**
         * Once removed and nulled, later removals do nothing.
         */
        private void cancelReportTask() {
            if(handler != null) {
                if(reportRunnable != null) {
                    handler.removeCallbacks(reportRunnable);
                    reportRunnable = null;
                }
            }
        }

        /**
         * Clears any earlier completed or failed notification, then makes the service foreground
         * under id 18322.
         */
        private void showForegroundNotification() {
            StatusNotifier.getInstance().trackPushLog(AppUtils.getAppName(NXPatcherDownloadService.this.getApplicationContext()),
                    NXPatcher.getConfig().getDownloadProgressMessage());
            NotificationManager notificationManager = getNotificationManager(getApplicationContext());
            notificationManager.cancel(18321);
            NotificationHelper helper = new NotificationHelper(getApplicationContext());
            Notification notification = helper.buildNotification(getApplicationContext());
            startForeground(18322, notification);
        }

        @Override
        public void onBytesProgress(long bytes) {
            // Example: previousSize 1000, 500 reported bytes and offset 200 give 1300; a negative
            // result is clamped to 0.
            this.downloadedBytes = previousSize + bytes - offset > 0 ?
                    previousSize + bytes - offset : 0;
            long time = System.currentTimeMillis();
            NXReport.getInstance().setDownloadedBytes(bytes);

            // send progress to the listener only after a minimum interval
            if (queue.isRunning() && time - lastProgressTime > 100) {
                lastProgressTime = time;

                // post progress notification through the thread of the downloader
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onProgress(downloadedBytes, previousCount + completedCount);
                        }
                        updateProgressNotification();
                    }
                });
            }
        }

        /**
         * Checks the finished file on the binaryDiff thread, then handles the new state on the
         * downloader thread. Files finishing after the queue stops are ignored.
         */
        @Override
        public void onFileFinished(final String filePath) {
            final NXPatcherFile patchFile = findFile(filePath);
            // verify existence of file size and hash
            if (queue.isRunning()) {
                getBinaryDiffHandler().post(new Runnable()
                {
                    @Override
                    public void run() {
                        // An unknown path fails the whole download with code 80108 through
                        // onDownloadFailed.
                        if(patchFile == null) {
                            String text = LocalizedStrings.get(getApplicationContext(),"error_download_fail", "Patch download failed.");
                            onDownloadFailed("", 80108, text);
                            return;
                        }

                        NXPatcherFile.FileState state = patchFile.getState();
                        // This default is kept when a diff fails its hash with retries left, which
                        // sends the file back to retryFile.
                        NXPatcherFile.FileState nextState = NXPatcherFile.FileState.NeedBDiffDownload;
                        if(state == NXPatcherFile.FileState.NeedBDiffDownload) {
                            // Past three retries, both the diff temp and the old resource are
                            // deleted and the file fails.
                            if(!PatchFileStore.isPatchHashValid(getApplicationContext(), patchFile)) {
                                if(getRetryCount(filePath) >= 3) {
                                    String tempFilePath = PatchFileStore.joinPath(patchFile.getDirectory(), patchFile.getDiffPatch().getFileName());
                                    PatchFileStore.deleteInvalidTemp(getApplicationContext(), tempFilePath);
                                    PatchFileStore.deleteInvalidResource(getApplicationContext(), patchFile.getFileName());
                                    nextState = NXPatcherFile.FileState.DownloadFail;
                                }
                            } else {
                                boolean result = PatchFileStore.applyBdiffPatch(getApplicationContext(), patchFile);
                                // A diff that fails to apply here is deferred as NeedDecodingPatch
                                // and tried once more after every file has ended.
                                if(!result) {
                                    nextState = NXPatcherFile.FileState.NeedDecodingPatch;
                                } else {
                                    nextState = NXPatcherFile.FileState.Completed;
                                    patchFile.setDiffPatch(null);
                                }
                            }
                        } else {
                            if(!PatchFileStore.isFileValid(getApplicationContext(), patchFile, true)) {
                                String file_path = PatchFileStore.joinPath(patchFile.getDirectory(), patchFile.getFileName());
                                if(getRetryCount(filePath) >= 3) {
                                    PatchFileStore.deleteInvalidTemp(getApplicationContext(), file_path);
                                    nextState = NXPatcherFile.FileState.DownloadFail;
                                } else {
                                    nextState = NXPatcherFile.FileState.NeedResourceDownload;
                                }
                            } else {
                                nextState = NXPatcherFile.FileState.Completed;
                            }
                        }

                        patchFile.setState(nextState);
                        // A null handler means teardown already ran, so the result is dropped.
                        if (handler != null)
                        {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Any state outside this set goes to retryFile.
                                    EnumSet<NXPatcherFile.FileState> loopEndState = EnumSet.of(NXPatcherFile.FileState.Completed,
                                            NXPatcherFile.FileState.DownloadFail,
                                            NXPatcherFile.FileState.NeedDecodingPatch
                                    );

                                    if(loopEndState.contains(patchFile.getState())) {
                                        completedCount++;

                                        if (patchFile.getState() == NXPatcherFile.FileState.Completed) {
                                            // The verified temp is moved into the resource
                                            // location before the listener is told its path.
                                            PatchFileStore.moveTempToResource(getApplicationContext(), patchFile.getDirectory(), patchFile.getFileName());
                                            if (listener != null) {
                                                listener.onDownloaded(patchFile.getFileName(),
                                                        PatchFileStore.getFilePath(getApplicationContext(), patchFile.getFileName()));
                                            }
                                        }

                                        //-- 다운로드 완료를 검사

                                        if (completedCount == downloadFiles.size()) {
                                            //-- 실패한 bdiff 처리 실행
                                            for(NXPatcher.DownloadFile f : filesByPath.values()
                                            ) {
                                                // The deferred diff is applied once more and its
                                                // ".xd3" temp deleted either way. On failure the
                                                // resource is also deleted and the file marked
                                                // DownloadFail.
                                                if(f.getState() == NXPatcherFile.FileState.NeedDecodingPatch) {
                                                    long startTime = System.currentTimeMillis();
                                                    Logger.debug("Retry decoding " + PatchFileStore.getResourceFile(getApplicationContext(), f.getFileName()).getAbsolutePath());
                                                    boolean result = PatchFileStore.applyBdiffPatch(getApplicationContext(), f);
                                                    //-- xd3 임시 파일 삭제처리
                                                    PatchFileStore.deleteInvalidTemp(getApplicationContext(), PatchFileStore.joinPath(f.getDirectory(), f.getDiffPatch().getFileName()));

                                                    if(!result) {
                                                        f.setState(NXPatcherFile.FileState.DownloadFail);
                                                        PatchFileStore.deleteInvalidResource(getApplicationContext(), f.getFileName());
                                                    } else {
                                                        f.setDiffPatch(null);
                                                        f.setState(NXPatcherFile.FileState.Completed);
                                                    }

                                                    if(f.getState() == NXPatcherFile.FileState.Completed) {
                                                        PatchFileStore.moveTempToResource(
                                                                getApplicationContext(),
                                                                f.getDirectory(),
                                                                f.getFileName());
                                                        if (listener != null) {
                                                            listener.onDownloaded(f.getFileName(),
                                                                    PatchFileStore.getFilePath(getApplicationContext(), f.getFileName()));
                                                        }
                                                    }
                                                }
                                            }

                                            // The final progress reports the full size and count.
                                            // It is followed by the final speed report, cancelling
                                            // the report timer and onComplete.
                                            if (listener != null) {
                                                listener.onProgress(totalSize, totalCount);
                                                NXReport.getInstance().reportDownloadSpeed(true);
                                                cancelReportTask();
                                                listener.onComplete(filesByPath);
                                            }
                                            // From here the run ends: flags cleared, foreground
                                            // removed, a completed notification posted only when
                                            // the app is in the background, then receivers and
                                            // callbacks released and the service stopped.
                                            finished = true;
                                            downloading = false;
                                            stopForeground(true);

                                            if (!inForeground)
                                            {
                                                showCompletedNotification();
                                            }

                                            cancelStopTask();
                                            binaryDiffHandler = null;
                                            handler = null;
                                            if (networkReceiver != null) {
                                                unregisterReceiver(networkReceiver);
                                                networkReceiver = null;
                                            }
                                            listener = null;
                                            unregisterLifecycleCallbacks();
                                            stopSelf();
                                        } else {
                                            // A file ended without finishing the list, so its slot
                                            // is refilled and any paused files are restarted if
                                            // the network is back.
                                            if(queue.isRunning())
                                            {
                                                scheduleDownloads(getApplicationContext());
                                            }

                                            if (!pendingFiles.isEmpty() && AppUtils.isNetworkAvailable(getApplicationContext())) {
                                                for (NXPatcher.DownloadFile p : pendingFiles
                                                ) {
                                                    queue.startDownload(getApplicationContext(), p);
                                                }
                                                pendingFiles.clear();
                                            }
                                        }
                                    } else {
                                        // The file is not in an end state, so it is deleted and
                                        // started again, up to three retries.
                                        retryFile(getApplicationContext(), filePath);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }

        @Override
        public void onDownloadFailed(String filePath, int errorCode, String errorMessage) {
            // Sends the final speed report and stops the periodic one before notifying.
            NXReport.getInstance().reportDownloadSpeed(true);
            cancelReportTask();
            // The listener is cleared before stopDownloads. Failures from the cancelled transfers
            // then report no further errors. The queue is cancelled with or without a listener.
            showFailedNotification();
            if (listener != null) {
                NXPatcher.Error error = NXPatcher.Error.build(getApplicationContext(), errorCode, errorMessage);
                listener.onError(error);
                listener = null;
            }
            stopDownloads();
        }

        @Override
        public void onNetworkPaused(String filePath, long downloadedBytes) {
            // Runs on the downloader thread so pendingFiles and the stop task are changed in
            // order.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // A file found with no network is queued for resumeDownloads or the next
                    // finished file.
                    pendingFiles.add(findFile(filePath));
                    boolean isNetworkOn = AppUtils.isNetworkAvailable(getApplicationContext());
                    Logger.info("Download Task Paused by network issue. Network State with Config = " + isNetworkOn);
                    // The transfer paused but the network reports available, so all pending files
                    // restart at once.
                    if(isNetworkOn) {
                        for (NXPatcher.DownloadFile p : pendingFiles
                             ) {
                             queue.startDownload(getApplicationContext(), p);
                        }
                        pendingFiles.clear();

                    } else {
                        Logger.info("Download Stopped due to network Issue. Plz check network connection.");
                        showPausedNotification();
                        // A single stop task is created per outage; cancelStopTask nulls it so the
                        // next outage creates a new one.
                        if(networkRetryRunnable == null)
                        {
                            networkRetryRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // If the network came back within the minute, the task does
                                    // nothing. Otherwise it ends the run like a failure, with a
                                    // connection error, and stops the service.
                                    if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
                                        stopForeground(true);
                                        showFailedNotification();
                                        if (listener != null) {
                                            listener.onError(NXPatcher.Error.connectionError());
                                        }
                                        downloading = false;
                                        cancelStopTask();
                                        binaryDiffHandler = null;
                                        handler = null;
                                        if (networkReceiver != null) {
                                            unregisterReceiver(networkReceiver);
                                            networkReceiver = null;
                                        }
                                        listener = null;
                                        unregisterLifecycleCallbacks();
                                        stopSelf();
                                    }

                                }
                            };

                        }
                        // Each paused file posts the task again; removeCallbacks in
                        // resumeDownloads and cancelStopTask clears every posting.
                        if(handler != null)
                            // startTask
                            handler.postDelayed(networkRetryRunnable, 1000 * 60); // 1분(min) 후 실행됨
                    }
                }
            });
        }

        public void setPaused(boolean paused)
        {
            this.paused = paused;
        }

        // ends the progress notification
        // and releases all handlers and receivers
        void destroy() {
            // Ends the run from the client side: it sends the final speed report and tells the
            // listener onStop rather than onError.
            Logger.info("Downloader will destroy.");
            downloading = false;
            NXReport.getInstance().reportDownloadSpeed(true);
            cancelReportTask();
            cancelProgressNotification();
            cancelStopTask();
            binaryDiffHandler = null;
            handler = null;
            if (networkReceiver != null) {
                unregisterReceiver(networkReceiver);
                networkReceiver = null;
            }

            if (listener != null) {
                listener.onStop();
                listener = null;
            }

            unregisterLifecycleCallbacks();
            stopSelf();
        }
    }
}
