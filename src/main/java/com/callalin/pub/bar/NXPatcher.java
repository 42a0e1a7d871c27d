/*
 * Manages an Android patch/resource update flow through static state. init asks the server for
 * version data, falling back to a static version and group endpoint, then loads the patch data and
 * removes files the manifest no longer lists. checkBuild, checkPatchVersion and checkResource
 * compare app and group versions against that data. startDownload persists a download plan and
 * starts a bound service, whose listener feeds progress and results back to the registered
 * handler. Most checks run one at a time on a lazily created HandlerThread and are gated by
 * _checkVersionInProgress, so init, or another version request, must complete before checks and
 * downloads give useful results.
 */
package com.callalin.pub.bar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class NXPatcher {
    /**
     * Current target for download callbacks: an IDownloadHandler or an IDownloadResultHandler.
     * Callbacks tell the two apart with instanceof, and several set this field to null once
     * _downloadContextRef has been cleared.
     */
    private static DownloadHandlerBase _patcherDownloadHandler;
    /**
     * getConfig creates it lazily with defaults. setConfig replaces it, and loadSdkConfig later
     * overwrites some of its values from the server response or from cached preferences.
     */
    private static Config _config;

    /**
     * Group used when a caller names none. The public checkResource overloads add it to the
     * requested set, so it is checked alongside any groups given.
     */
    static String DEFAULT_GROUP_NAME = "default";

    /**
     * Version data from the last successful version request. It is null until then, and
     * initializeClassVariable and removeAllPatchData reset it. Checks that find it null report
     * Error.sdkInitFirst.
     */
    static PatchVersionInfo _version;
    /**
     * Manifest taken from _version. It holds the file map by group, the download target files and
     * the sorted order in which they are downloaded.
     */
    @Nullable
    static Patch _patch;
    /**
     * Set when version data arrives with a manifest, or by checkBuild. startDownload refuses to
     * start while it is null.
     */
    @Nullable
    private static BuildStatus _buildStatus;
    /**
     * Result of the last patch or resource check. startDownload needs it present and neither Error
     * nor Latest.
     */
    @Nullable
    static PatchStatus _patchStatus;
    /**
     * Created lazily by wrappedCheckVersion. PatchInformation holds no data of its own and reads
     * the other static fields whenever its getters run.
     */
    @Deprecated
    @Nullable
    private static PatchInformation _patchInfo;
    /**
     * Progress numbers for the current or last download. Totals come from the resource check, and
     * downloaded counts come from the service listener.
     */
    @Nullable
    static DownloadInformation _downloadInformation;

    /**
     * Groups being downloaded. PatchStatus compares it with the requested set to decide on
     * Downloading, and it is re-read from storage before a download starts.
     */
    static Set<String> _downloadingGroupList = new HashSet<>();
    /**
     * Set once DownloadStartTask has started the service. A later startDownloadInternal then
     * re-reads the stored downloading groups and re-analyzes the manifest before starting again.
     */
    static boolean _oldAnalyzing = false;

    /**
     * Last pause state reported by the service. Progress callbacks are withheld while this is
     * false.
     */
    private static boolean _appForeground = true;
    /**
     * Foreground and background transitions recorded during a download and sent with the download
     * result report. It is reset to null at each download start.
     */
    private static JSONArray _appStates = null;
    /**
     * Last byte and file counts passed to the listener's onProgress.
     */
    private static long _downloadedSize = 0;
    private static int _downloadedCount = 0;
    /**
     * Set by loadNativeLibrary according to whether the xdelta3patcher library loaded.
     */
    private static boolean _isXDeltaAvailable = false;

    /**
     * Handler on a single background thread, created on first use. Tasks posted to it run one at a
     * time in posting order.
     */
    private static Handler _checkVersionHandlerThread = null;
    /**
     * Every assignment stores getApplicationContext(), never an Activity, so this static field
     * does not keep an Activity alive. Most public entry points refresh it.
     */
    static WeakReference<Context> _contextRef = null;
    /**
     * Gate for init, validateResource, checkBuild and checkResource: while it is true, those calls
     * return without calling their handler. The check finish methods clear it.
     */
    static boolean _checkVersionInProgress = false;

    /**
     * Download callbacks are delivered only while this Activity (for the patcher's own stop
     * handlers, the application) is still alive. When the weak reference is cleared, the handler
     * is dropped as well, so that a destroyed Activity is never called back.
     */
    private static WeakReference<Context> _downloadContextRef;

    /**
     * One shared connection, created by getDownloaderConnection, so that unbindService receives
     * the same object that bindService was given.
     */
    private static ServiceConnection _downloaderConnection = null;
    /**
     * Binder of the connected download service, or null while no connection exists.
     */
    private static NXPatcherDownloadService.ServiceBinder _binder = null;
    /**
     * Listener installed on the service binder. It updates the static progress state and forwards
     * events to _patcherDownloadHandler.
     */
    private static NXPatcherDownloadService.DownloadListener _downloaderHandler = new NXPatcherDownloadService.DownloadListener() {

        @Override
        public void onProgress(long downloadedSize, int downloadCount) {
            // Progress that arrives before any check has created download information is ignored.
            if (_downloadInformation == null) {
                return;
            }
            // The reported byte count is capped at the known total, so downloaded never exceeds
            // total. For example, a total of 1000 and a report of 1024 store 1000.
            NXPatcher._downloadInformation.setDownloadedByte(Math.min(_downloadInformation.getTotalByte(), downloadedSize));
            NXPatcher._downloadInformation.setDownloadedFileCount(downloadCount);
            _downloadedCount = downloadCount;
            _downloadedSize = downloadedSize;
            // Same weak-reference check as in onError and onStop; it must run before the handler
            // test below.
            if (_downloadContextRef == null || _downloadContextRef.get() == null) {
                _downloadContextRef = null;
                _patcherDownloadHandler = null;
            }
            if (_patcherDownloadHandler != null) {
                // Progress is not delivered while the service reports the app as paused. The
                // counts above are still updated.
                if (_appForeground) {
                    sendDownloadProgress(_patcherDownloadHandler);
                }
            }
        }

        @Override
        public void onPauseChanged(boolean isPause) {
            // A pause from the service means the app went to the background.
            _appForeground = !isPause;

            if (_appStates == null) {
                _appStates = new JSONArray();
            }

            // The object goes into the array before its fields are set. The array holds the same
            // reference, so the filled values appear there. Entries use "b" for background and "f"
            // for foreground, with a millisecond timestamp.
            JSONObject appState = new JSONObject();
            try {
                _appStates.put(appState);

                appState.put("app_state", isPause ? "b" : "f");
                appState.put("timestamp", System.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onComplete(Map<String, DownloadFile> downloadedList) {
            // One DownloadFail entry turns the whole result into a failure. An empty map counts as
            // complete.
            boolean isComplete = true;
            for (DownloadFile file : downloadedList.values()) {
                if (file.getState() == NXPatcherFile.FileState.DownloadFail) {
                    isComplete = false;
                    break;
                }
            }

            if (isComplete) {
                // Completion work such as moving files and saving hashes runs in an AsyncTask,
                // whose onPostExecute then notifies the handler.
                new DownloadCompleteTask().execute();
            } else {
                finishDownloadWithFailedFiles(downloadedList);
            }
        }

        @Override
        public void onDownloaded(String fileName, String filePath) {
            // The file is marked Completed in the manifest's target map before the handler hears
            // about it.
            setFileDownloadCompleted(fileName);

            // Dispatch by handler type: the legacy interface receives onDownloaded and the current
            // one receives onFileDownloaded, with the same name and path.
            if (_patcherDownloadHandler instanceof IDownloadResultHandler) {
                ((IDownloadResultHandler) _patcherDownloadHandler).onDownloaded(fileName, filePath);
            } else if (_patcherDownloadHandler instanceof IDownloadHandler) {
                ((IDownloadHandler) _patcherDownloadHandler).onFileDownloaded(fileName, filePath);
            }
        }

        @Override
        public void onError(Error error) {
            if (_downloadContextRef == null || _downloadContextRef.get() == null) {
                _downloadContextRef = null;
                _patcherDownloadHandler = null;
            }
            if (_patcherDownloadHandler != null) {
                finishDownloadWithError(error, _patcherDownloadHandler);
            }
        }

        @Override
        public void onStop() {
            if (_downloadContextRef == null || _downloadContextRef.get() == null) {
                _downloadContextRef = null;
                _patcherDownloadHandler = null;
            }
            if (_patcherDownloadHandler != null) {
                // The legacy handler gets onStop. The current handler instead gets onComplete with
                // Error.userCancelled, which is the result the stop handlers in init,
                // validateResource and removeAllPatch wait for.
                if (_patcherDownloadHandler instanceof IDownloadResultHandler) {
                    ((IDownloadResultHandler) _patcherDownloadHandler).onStop();
                } else if (_patcherDownloadHandler instanceof IDownloadHandler) {
                    int patchVersion = 0;
                    if (_patch != null) {
                        patchVersion = _patch.getPatchVersion();
                    }

                    // The patch version is 0 when no manifest is loaded. The cancel is reported
                    // together with the app-state history collected so far.
                    NXReport.getInstance().reportDownloadResult(getContext(), patchVersion, _appStates, Error.userCancelled());

                    ((IDownloadHandler) _patcherDownloadHandler).onComplete(null, patchVersion, Error.userCancelled());
                }
            }
        }
    };

    /**
     * Posts AnalyzeTask to the shared check thread, so it starts only after the currently running
     * check task returns.
     */
    private static void analyzeResource(Context context, Set<String> groups, boolean isInappropriateTarget, PatchStatus patchStatus, DownloadInformation downInfo, ICheckResourceHandler handler) {
        Handler contextArea = getCheckVersionHandlerThread();
        contextArea.post(new AnalyzeTask(context, groups, isInappropriateTarget, handler, downInfo, patchStatus));
    }

    /**
     * Compares the app build number with the server's build versions on the check thread and
     * reports a BuildStatus. When auto-move-to-market is on, the context is an Activity and the
     * build is not Latest, a non-cancelable dialog appears first. The handler is then called only
     * after the user presses a button, or back in the UpdateAvailable case.
     * _checkVersionInProgress stays true until then, so other gated checks are dropped in the
     * meantime.
     */
    public static void checkBuild(final Context context, final ICheckBuildHandler handler) {
        // A null handler makes the call a no-op, and nothing is reported.
        if (handler == null) {
            return;
        }

        if (context != null) {
            _contextRef = new WeakReference<>(context.getApplicationContext());
        }
        // The call is reported on the caller's thread, before the check is queued.
        NXReport.getInstance().reportBuildCheckCall(_contextRef.get());

        Handler contextArea = getCheckVersionHandlerThread();
        contextArea.post(() -> {
            // If a check is already running, or a dialog is still waiting, this request returns
            // without calling the handler.
            if (_checkVersionInProgress) {
                return;
            }

            _checkVersionInProgress = true;

            // Without version data, the result is an Error status together with sdkInitFirst.
            if (_version == null) {
                final BuildStatus update = new BuildStatus();
                update.setStatus(Status.Build.Error);

                _buildStatus = update;

                finishCheckBuild(_buildStatus, Error.sdkInitFirst(), handler);
                return;
            }

            final BuildStatus update = new BuildStatus(_contextRef.get(), _version);

            // Any one of these conditions skips the dialog: auto-move is off, the context is not
            // an Activity and so has no window to show it in, or the build is already Latest.
            if (!getConfig().getAutoMoveToMarket() || !(context instanceof Activity) || update.getStatus() == Status.Build.Latest) {
                _buildStatus = update;

                finishCheckBuild(_buildStatus, null, handler);
                return;
            }

            ((Activity) context).runOnUiThread(() -> {
                // The texts come from the localized cache saved by loadSdkConfig, with the English
                // text as fallback.
                String msg = LocalizedStrings.get(context, "check_build_message", "New update is available.\\nPlease download the update.");
                String okMsg = LocalizedStrings.get(context, "check_build_ok", "Ok");

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                builder.setMessage(msg);
                // OK opens the store with the application context and then finishes the check with
                // the computed status.
                builder.setPositiveButton(okMsg, (dialog, which) -> {
                    AppUtils.openMarket(_contextRef.get());
                    _buildStatus = update;

                    finishCheckBuild(_buildStatus, null, handler);
                    dialog.dismiss();
                });

                // Only UpdateAvailable offers Cancel. For UpdateNeeded the dialog can be left only
                // through OK.
                if (update.getStatus() == Status.Build.UpdateAvailable) {
                    builder.setNegativeButton(LocalizedStrings.get(context, "check_build_cancel", "Cancel"), (dialog, which) -> {
                        _buildStatus = update;

                        finishCheckBuild(_buildStatus, null, handler);
                        dialog.dismiss();
                    });
                }

                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                // Back finishes the check only for UpdateAvailable. Returning false leaves the key
                // event unconsumed, and because the dialog is not cancelable it does not close on
                // its own.
                dialog.setOnKeyListener((dialog1, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (update.getStatus() == Status.Build.UpdateAvailable) {
                            _buildStatus = update;

                            finishCheckBuild(_buildStatus, null, handler);
                            dialog1.dismiss();
                        }
                    }
                    return false;
                });

                dialog.show();
            });
        });
    }

    /**
     * Checks the default group only.
     */
    public static void checkPatchVersion(final Context context, final ICheckPatchVersionHandler handler) {
        checkPatchVersion(context, new String[] { DEFAULT_GROUP_NAME }, handler);
    }

    public static void checkPatchVersion(Context context, @NonNull String groupName, ICheckPatchVersionHandler handler) {
        // A null or empty group name makes the call do nothing, and the handler is never called.
        if (!TextUtils.isEmpty(groupName)) {
            checkPatchVersion(context, new String[] { groupName }, handler);
        }
    }

    /**
     * While the download service runs, Downloading is reported at once on the caller's thread.
     * Otherwise CheckPatchVersionTask runs on the check thread. Neither path checks
     * _checkVersionInProgress first.
     */
    public static void checkPatchVersion(final Context context, @Nullable String[] groups, final ICheckPatchVersionHandler handler) {
        if (handler == null) {
            return;
        }

        if (context != null) {
            _contextRef = new WeakReference<>(context.getApplicationContext());
        }

        if(NXPatcherDownloadService.isDownloading()){
            PatchStatus downloading = new PatchStatus();
            downloading.setStatus(Status.Patch.Downloading);
            finishCheckPatchVersion(downloading, null, groups, handler);
        } else {
            Handler contextArea = getCheckVersionHandlerThread();
            contextArea.post(new CheckPatchVersionTask(groups, handler));
        }

    }

    /**
     * Every public overload passes isInappropriateTarget as true, so the default group is checked
     * along with any given groups. verifyFiles defaults to false.
     */
    public static void checkResource(final Context context, final ICheckResourceHandler handler) {
        Logger.info("resource checking will start.");
        checkResource(context, null, false, true, handler);
    }

    public static void checkResource(final Context context, boolean verifyFiles, final ICheckResourceHandler handler) {
        Logger.info("resource checking will start with verification(" + verifyFiles + ").");
        checkResource(context, null, verifyFiles, true, handler);
    }

    public static void checkResource(final Context context, @Nullable String[] groups, final ICheckResourceHandler handler) {
        Logger.info("resource checking will start with groups");
        checkResource(context, groups, false, true, handler);
    }

    public static void checkResource(final Context context, @Nullable String[] groups, boolean verifyFiles, final ICheckResourceHandler handler) {
        Logger.info("resource checking will start with groups with verification(" + verifyFiles + ").");
        checkResource(context, groups, verifyFiles, true, handler);
    }

    /**
     * Builds a PatchStatus and DownloadInformation for the requested groups on the check thread.
     * The quick outcomes finish here directly: not initialized, already downloading, downloader
     * busy, wrong group, or latest. Any other case goes to analyzeResource, and this task returns
     * with _checkVersionInProgress still set.
     */
    private static void checkResource(final Context context, @Nullable String[] groups, boolean verifyFiles, boolean isInappropriateTarget, final ICheckResourceHandler handler) {
        if (handler == null) {
            return;
        }

        if (context != null) {
            _contextRef = new WeakReference<>(context.getApplicationContext());
        }

        NXReport.getInstance().reportResourceCheckCall(_contextRef.get(), verifyFiles, groups);

        Handler contextArea = getCheckVersionHandlerThread();
        contextArea.post(new Runnable() {
            @Override
            public void run() {
                // The request is dropped without a callback while another gated check runs.
                if (_checkVersionInProgress) {
                    return;
                }

                Error error;

                if (_version != null) {
                    PatchStatus patchStatus;
                    DownloadInformation downloadFilesInfo = null;
                    // The manifest is taken lazily here because it is dereferenced below to set
                    // the target patch version. If the manifest is null, the target version stays
                    // 0 and the unregistered-version branch below reports the error.
                    if (_patch == null) {
                        _patch = _version.getPatchManifest();
                    }

                    _checkVersionInProgress = true;

                    // Groups to check: the default group when isInappropriateTarget is true, plus
                    // the given ones, with duplicates collapsed. For example, ["ui","default"]
                    // with the flag gives {default, ui}.
                    Set<String> temp = new HashSet<>();
                    if (isInappropriateTarget) {
                        temp.add(DEFAULT_GROUP_NAME);
                    }
                    if (groups != null) {
                        temp.addAll(Arrays.asList(groups));
                    }


                    // Progress from the previous DownloadInformation is captured before that
                    // object is replaced, so a check made during a running download can carry it
                    // over.
                    long prevDownloadedSize = 0;
                    int prevDownloadedCount = 0;
                    long prevTotalDownloadedSize = 0;
                    int prevTotalDownloadedCount = 0;
                    if (_downloadInformation != null) {
                        prevDownloadedSize = _downloadInformation.getPrevDownloadedByte();
                        prevDownloadedCount = _downloadInformation.getPrevDownloadedFileCount();
                        prevTotalDownloadedSize = _downloadInformation.getTotalByte();
                        prevTotalDownloadedCount = _downloadInformation.getTotalFileCount();
                    }

                    patchStatus = createPatchStatus(_contextRef.get(), temp);
                    downloadFilesInfo = new DownloadInformation();
                    if(groups != null) {
                        for (String g : groups) {
                            // Per-group current versions are recorded only for explicitly given
                            // groups, not for the added default group.
                            downloadFilesInfo.addDownloadGroupInfo(g, AppUtils.getCurrentGroupVersion(_contextRef.get(), g));
                        }
                    }
                    if (_patch != null) {
                        downloadFilesInfo.setTargetPatchVersion(_patch.getPatchVersion());
                    }
                    // The order below matters. The previous values are set before the totals,
                    // because setTotalByte and setTotalFileCount derive the current-session
                    // numbers from them. For example, prev 300 and total 1000 give a current total
                    // of 700.
                    if (patchStatus.getStatus() == Status.Patch.Downloading) {
                        Logger.info("requested group is already downloading");
                        downloadFilesInfo.setPrevDownloadedFileCount(prevDownloadedCount);
                        downloadFilesInfo.setPrevDownloadedByte(prevDownloadedSize);
                        downloadFilesInfo.setTotalFileCount(prevTotalDownloadedCount);
                        downloadFilesInfo.setTotalByte(prevTotalDownloadedSize);
                        _patchStatus = patchStatus;
                        _downloadInformation = downloadFilesInfo;
                        finishCheckResource(_patchStatus, _downloadInformation, Error.downloaderBusy(), handler);
                        return;
                    }

                    // Re-read from _version even when the lazy load above has already set it.
                    _patch = _version.getPatchManifest();
                    if (_patch != null) {

                        // the download process is already running.
                        if (NXPatcherDownloadService.isDownloading()) {
                            // Reached when the service is downloading a different group set; the
                            // same set returned Downloading above. No status or download
                            // information goes to the handler.
                            Logger.warn("Downloader busy.");
                            finishCheckResource(null, null, Error.downloaderBusy(), handler);
                            return;
                        }

                        // verify requested group name
                        for (String group : temp) {
                            // The first group the manifest does not have stops the check with an
                            // Error status and no download information.
                            if (!_patch.hasGroup(group)) {
                                Logger.warn("requested wrong group name - " + group);
                                patchStatus.setStatus(Status.Patch.Error);
                                _patchStatus = patchStatus;
                                finishCheckResource(_patchStatus, null, Error.wrongGroupName(group), handler);
                                return;
                            }
                        }

                        // the latest state
                        if (patchStatus.getStatus() == Status.Patch.Latest && !verifyFiles && _patch.validate(_contextRef.get(), temp, false, null)) {
                            // A Latest status alone is not enough. The files must also pass
                            // validate, called with false as its third argument. Setting
                            // verifyFiles always sends the check on to analysis.
                            Logger.info("requested group state is latest.");
                            _patchStatus = patchStatus;
                            _downloadInformation = downloadFilesInfo;
                            finishCheckResource(_patchStatus, _downloadInformation, null, handler);
                            return;
                        }

                        // analyze patch data
                        analyzeResource(context, temp, verifyFiles, patchStatus, downloadFilesInfo, handler);
                    } else {
                        // Version data without a manifest is reported as an unregistered patch
                        // version.
                        patchStatus.setStatus(Status.Patch.Error);
                        _patchStatus = patchStatus;
                        finishCheckResource(_patchStatus, null, Error.unregisteredPatchVersion(), handler);
                    }
                    return;
                }

                // Reached only when _version is null.
                PatchStatus update = new PatchStatus();
                update.setStatus(Status.Patch.Error);
                _patchStatus = update;

                error = Error.sdkInitFirst();

                finishCheckResource(_patchStatus, null, error, handler);
            }
        });
    }

    /**
     * Legacy entry point. With no groups, it runs init with a CheckVersionInitHandler.
     */
    @Deprecated
    public static void checkVersion(Context context, ICheckVersionResultHandler handler) {
        checkVersion(context, false, handler);
    }

    @Deprecated
    public static void checkVersion(Context context, String groupName, ICheckVersionResultHandler handler) {
        checkVersion(context, groupName, false, handler);
    }

    /**
     * A null group falls back to the no-group form. Otherwise the single group is checked through
     * wrappedCheckVersion, without adding the default group.
     */
    @Deprecated
    public static void checkVersion(Context context, String groupName, boolean verifyFiles, ICheckVersionResultHandler handler) {
        if (handler == null) {
            return;
        }

        if (groupName == null) {
            checkVersion(context, verifyFiles, handler);
            return;
        }

        wrappedCheckVersion(context, new String[]{ groupName }, verifyFiles, false, handler);
    }

    @Deprecated
    public static void checkVersion(Context context, boolean verifyFiles, ICheckVersionResultHandler handler) {
        if (handler == null) {
            return;
        }

        init(context, new CheckVersionInitHandler(context, handler, verifyFiles));
    }

    @Deprecated
    public static void checkVersion(Context context, String[] groups, ICheckVersionResultHandler handler) {
        checkVersion(context, groups, false, handler);
    }

    /**
     * A null array falls back to init through the no-group form. Otherwise the given groups are
     * checked without adding the default group.
     */
    @Deprecated
    public static void checkVersion(Context context, String[] groups, boolean verifyFiles, ICheckVersionResultHandler handler) {
        if (handler == null) {
            return;
        }

        if (groups == null) {
            checkVersion(context, verifyFiles, handler);
            return;
        }

        wrappedCheckVersion(context, groups, verifyFiles, false, handler);
    }

    /**
     * Without version data the status is Error. Otherwise the PatchStatus constructor compares the
     * manifest version with the stored group versions.
     */
    static PatchStatus createPatchStatus(@NonNull Context context, @NonNull Set<String> groups) {
        PatchStatus patchStatus;
        if (null == _version) {
            patchStatus = new PatchStatus();
            patchStatus.setStatus(Status.Patch.Error);
        } else {
            patchStatus = new PatchStatus(context, _version, groups);
        }
        return patchStatus;
    }

    /**
     * Collects every file name from every group of the manifest and has PatchFileStore delete
     * resources outside that set. _patch must be non-null.
     */
    private static void deleteFilesNotInPatch(Context context) {
        Map<String, Map<String, DownloadFile>> fileMap = _patch.getFiles();
        Set<String> fileNames = new HashSet<>();
        Set<String> patchGroups = fileMap.keySet();
        for (String group : patchGroups) {
            fileNames.addAll(fileMap.get(group).keySet());
        }
        PatchFileStore.deleteUnusedResources(context, fileNames);
    }

    /**
     * With no manifest, the callback gets createPatchDataFailed at once, on the caller's thread.
     */
    static void downloadPatchData(@NonNull Context context, PatchManifest.PatchDataCallback callback) {
        if (_patch != null) {
            _patch.downloadPatchData(context, callback);
        } else {
            callback.onComplete(Error.createPatchDataFailed());
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. For example, an entry
     * "../x" under the root /data/r resolves to /data/x, fails the prefix test and throws.
     */
    private static void ensureZipPathSafety(final File outputFile, final File destDirectory) throws Exception {

        String destDirCanonicalPath = destDirectory.getCanonicalPath();
        String outputFilePath = outputFile.getCanonicalPath();

        if (!outputFilePath.startsWith(destDirCanonicalPath)) {
            throw new Exception(String.format(
                    "Found Zip Path Traversal Vulnerability. Output File: %s, Dest Dir: %s",
                    outputFilePath,
                    destDirCanonicalPath));
        }
    }

    /**
     * The gate is cleared before the report and the handler call, so the handler may start another
     * check.
     */
    private static void finishCheckBuild(BuildStatus status, Error error, ICheckBuildHandler handler) {
        _checkVersionInProgress = false;

        NXReport.getInstance().reportBuildCheckResult(getContext(), status, error);

        handler.onCheckBuildResult(status, error);
    }

    /**
     * The status is also stored in _patchStatus, which startDownload checks later.
     */
    static void finishCheckPatchVersion(PatchStatus status, Error error, @Nullable String[] groups, ICheckPatchVersionHandler handler) {
        _patchStatus = status;
        _checkVersionInProgress = false;

        NXReport.getInstance().reportPatchVersionCheckResult(getContext(), status, AppUtils.getGroupsPatchVersion(getContext(), groups), error);

        handler.onCheckPatchVersionResult(status, error);
    }

    static void finishCheckResource(PatchStatus patchUpdate, DownloadInformation targetFiles, Error error, ICheckResourceHandler handler) {
        _checkVersionInProgress = false;

        NXReport.getInstance().reportResourceCheckResult(getContext(), patchUpdate, targetFiles, error);

        handler.onCheckResourceResult(patchUpdate, targetFiles, error);
    }

    /**
     * Only the IDownloadHandler branch sends a download result report. The legacy handler just
     * receives the file map.
     */
    private static void finishDownload(Map<String, String> resultFiles, DownloadHandlerBase handler) {
        if (handler instanceof IDownloadResultHandler) {
            ((IDownloadResultHandler) handler).onComplete(resultFiles);
        } else if (handler instanceof IDownloadHandler) {
            int patchVersion = 0;
            if (_patch != null) {
                patchVersion = _patch.getPatchVersion();
            }
            NXReport.getInstance().reportDownloadResult(getContext(), patchVersion,_appStates, null);
            ((IDownloadHandler) handler).onComplete(resultFiles, patchVersion, null);
        }
    }

    /**
     * The legacy handler gets onError with no file info. The current handler gets a report and
     * onComplete with a null map and the error.
     */
    private static void finishDownloadWithError(Error error, DownloadHandlerBase handler) {
        if (handler instanceof IDownloadResultHandler) {
            ((IDownloadResultHandler) handler).onError(error, null);
        } else if (handler instanceof IDownloadHandler) {
            int patchVersion = 0;
            if (_patch != null) {
                patchVersion = _patch.getPatchVersion();
            }
            NXReport.getInstance().reportDownloadResult(getContext(), patchVersion,_appStates, error);

            ((IDownloadHandler) handler).onComplete(null, patchVersion, error);
        }
    }

    /**
     * Collects only the failed files. The legacy handler receives them as a FilesInfo. The current
     * handler receives name-to-path entries for those files, left empty when no context is
     * available, together with downloadsFail.
     */
    private static void finishDownloadWithFailedFiles(Map<String, DownloadFile> downloadedList) {
        if (downloadedList != null) {
            Map<String, DownloadFile> failFiles = new HashMap<>();

            for (DownloadFile file : downloadedList.values()) {
                if (file.getState() == NXPatcherFile.FileState.DownloadFail) {
                    failFiles.put(file.getFileName(), file);
                }
            }

            Error error = Error.downloadsFail();

            if (_patcherDownloadHandler instanceof IDownloadResultHandler) {
                ArrayList<DownloadFile> list = new ArrayList<>(failFiles.values());
                ((IDownloadResultHandler) _patcherDownloadHandler).onError(error, new FilesInfo(list));
            } else if (_patcherDownloadHandler instanceof IDownloadHandler) {
                int patchVersion = 0;
                if (_patch != null) {
                    patchVersion = _patch.getPatchVersion();
                }

                NXReport.getInstance().reportDownloadResult(getContext(), patchVersion, _appStates, error);

                Map<String, String> resultFiles = new HashMap<>();
                if (getContext() != null) {
                    for (DownloadFile downloadFile : failFiles.values()) {
                        String filePath = downloadFile.getFileName();
                        resultFiles.put(filePath, PatchFileStore.getResourceFile(getContext(), filePath).getAbsolutePath());
                    }
                }

                ((IDownloadHandler) _patcherDownloadHandler).onComplete(resultFiles, patchVersion, error);
            }
        }
    }

    /**
     * Clears the gate that init set before its network work.
     */
    private static void finishInit(boolean success, Error error, IPatcherInitHandler handler) {
        _checkVersionInProgress = false;

        NXReport.getInstance().reportInitResult(getContext(), success, error);

        handler.onInitResult(success, error);
    }

    private static void finishValidateResource(Error error, IValidateResourceHandler handler) {
        _checkVersionInProgress = false;

        NXReport.getInstance().reportValidateResult(NXPatcher.getContext(), error);

        handler.onValidateResourceResult(error);
    }

    /**
     * Creates the thread on first use and reuses it afterwards, so checks, analysis, OBB
     * extraction and version requests share one queue.
     */
    private static Handler getCheckVersionHandlerThread() {
        if (_checkVersionHandlerThread == null) {
            HandlerThread thread = new HandlerThread("com.callalin.pub.bar.versioncheck");
            thread.start();

            _checkVersionHandlerThread = new Handler(thread.getLooper());
        }

        return _checkVersionHandlerThread;
    }

    public static Config getConfig() {
        if (_config == null) {
            _config = new Config();
        }

        return _config;
    }

    /**
     * Returns null when no context was stored or the stored one has been collected.
     */
    public static Context getContext() {
        if (_contextRef != null && _contextRef.get() != null) {
            return _contextRef.get();
        }

        return null;
    }

    /**
     * Built once and reused, so the binds from DownloadStartTask and DownloadStopTask and the
     * unbind in DownloadCompleteTask all use the same object.
     */
    private static ServiceConnection getDownloaderConnection() {
        if (_downloaderConnection == null) {
            _downloaderConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder binder) {
                    Logger.debug("Downloader is bound.");
                    // Each connection attaches the static listener and calls restartDownload on
                    // the binder.
                    _binder = (NXPatcherDownloadService.ServiceBinder) binder;
                    _binder.setListener(_downloaderHandler);
                    _binder.restartDownload();
                }

                @Override
                public void onServiceDisconnected(ComponentName arg0) {
                    Logger.info("Downloader is unbound");
                    // Only the binder reference is cleared. _downloaderConnection itself stays for
                    // later binds.
                    _binder = null;
                }

            };
        }

        return _downloaderConnection;
    }

    /**
     * Returns the names of the download target files in the map's key order, or null when there is
     * no manifest or target map.
     */
    public static String[] getFileList() {
        if (_patch == null || _patch.getDownloadTargetFiles() == null) {
            return null;
        }

        String[] fileList = new String[_patch.getDownloadTargetFiles().size()];
        int cnt = 0;
        for (String name : _patch.getDownloadTargetFiles().keySet()) {
            fileList[cnt++] = name;
        }

        return fileList;
    }

    public static String getFilePath(Context context, String filePath) {
        return PatchFileStore.getFilePath(context, filePath);
    }

    /**
     * Returns the absolute path of the resource folder, or null when PatchFileStore has none.
     */
    public static String getFileRoot(Context context) {
        return PatchFileStore.getResourceFolder(context) == null ? null : PatchFileStore.getResourceFolder(context).getAbsolutePath();
    }

    /**
     * Returns an empty string when no manifest is loaded.
     */
    static String getPatchFileBaseUrl() {
        if (_patch != null) {
            return _patch.getPatchFileBaseUrl();
        }

        return "";
    }

    public static String getSdkVersion() {
        return AppUtils.getSdkVersion();
    }

    /**
     * Starts the SDK. It requests version data, downloads patch data for the manifest, removes
     * files the patch no longer lists, and then calls the handler with success or an Error. If a
     * download is running, it is stopped first, and the version request goes ahead only when the
     * stop reports userCancelled.
     */
    public static void init(Context context, IPatcherInitHandler handler) {
        // Runs even when the handler is null, before any other check.
        PatchFileStore.resetDefaultDirectory();

        if (handler == null) {
            return;
        }

        if (context != null) {
            _contextRef = new WeakReference<>(context.getApplicationContext());
        }

        // A second init while a gated check runs is ignored, and its handler never hears back.
        if (_checkVersionInProgress) {
            return;
        }

        _checkVersionInProgress = true;

        // The native libraries are loaded on every init. Failures are reported, not thrown.
        loadNativeLibrary();

        if (_contextRef != null && _contextRef.get() != null) {
            final Context ctx = _contextRef.get();

            NXReport.getInstance().init(ctx);
            NXReport.getInstance().reportInitCall(_contextRef.get());

            if (getConfig().isDebugMode()) {
                showDebugToast(_contextRef.get());
            }
        }

        // Runs when requestVersion finishes. An error or a missing JSON body ends init with
        // failure. Error.build returns null when the response carries no error object, so a
        // missing body fails without an Error.
        final ApiRequester.ResultCallback versionCallback = new ApiRequester.ResultCallback() {
            @Override
            public void onResponse(final ApiResponse response) {
                if (response.getError() != null || response.getJson() == null) {
                    finishInit(false, Error.build(_contextRef.get(), response.getStatus(), response.getError()), handler);
                    return;
                }

                downloadPatchData(_contextRef.get(), new PatchManifest.PatchDataCallback() {
                    @Override
                    public void onComplete(Error error) {
                        if (error != null) {
                            finishInit(false, error, handler);
                            return;
                        }

                        // Resources outside the manifest are removed only once patch data is
                        // ready.
                        deleteFilesNotInPatch(_contextRef.get());
                        finishInit(true, null, handler);
                    }
                });
            }
        };

        if (!NXPatcherDownloadService.isDownloading()) {
            // The SDK configuration request is sent alongside the version work. Its result updates
            // getConfig whenever it arrives.
            loadSdkConfig();

            Handler contextArea = getCheckVersionHandlerThread();
            contextArea.post(new Runnable() {
                @Override
                public void run() {
                    // OBB extraction runs before the version request, on the check thread.
                    unzipOBB(_contextRef.get());
                    requestVersion(_contextRef.get(), versionCallback);
                }
            });
        } else {
            // The temporary handler removes itself when answered. Only a userCancelled result
            // leads on to the version request.
            stopDownloadForPatcher( context , new IDownloadHandler() {
                @Override
                public void onDownloadProgress(DownloadInformation downloadFilesInfo) {
                }

                @Override
                public void onFileDownloaded(String fileName, String filePath) {
                }

                @Override
                public void onComplete(Map<String, String> resultFiles, int patchVersion, Error error) {
                    if (_patcherDownloadHandler == this) _patcherDownloadHandler = null;
                    if (error != null && error._code == Error.CodeUserCanceled) {
                        requestVersion(_contextRef.get(), versionCallback);
                    }
                }
            });
        }
    }

    /**
     * Resets the version, status and download-progress fields at the start of every
     * requestVersion, so stale data does not mix with the new response. _contextRef, _config and
     * the binder are left alone.
     */
    static void initializeClassVariable() {
        _version = null;
        _patch = null;
        _buildStatus = null;
        _patchStatus = null;
        _patchInfo = null;
        _downloadInformation = null;
        _downloadingGroupList = new HashSet<>();
        _oldAnalyzing = false;
        _appForeground = true;
        _appStates = null;
        _downloadedSize = 0;
        _downloadedCount = 0;
    }

    /**
     * Reads a static String field named by eventName from a tracking class through reflection. If
     * the value is non-empty, it calls that class's static trackingEvent(String) with it;
     * otherwise nothing is sent.
     */
    private static void invokeTrackingEventMethod(String eventName) {
        String trackingEvent = (String) com.callalin.pub.bar.tracking.ReflectionUtils.getStaticFieldValue("com.callalin.platform.ads.NXPToyAdsEventConstants", eventName);
        if (!TextUtils.isEmpty(trackingEvent)) {
            com.callalin.pub.bar.tracking.ReflectionUtils.invokeStaticMethod("com.callalin.platform.ads.NXPToyAds", "trackingEvent", new Class[] { String.class }, trackingEvent);
        }
    }

    /**
     * Whitespace-only text counts as empty; for example "  " returns true.
     */
    public static boolean isNullOrEmpty(String data) {
        return data == null || data.trim().isEmpty();
    }

    public static boolean isXDeltaAvailable() {
        return _isXDeltaAvailable;
    }

    /**
     * The two libraries are loaded separately, so a failure of the first does not stop the second.
     * Only the second sets _isXDeltaAvailable.
     */
    static void loadNativeLibrary() {
        try {
            System.loadLibrary("patcher");
        } catch (UnsatisfiedLinkError e) {
            Logger.warn("Fail Load Library patcher");
            e.printStackTrace();
            NXReport.getInstance().reportError(e.getLocalizedMessage(), PatchFileStore.getStackTraceText(e));
        } catch (Exception e) {
            e.printStackTrace();
            NXReport.getInstance().reportError(e.getLocalizedMessage(), PatchFileStore.getStackTraceText(e));
        }

        try {
            System.loadLibrary("xdelta3patcher");
            _isXDeltaAvailable = true;
        } catch (UnsatisfiedLinkError e) {
            Logger.warn("Fail Load Library xdelta3patcher");
            e.printStackTrace();
            _isXDeltaAvailable = false;
            NXReport.getInstance().reportError(e.getLocalizedMessage(), PatchFileStore.getStackTraceText(e));
        } catch (Exception e) {
            e.printStackTrace();
            _isXDeltaAvailable = false;
            NXReport.getInstance().reportError(e.getLocalizedMessage(), PatchFileStore.getStackTraceText(e));
        }
    }

    /**
     * Requests the SDK configuration. On success, the language is the configured one in lower
     * case, or the device default, and the config values and localized strings are saved for it.
     * On error, the values cached in preferences are applied instead. _contextRef must hold a
     * context.
     */
    private static void loadSdkConfig() {
        new ApiRequest<>(_contextRef.get(), ServerInfo.PATCH, EndpointType.SDK_CONFIG, ApiRequester.HttpMethod.GET, null, new ApiRequester.ResultCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.getError() == null) {
                    String useLanguage = null;
                    if (isNullOrEmpty(getConfig().language)) {
                        useLanguage = AppUtils.getDefaultLanguage();
                    } else {
                        useLanguage = getConfig().language.toLowerCase();
                    }
                    getConfig().loadConfig(response.getJson(), useLanguage);
                    LocalizedStrings.save(_contextRef.get(), response.getJson(), useLanguage);

                } else {
                    getConfig().loadConfig();
                }
            }
        }).send(_contextRef.get().getApplicationContext());
    }

    /**
     * Opens the store with the application context and returns the result of AppUtils.openMarket.
     */
    public static boolean moveToMarket(Context context) {
        return AppUtils.openMarket(context.getApplicationContext());
    }

    /**
     * Clears all patch state and files. A running download is stopped first, and the data is then
     * removed from the stop callback whatever error it reports.
     */
    public static void removeAllPatch(Context context) {
        Context ctx = context.getApplicationContext();
        final WeakReference<Context> contextRef = new WeakReference<>(ctx);

        if (NXPatcherDownloadService.isDownloading()) {
            stopDownloadForPatcher(context, new IDownloadHandler() {
                @Override
                public void onDownloadProgress(DownloadInformation downloadFilesInfo) {
                }

                @Override
                public void onFileDownloaded(String fileName, String filePath) {
                }

                @Override
                public void onComplete(Map<String, String> resultFiles, int patchVersion, Error error) {
                    if (_patcherDownloadHandler == this) _patcherDownloadHandler = null;
                    removeAllPatchData(contextRef.get());
                }
            });
        } else {
            removeAllPatchData(contextRef.get());
        }
    }

    /**
     * In-memory state is cleared first, then the temp, patch and resource directories.
     */
    private static void removeAllPatchData(Context context) {
        _patch = null;
        _version = null;
        _patchInfo = null;
        _patchStatus = null;
        _buildStatus = null;
        _downloadInformation = null;

        PatchFileStore.clearTempDirectory(context.getApplicationContext());
        PatchFileStore.clearPatchDirectory(context.getApplicationContext());
        PatchFileStore.clearResourceDirectory(context.getApplicationContext());
    }

    /**
     * Second step of the static fallback. After the group request succeeds, version info is built
     * from both JSON bodies. Errors go straight to the callback without touching state.
     */
    static void requestGroupVersionData(@NonNull Context context, JSONObject versionResult, ApiRequester.ResultCallback callback) {
        ApiRequest<ApiRequest.BaseBody> groupRequest = new ApiRequest<>(context, ServerInfo.PATCH, EndpointType.GROUP, ApiRequester.HttpMethod.GET, null, new ApiRequester.ResultCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.getError() != null || response.getJson() == null) {
                    callback.onResponse(response);
                    return;
                }

                JSONObject groupJson = response.getJson();

                Logger.info("Static CheckVersion Response\n" + versionResult.toString());
                Logger.info("Group Response\n" + groupJson.toString());

                _version = new PatchVersionInfo(context, versionResult, groupJson);
                _patch = _version.getPatchManifest();
                // As in requestVersion, _buildStatus stays null without a manifest, and
                // startDownload then fails with sdkInitFirst.
                if (_patch != null) {
                    _buildStatus = new BuildStatus(context, _version);
                }

                callback.onResponse(response);
            }
        });
        groupRequest.send(context);
    }

    /**
     * First step of the static fallback: a GET for the version JSON, chained on success to
     * requestGroupVersionData.
     */
    static void requestStaticVersionData(@NonNull Context context, ApiRequester.ResultCallback callback) {
        ApiRequest<ApiRequest.BaseBody> versionRequest = new ApiRequest<>(context, ServerInfo.PATCH, EndpointType.STATIC_VERSION_CEHCK, ApiRequester.HttpMethod.GET, null, new ApiRequester.ResultCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.getError() != null || response.getJson() == null) {
                    callback.onResponse(response);
                    return;
                }

                JSONObject versionReturn = response.getJson();

                requestGroupVersionData(context, versionReturn, callback);
            }
        });
        versionRequest.send(context);
    }

    /**
     * Clears state, then POSTs a version check. A response with a manifest stores version,
     * manifest and build status. An error the server did not define, as judged by
     * isUndefinedServerError, switches to the static version and group endpoints. Every other case
     * goes to the callback unchanged, including a successful response without a manifest.
     */
    static void requestVersion(@NonNull Context context, ApiRequester.ResultCallback callback) {
        initializeClassVariable();

        ApiRequester.ResultCallback patchVersionCallback = new ApiRequester.ResultCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.getError() == null) {
                    _version = new PatchVersionInfo(context, response);
                    _patch = _version.getPatchManifest();
                    if (_patch != null) {
                        _buildStatus = new BuildStatus(context, _version);
                        callback.onResponse(response);
                        return;
                    }
                }


                if (response.getError() != null && Error.isUndefinedServerError(response.getError().getCode(), response.getStatus())) {
                    requestStaticVersionData(context, callback);
                } else {
                    callback.onResponse(response);
                }
            }
        };

        ApiRequest<ApiRequest.ExtendedBody> versionRequest = new ApiRequest<>(context, ServerInfo.PATCH, EndpointType.VERSION_CHECK, ApiRequester.HttpMethod.POST, new ApiRequest.ExtendedBody(), patchVersionCallback);
        versionRequest.send(context.getApplicationContext());
    }

    @Deprecated
    public static void resumeDownload(final Context context, final IDownloadHandler handler) {
        resumeDownloadInternal(context, handler);
    }

    @Deprecated
    public static void resumeDownload(final Context context, final IDownloadResultHandler handler) {
        resumeDownloadInternal(context, handler);
    }

    /**
     * The handler is registered only for a non-null context, and then the start runs. When a
     * download is already running, this only attaches the handler.
     */
    private static void resumeDownloadInternal(final Context context, final DownloadHandlerBase handler) {
        if (context != null) {
            _contextRef = new WeakReference<>(context.getApplicationContext());
            setDownloadHandler(context, handler);
        }

        startDownloadInternal(context, handler);
    }

    /**
     * The legacy handler receives the _patchInfo field as it stands. The current handler receives
     * _downloadInformation.
     */
    private static void sendDownloadProgress(DownloadHandlerBase handler) {
        if (handler instanceof IDownloadResultHandler) {
            ((IDownloadResultHandler) handler).onProgress(_patchInfo);
        }

        if (handler instanceof IDownloadHandler) {
            ((IDownloadHandler) handler).onDownloadProgress(_downloadInformation);
        }
    }

    public static void setConfig(Config config) {
        _config = config;
    }

    /**
     * Rebuilds the manifest's download order. Listed names that are targets keep their listed
     * order, and every unlisted target follows in key-set order. For example, targets {a,b,c} and
     * [c,x,a] give [c,a,b]. Unknown names are ignored, and a name repeated in the array is added
     * once per occurrence.
     */
    static void setDownloadFiles(String[] itemFileList) {
        _patch.getSortedDownloadFiles().clear();

        for (String itemFile : itemFileList) {
            if (_patch.getDownloadTargetFiles().containsKey(itemFile)) {
                _patch.getSortedDownloadFiles().add(itemFile);
            }
        }

        List<String> targetFileList = Arrays.asList(itemFileList);
        List<String> downloadFileList = new ArrayList<>(_patch.getDownloadTargetFiles().keySet());
        downloadFileList.removeAll(targetFileList);

        if (!downloadFileList.isEmpty()) {
            _patch.getSortedDownloadFiles().addAll(downloadFileList);
        }
    }

    /**
     * Only an Activity context registers a handler. Any other context, or a null handler, leaves
     * the current registration unchanged.
     */
    public static void setDownloadHandler(Context context, DownloadHandlerBase handler) {
        if (context != null && handler != null && context instanceof Activity) {
            _downloadContextRef = new WeakReference<>((Activity) context);
            _patcherDownloadHandler = handler;
        }
    }

    /**
     * Unknown names are ignored.
     */
    private static void setFileDownloadCompleted(String fileName) {
        if (_patch != null && _patch.getDownloadTargetFiles().containsKey(fileName)) {
            Logger.debug(fileName + " is Download Completed.");

            _patch.getDownloadTargetFiles().get(fileName).setState(NXPatcherFile.FileState.Completed);
        }
    }

    /**
     * The array must have exactly as many names as there are download targets; for example, 3
     * targets need a 3-element array. setDownloadFiles then matches the names themselves.
     */
    public static void setFileList(String[] itemFileList) {
        if (itemFileList == null || _patch.getDownloadTargetFiles().size() != itemFileList.length) {
            Logger.error("Failed to set download target file list with the array you sent. Please ensure that the String array to be passed is correct. ");
            return;
        }

        setDownloadFiles(itemFileList);
    }

    /**
     * Posts the toast to the main looper because init may run on a thread without a looper. The
     * app id comes from the config when set, otherwise from the app.
     */
    static void showDebugToast(final Context context) {
        if (context == null) {
            return;
        }

        String id = getConfig().getAppId() == null ? AppUtils.getAppId(context) : getConfig().getAppId();
            final String appId = id;
            final int buildNumber = AppUtils.getBuildNumber(context);
            final String buildVersion = AppUtils.getBuildVersionName(context);
            final String version = AppUtils.getSdkVersion();

            Looper looper = Looper.getMainLooper();
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    String message = String.format("SDK Version v%s\nAppID %s\nBuildNumber %s\nBuildVersion %s", version, appId, buildNumber, buildVersion);
                    Toast.makeText(context, "NXPatcher Debug Mode\n" + message, Toast.LENGTH_LONG).show();
                }
        });
    }

    public static void startDownload(final Context context, final IDownloadHandler handler) {
        startDownloadInternal(context, handler);
    }

    @Deprecated
    public static void startDownload(final Context context, final IDownloadResultHandler handler) {
        startDownloadInternal(context, handler);
    }

    /**
     * Runs the checks on a new thread and then starts DownloadStartTask. While the service is
     * already downloading, it only attaches the handler to that download. Errors found here reach
     * the handler on this background thread.
     */
    private static void startDownloadInternal(final Context context, final DownloadHandlerBase handler) {
        if (context != null) {
            _contextRef = new WeakReference<>(context.getApplicationContext());
        }

        if (NXPatcherDownloadService.isDownloading()) {
            setDownloadHandler(context, handler);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    NXReport.getInstance().reportDownloadStartCall(context);
                }
                if (context != null && _patch != null) {

                    com.callalin.pub.bar.tracking.StatusNotifier.getInstance().trackDownloadStart(
                            _patch.getDownloadedSize(),
                            _patch.getTotalCount(),
                            PatchFileStore.getUsableSpace2(context),
                            _downloadingGroupList);
                }

                // The checks run in this order: not initialized, unusable patch status, already
                // latest, then storage.
                if (_buildStatus == null) {
                    finishDownloadWithError(Error.sdkInitFirst(), handler);
                    return;
                } else if (_patchStatus == null || _downloadInformation == null || _patchStatus.getStatus() == Status.Patch.Error) {
                    finishDownloadWithError(Error.inappropriatePatchStatus(), handler);
                    return;
                } else if (_patchStatus.getStatus() == Status.Patch.Latest) {
                    finishDownloadWithError(Error.alreadyUpdated(), handler);
                    return;
                }
                // The space needed is the remaining bytes times the storage rate. For example,
                // total 1000, downloaded 400 and rate 1.5 need 900 bytes free. A usable space of 0
                // gets its own error.
                long usableSpace = PatchFileStore.getUsableSpace2(context);

                if (usableSpace == 0) {
                    finishDownloadWithError(Error.usableSpaceZero(), handler);
                    return;
                } else if (usableSpace < (_downloadInformation.getTotalByte() - _downloadInformation.getDownloadedByte()) * getConfig().getStorageRate()) {
                    finishDownloadWithError(Error.notEnoughStorage(), handler);
                    return;
                }

                // After an earlier service start, the stored groups are re-read and the manifest
                // is re-analyzed, so the target list and progress are rebuilt from that analysis.
                // An empty stored list ends with sdkInitFirst.
                if (_oldAnalyzing) {
                    _downloadingGroupList = PatchFileStore.readDownloadingGroup(context);
                    if (_downloadingGroupList.isEmpty()) {
                        _oldAnalyzing = false;
                        finishDownloadWithError(Error.sdkInitFirst(), handler);
                        return;
                    } else {
                        if (_contextRef != null && _contextRef.get() != null) {
                            _patch.analyze(context, _downloadingGroupList, false, new PatchManifest.AnalyzeListener() {
                                @Override
                                public void onAnalyzed(long analyzedSize) {
                                    // The sorted order is reset to the target map's own key order.
                                    setDownloadFiles(_patch.getDownloadTargetFiles().keySet().toArray(new String[0]));

                                    // Download information is created if none exists, with the
                                    // prev and downloaded counts seeded from the manifest when the
                                    // analysis reports a positive size.
                                    if (_downloadInformation == null) {
                                        DownloadInformation downloadInfo = new DownloadInformation();
                                        downloadInfo.setTargetPatchVersion(_patch.getPatchVersion());

                                        if (analyzedSize > 0) {
                                            downloadInfo.setPrevDownloadedByte(_patch.getDownloadedSize());
                                            downloadInfo.setPrevDownloadedFileCount(_patch.getDownloadedFileCount());
                                            downloadInfo.setDownloadedByte(_patch.getDownloadedSize());
                                            downloadInfo.setDownloadedFileCount(_patch.getDownloadedFileCount());
                                        }

                                        _downloadInformation = downloadInfo;
                                    }

                                    _downloadInformation.setDownloadedByte(_patch.getDownloadedSize());
                                    _downloadInformation.setDownloadedFileCount(_patch.getDownloadedFileCount());
                                }

                                @Override
                                public void onProgress(int downloadedCount, int downloadedSize) {
                                }
                            });
                        }
                    }
                }

                // Still null when neither a check nor the analysis above has created it.
                if (_downloadInformation == null) {
                    finishDownloadWithError(Error.sdkInitFirst(), handler);
                    return;
                }

                if (_buildStatus.getStatus() == Status.Build.UpdateNeeded) {
                    finishDownloadWithError(Error.inappropriateBuildStatus(), handler);
                    return;
                } else if (!AppUtils.isNetworkAvailable(context)) {
                    finishDownloadWithError(Error.connectionError(), handler);
                    return;
                }

                // Progress is stored before the group list is re-read from storage just below, so
                // it uses the set held in memory.
                storeDownloadingInfo(context);

                // The app-state history restarts with each download.
                _appStates = null;
                setDownloadHandler(context, handler);

                _downloadingGroupList = PatchFileStore.readDownloadingGroup(context);
                new DownloadStartTask().execute();
            }
        }).start();
    }

    public static void stopDownload(Context context, @Nullable IDownloadHandler handler) {
        stopDownloadInternal(context, handler);
    }

    @Deprecated
    public static void stopDownload(Context context, @Nullable IDownloadResultHandler handler) {
        stopDownloadInternal(context, handler);
    }

    /**
     * Registers the handler for Activity contexts only, clears the in-memory group set and stops
     * the service through DownloadStopTask. context must not be null.
     */
    private static void stopDownloadInternal(Context context, @Nullable DownloadHandlerBase handler) {
        _contextRef = new WeakReference<>(context.getApplicationContext());
        setDownloadHandler(context, handler);

        _downloadingGroupList.clear();
        new DownloadStopTask().execute();
    }

    /**
     * The stop that init, validateResource and removeAllPatch ask for. Their handler is kept for
     * any context (setDownloadHandler keeps one only for an Activity), so the stop reaches it; it
     * lets go of itself once answered, so a later download does not call it again.
     */
    private static void stopDownloadForPatcher(Context context, IDownloadHandler handler) {
        _downloadContextRef = new WeakReference<>(context.getApplicationContext());
        _patcherDownloadHandler = handler;
        stopDownloadInternal(context, handler);
    }

    /**
     * Writes the start time, totals, already-downloaded counts and the group set to the "nxpub"
     * preferences. Each group's current version goes under "<group>_prev_patch_version", for
     * example ui_prev_patch_version. apply() writes asynchronously.
     */
    private static void storeDownloadingInfo(Context context) {
        SharedPreferences patchPreferences = AppUtils.getPreferences(context, "nxpub");
        SharedPreferences.Editor editor = patchPreferences.edit();

        editor.putLong("start_time", System.currentTimeMillis());

        if (NXPatcher._downloadInformation != null) {
            editor.putLong("total_size", NXPatcher._downloadInformation.getTotalByte());
            editor.putInt("total_count", NXPatcher._downloadInformation.getTotalFileCount());
            editor.putLong("prev_downloaded_size", NXPatcher._downloadInformation.getDownloadedByte());
            editor.putInt("prev_downloaded_count", NXPatcher._downloadInformation.getDownloadedFileCount());
        }

        if (NXPatcher._downloadingGroupList != null) {
            editor.putStringSet("downloading_group", NXPatcher._downloadingGroupList);

            for (String group : NXPatcher._downloadingGroupList) {
                editor.putInt(group + "_prev_patch_version", AppUtils.getCurrentGroupVersion(context, group));
            }
        }

        editor.apply();
    }

    /**
     * Looks for main OBB files in the app's OBB folder and extracts the chosen one into the
     * resource folder. A file qualifies when its path ends in .obb and contains /main., and every
     * all-digit dot-separated part of its name is a candidate version. For example,
     * main.42.pkg.obb yields 42, which is used if it is above the saved OBB version and no higher
     * than the app build number. The highest candidate wins, and on a tie the later file wins.
     */
    private static void unzipOBB(Context context) {
        File obbDir = context.getObbDir();

        if (obbDir == null || !obbDir.exists()) {
            return;
        }

        List<File> obbFiles = PatchFileStore.listAllFiles(obbDir);
        File mainObb = null;
        int mainVersion = 0;
        int obbVersion = PatchFileStore.getObbVersion(context);
        if (obbFiles != null && !obbFiles.isEmpty()) {
            for (File obbFile : obbFiles) {
                if (obbFile.getAbsolutePath().endsWith(".obb") && obbFile.getAbsolutePath().contains("/main.")) {
                    String fileName = obbFile.getAbsolutePath().substring(obbFile.getAbsolutePath().lastIndexOf("/main."));
                    for (String part : fileName.split("\\.")) {
                        if (part.matches("\\d+")) {
                            int version = Integer.parseInt(part);
                            if (version >= mainVersion && version > obbVersion && AppUtils.getBuildNumber(context) >= version) {
                                mainObb = obbFile;
                                mainVersion = version;
                            }
                        }
                    }
                }
            }
        }

        try {
            if (mainObb != null && mainObb.exists()) {
                // The version is saved before extraction, so even if extraction throws, the same
                // version is skipped on the next init.
                PatchFileStore.saveObbVersion(context, mainVersion);
                Logger.info(String.format("v%d obb is unzipped.", mainVersion));
                unzipOBBFile(mainObb, PatchFileStore.getResourceFolder(context));
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Streams each entry under root: directory entries are created, and file entries are written
     * through an 8 KB buffer. An entry that resolves outside root stops extraction and keeps the
     * entries already written. Other exceptions are rethrown wrapped in an IOException.
     */
    private static void unzipOBBFile(File obbFile, File root) throws IOException {
        try (final ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(obbFile)))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File fileOrDirectory = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    fileOrDirectory.mkdirs();
                } else {

                    try {
                        ensureZipPathSafety(fileOrDirectory, root);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    try (final FileOutputStream fos = new FileOutputStream(fileOrDirectory)) {
                        int len;
                        while ((len = zis.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Requests version data and patch data again, then fully validates every group of the manifest
     * with progress callbacks. Success gives a null error. A failed validation deletes the stored
     * patch version map and reports needPatchRecovery. As with init, a running download is stopped
     * first, and the work continues only on userCancelled.
     */
    public static void validateResource(final Context context, final Config config, final IValidateResourceHandler handler) {
        if (context != null) {
            _contextRef = new WeakReference<>(context.getApplicationContext());
        }

        if (_checkVersionInProgress) {
            return;
        }

        _checkVersionInProgress = true;

        NXReport.getInstance().reportValidateCall(_contextRef.get());

        final ApiRequester.ResultCallback versionCallback = new ApiRequester.ResultCallback() {
            @Override
            public void onResponse(final ApiResponse response) {
                if (response.getError() != null || response.getJson() == null) {
                    finishValidateResource(Error.build(_contextRef.get(), response.getStatus(), response.getError()), handler);
                    return;
                }

                downloadPatchData(_contextRef.get(), new PatchManifest.PatchDataCallback() {
                    @Override
                    public void onComplete(Error error) {
                        if (error == null) {
                            Set<String> groups = new HashSet<>(_patch.getFiles().keySet());
                            PatchManifest.ProgressListener progressListener = new PatchManifest.ProgressListener() {
                                @Override
                                public void onProgress(int validateCount, int allCount) {
                                    handler.onValidateResourceProgress(validateCount, allCount);
                                }
                            };
                            if (_patch.validate(_contextRef.get(), groups, true, progressListener)) {
                                finishValidateResource(null, handler);
                                return;
                            }

                            PatchFileStore.deletePatchVersionMap(_contextRef.get());
                            error = Error.needPatchRecovery();
                        }

                        finishValidateResource(error, handler);
                    }
                });

            }
        };

        // A given config replaces the current one before the request is posted.
        if (config != null) {
            setConfig(config);
        }

        if (!NXPatcherDownloadService.isDownloading()) {
            Handler contextArea = getCheckVersionHandlerThread();
            contextArea.post(new Runnable() {
                @Override
                public void run() {
                    requestVersion(_contextRef.get(), versionCallback);
                }
            });
        } else {
            stopDownloadForPatcher( context , new IDownloadHandler() {
                @Override
                public void onDownloadProgress(DownloadInformation downloadFilesInfo) {
                }

                @Override
                public void onFileDownloaded(String fileName, String filePath) {
                }

                @Override
                public void onComplete(Map<String, String> resultFiles, int patchVersion, Error error) {
                    if (_patcherDownloadHandler == this) _patcherDownloadHandler = null;
                    if (error != null && error._code == Error.CodeUserCanceled) {
                        requestVersion(_contextRef.get(), versionCallback);
                    }
                }
            });
        }
    }

    /**
     * Checks the default group with file verification, through the legacy checkVersion path.
     */
    public static void verifyResource(final Context context, final ICheckVersionResultHandler handler) {
        verifyResource(context, DEFAULT_GROUP_NAME, handler);
    }

    public static void verifyResource(Context context, String group, ICheckVersionResultHandler handler) {
        checkVersion(context, group, true, handler);
    }

    /**
     * Adapts the resource check to the legacy handler. Progress passes through, and on success the
     * handler receives the shared PatchInformation view rather than the check's own results.
     */
    static void wrappedCheckVersion(Context context, String[] groups, boolean verifyFiles, boolean isInappropriateTarget, ICheckVersionResultHandler handler) {
        checkResource(context, groups, verifyFiles, isInappropriateTarget, new ICheckResourceHandler() {
            @Override
            public void onCheckResourceProgress(int allCount, int currentCount) {
                handler.onProgress(allCount, currentCount);
            }

            @Override
            public void onCheckResourceResult(PatchStatus patchUpdate, DownloadInformation downloadFilesInfo, Error error) {
                if (error != null) {
                    // The init-required error is replaced by one with the same code and a message
                    // that names checkVersion.
                    if (error._code == Error.CodeInitMethodNotCalled) {
                        Error deprecatedError = new Error(80119, "NXPatcher checkVersion Method has not been called. Please Call checkVersion first.");
                        handler.onError(deprecatedError);
                    } else {
                        handler.onError(error);
                    }
                    return;
                }

                if (_patchInfo == null) {
                    _patchInfo = new PatchInformation();
                }

                handler.onResult(_patchInfo);
            }
        });
    }

    /**
     * Receives the BuildStatus from checkBuild. error is non-null only when version data is
     * missing.
     */
    @Keep
    public interface ICheckBuildHandler {
        void onCheckBuildResult(BuildStatus buildUpdate, Error error);
    }

    @Keep
    public interface IPatcherInitHandler {
        void onInitResult(boolean isInit, Error error);
    }

    /**
     * Current download callback type. onComplete carries the result files, the manifest's patch
     * version (0 without a manifest), and an Error on failure or cancel.
     */
    @Keep
    public interface IDownloadHandler extends DownloadHandlerBase{
        void onDownloadProgress(DownloadInformation downloadInformation);
        void onFileDownloaded(String fileName, String filePath);
        void onComplete(Map<String, String> resultFiles, int patchVersion, Error error);
    }

    /**
     * Legacy download callback type, recognized by instanceof throughout the download path.
     */
    @Deprecated
    @Keep
    public interface IDownloadResultHandler extends DownloadHandlerBase {
        void onProgress(PatchInformation patchInfo);
        void onDownloaded(String fileName, String filePath);
        void onComplete(Map<String, String> resultFiles);
        void onError(Error error, FilesInfo filesInfo);
        void onStop();
    }

    @Deprecated
    @Keep
    public interface ICheckVersionResultHandler {
        void onResult(PatchInformation patchInfo);
        void onProgress(int allCount, int currentCount);
        void onError(Error error);
    }

    @Keep
    public interface ICheckPatchVersionHandler {
        void onCheckPatchVersionResult(PatchStatus patchStatus, Error error);
    }

    @Keep
    public interface ICheckResourceHandler {
        void onCheckResourceResult(PatchStatus patchUpdate, DownloadInformation downloadFilesInfo, Error error);
        void onCheckResourceProgress(int allCount, int currentCount);
    }

    @Keep
    public interface IValidateResourceHandler {
        void onValidateResourceResult(Error error);
        void onValidateResourceProgress(int allCount, int currentCount);
    }

    /**
     * Empty marker type that lets both handler interfaces share one field; the code tells them
     * apart with instanceof.
     */
    interface DownloadHandlerBase { }

    /**
     * Build status comparison. Latest when the required build version is not above the app build.
     * Otherwise UpdateAvailable if the latest build version, read from the static _version, is not
     * above it, and UpdateNeeded if it is. For example, with app build 10 and required 12, a
     * latest of 10 gives UpdateAvailable and a latest of 11 gives UpdateNeeded. The static
     * _version must be set before construction.
     */
    @Keep
    public static class BuildStatus {
        private Status.Build _buildStatus;

        /**
         * Used for the Error case, where no version data exists to compare.
         */
        private BuildStatus() {}

        BuildStatus(Context context, PatchVersionInfo version) {
            int appVersion = AppUtils.getBuildNumber(context);
            if (version.getBuildVersion() <= appVersion) {
                _buildStatus = Status.Build.Latest;
            } else {
                if (NXPatcher._version.getLatestBuildVersion() <= appVersion) {
                    _buildStatus = Status.Build.UpdateAvailable;
                } else {
                    _buildStatus = Status.Build.UpdateNeeded;
                }
            }
        }

        private void setStatus(Status.Build status) {
            _buildStatus = status;
        }

        public Status.Build getStatus() {
            return _buildStatus;
        }
    }

    /**
     * Client settings. Values from the SDK config endpoint override some of them through the
     * "nxpub_sdk_config" preferences.
     */
    @Keep
    public static class Config {
        /**
         * JSON and preference key names; loadConfig reads only some of them.
         */
        final String NXPatchConfigEnableSdkConfig = "enable_sdk_config";
        final String NXPatchConfigAppleId = "app_id";
        final String NXPatchConfigAutoMoveToMarket = "auto_move_to_market";
        final String NXPatchConfigAllowsCellular = "allows_cellular";
        final String NXPatchConfigConcurrentDownload = "concurrent_download";
        final String NXPatchConfigDownloadCompletedMessage = "download_completed_message";
        final String NXPatchConfigDownloadContinueMessage = "download_continue_message";
        final String NXPatchConfigDownloadProgressMessage = "download_progress_message";
        final String NXPatchConfigDownloadPausedMessage = "download_paused_message";
        final String NXPatchConfigDownloadFailedMessage = "error_download_fail";
        final String NXPatchConfigDebugMode = "debug_mode";
        final String NXPatchConfigLanguage = "language";
        final String NXPatchConfigTextureFormat = "texture_encoding_type";
        final String NXPatchConfigQualityLevel = "quality_level";
        final String NXPatchConfigStreamingAssetsPath = "streaming_assets_path";
        final String NXPatchConfigStorageRate = "storage_rate";
        final String NXPatchConfigUseNewApi = "use_new_api";
        final String NXPatchConfigMarketUrl = "market_url";

        private boolean useNewApi;
        private boolean autoMoveToMarket;
        private String appId;
        private int conDownload;
        private boolean allowCellular;
        private String downloadCompletedMessage;
        private String downloadProgressMessage;
        private String downloadPausedMessage;
        private String downloadFailedMessage;
        private File fileRoot;
        private boolean debugMode;
        private String language;
        private String textureFormat;
        private int qualityLevel;
        private String streamingAssetsPath;
        private double storageRate;
        private boolean systemDebug;
        private String marketUrl;

        /**
         * Defaults: new API on, 20 concurrent downloads, cellular allowed, storage rate 1.0 and an
         * empty market URL. systemDebug turns on when a system property equals "true", ignoring
         * case; a failure to read the property leaves it off.
         */
        private Config() {
            useNewApi = true;
            autoMoveToMarket = false;
            appId = null;
            conDownload = 20;
            allowCellular = true;
            downloadCompletedMessage = null;
            downloadProgressMessage = null;
            downloadPausedMessage = null;
            downloadFailedMessage = null;
            fileRoot = null;
            debugMode = false;
            language = null;
            textureFormat = null;
            qualityLevel = 0;
            streamingAssetsPath = null;
            storageRate = 1.0;
            systemDebug = false;
            marketUrl = "";

            try {
                systemDebug = "true".equalsIgnoreCase(AppUtils.getSystemProperty("debug.com.nexon.pub.bar"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Each factory starts from the defaults and sets only the given fields.
         */
        public static Config make(File fileRoot) {
            Config newConfig = new Config();
            newConfig.setFileRoot(fileRoot);
            return newConfig;
        }

        public static Config make(File fileRoot, boolean autoMoveToMarket, String appId) {
            Config newConfig = new Config();
            newConfig.autoMoveToMarket = autoMoveToMarket;
            newConfig.setFileRoot(fileRoot);
            newConfig.setAppId(appId);
            return newConfig;
        }

        public static Config make(String appId) {
            Config newConfig = new Config();
            newConfig.setAppId(appId);
            return newConfig;
        }

        public static Config make(boolean autoMoveToMarket) {
            Config newConfig = new Config();
            newConfig.autoMoveToMarket = autoMoveToMarket;
            return newConfig;
        }

        public boolean getAllowCellular() {
            return allowCellular;
        }

        public String getAppId() {
            return appId;
        }

        public boolean getAutoMoveToMarket() {
            return autoMoveToMarket;
        }

        public int getConcurrentNumber() {
            return conDownload;
        }

        /**
         * A null or blank custom message falls back to the localized string, and then to the
         * English default.
         */
        public String getDownloadCompletedMessage() {
            if (isNullOrEmpty(downloadCompletedMessage)) {
                return LocalizedStrings.get(NXPatcher.getContext(), "download_completed_message", "Download completed.");
            } else {
                return downloadCompletedMessage;
            }
        }

        public String getDownloadFailedMessage() {
            if (isNullOrEmpty(downloadFailedMessage)) {
                return LocalizedStrings.get(NXPatcher.getContext(), "error_download_fail", "Patch download failed.");
            } else {
                return downloadFailedMessage;
            }
        }

        public String getDownloadPausedMessage() {
            if (isNullOrEmpty(downloadPausedMessage)) {
                return LocalizedStrings.get(NXPatcher.getContext(), "download_paused_message", "Download has been stopped due to network issues.");
            } else {
                return downloadPausedMessage;
            }
        }

        public String getDownloadProgressMessage() {
            if (isNullOrEmpty(downloadProgressMessage)) {
                return LocalizedStrings.get(NXPatcher.getContext(), "download_progress_message", "Download {p} in progress...");
            } else {
                return downloadProgressMessage;
            }
        }

        public File getFileRoot() {
            return fileRoot;
        }

        public String getLanguage() {
            return language;
        }

        public String getMarketUrl() {
            return marketUrl;
        }

        public int getQualityLevel() {
            return qualityLevel;
        }

        public double getStorageRate() {
            return storageRate;
        }

        public String getStreamingAssetsPath() {
            return streamingAssetsPath;
        }

        public String getTextureFormat() {
            return textureFormat;
        }

        public boolean getUseNewApi() {
            return useNewApi;
        }

        /**
         * Debug mode is on if either the app enabled it or the system property did.
         */
        public boolean isDebugMode() {
            return debugMode || systemDebug;
        }

        /**
         * Applies only keys present in the cached preferences, so values set in code stay in place
         * for absent keys. The getters' default arguments never take effect, because contains() is
         * checked first.
         */
        public void loadConfig() {
            SharedPreferences sharedPreferences = AppUtils.getPreferences(_contextRef.get(), "nxpub_sdk_config");
            if (sharedPreferences.contains(NXPatchConfigAutoMoveToMarket)) {
                this.setAutoMoveToMarket(sharedPreferences.getBoolean(NXPatchConfigAutoMoveToMarket, false));
            }

            if (sharedPreferences.contains(NXPatchConfigAllowsCellular)) {
                this.setAllowCellular(sharedPreferences.getBoolean(NXPatchConfigAllowsCellular, true));
            }

            if (sharedPreferences.contains(NXPatchConfigConcurrentDownload)) {
                this.setConcurrentNumber(sharedPreferences.getInt(NXPatchConfigConcurrentDownload, 2));
            }

            if (sharedPreferences.contains(NXPatchConfigStorageRate)) {
                this.setStorageRate(sharedPreferences.getFloat(NXPatchConfigStorageRate, 1f));
            }

            if (sharedPreferences.contains(NXPatchConfigUseNewApi)) {
                this.setUseNewApi(sharedPreferences.getBoolean(NXPatchConfigUseNewApi, false));
            }

            if (sharedPreferences.contains(NXPatchConfigDownloadProgressMessage)) {
                this.setDownloadProgressMessage(sharedPreferences.getString(NXPatchConfigDownloadProgressMessage, "Download {p} in progress..."));
            }

            if (sharedPreferences.contains(NXPatchConfigDownloadCompletedMessage)) {
                this.setDownloadCompletedMessage(sharedPreferences.getString(NXPatchConfigDownloadCompletedMessage, "Download completed."));
            }

            if (sharedPreferences.contains(NXPatchConfigDownloadPausedMessage)) {
                this.setDownloadPausedMessage(sharedPreferences.getString(NXPatchConfigDownloadPausedMessage, "Download has been stopped due to network issues."));
            }

            if (sharedPreferences.contains(NXPatchConfigDownloadFailedMessage)) {
                this.setDownloadFailedMessage(sharedPreferences.getString(NXPatchConfigDownloadFailedMessage, "Patch download failed."));
            }

            if (sharedPreferences.contains(NXPatchConfigMarketUrl)) {
                this.setMarketUrl(sharedPreferences.getString(NXPatchConfigMarketUrl, ""));
            }
        }

        /**
         * Stores the server config in preferences, then applies it through loadConfig(). Null JSON
         * or an empty language just applies the cache. enable_sdk_config set to false clears the
         * cache and returns without reapplying, so in-memory values stay as they were. Each key
         * absent from the JSON is removed from the cache. A JSONException skips apply(), so
         * nothing from this response is stored before the reapply.
         */
        public void loadConfig(JSONObject json, String languageValue) {
            if (json == null || languageValue.length() <= 0) {
                loadConfig();
                return;
            }

            try {
                SharedPreferences sharedPreferences = AppUtils.getPreferences(_contextRef.get(), "nxpub_sdk_config");
                SharedPreferences.Editor editor = sharedPreferences.edit();

                if (json.has(NXPatchConfigEnableSdkConfig) && !json.getBoolean(NXPatchConfigEnableSdkConfig)) {
                    editor.clear();
                    editor.apply();
                    return;
                }

                if (json.has(NXPatchConfigAutoMoveToMarket)) {
                    editor.putBoolean(NXPatchConfigAutoMoveToMarket, json.getBoolean(NXPatchConfigAutoMoveToMarket));
                } else {
                    editor.remove(NXPatchConfigAutoMoveToMarket);
                }

                if (json.has(NXPatchConfigAllowsCellular)) {
                    editor.putBoolean(NXPatchConfigAllowsCellular, json.getBoolean(NXPatchConfigAllowsCellular));
                } else {
                    editor.remove(NXPatchConfigAllowsCellular);
                }

                if (json.has(NXPatchConfigConcurrentDownload)) {
                    editor.putInt(NXPatchConfigConcurrentDownload, json.getInt(NXPatchConfigConcurrentDownload));
                } else {
                    editor.remove(NXPatchConfigConcurrentDownload);
                }

                if (json.has(NXPatchConfigStorageRate)) {
                    // Stored as a float, so the value is rounded to float precision.
                    editor.putFloat(NXPatchConfigStorageRate, (float) json.getDouble(NXPatchConfigStorageRate));
                } else {
                    editor.remove(NXPatchConfigStorageRate);
                }

                if (json.has(NXPatchConfigUseNewApi)) {
                    editor.putBoolean(NXPatchConfigUseNewApi, json.getBoolean(NXPatchConfigUseNewApi));
                } else {
                    editor.remove(NXPatchConfigUseNewApi);
                }

                if (json.has(NXPatchConfigMarketUrl)) {
                    editor.putString(NXPatchConfigMarketUrl, json.getString(NXPatchConfigMarketUrl));
                } else {
                    editor.remove(NXPatchConfigMarketUrl);
                }

                // LocalizedStrings stores the message texts for the chosen language.
                LocalizedStrings.putFromJson(editor, json, NXPatchConfigDownloadProgressMessage, languageValue);
                LocalizedStrings.putFromJson(editor, json, NXPatchConfigDownloadCompletedMessage, languageValue);
                LocalizedStrings.putFromJson(editor, json, NXPatchConfigDownloadPausedMessage, languageValue);
                LocalizedStrings.putFromJson(editor, json, NXPatchConfigDownloadFailedMessage, languageValue);

                editor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            loadConfig();
        }

        public void setAllowCellular(boolean allowCellular) {
            this.allowCellular = allowCellular;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setAutoMoveToMarket(boolean autoMoveToMarket) {
            this.autoMoveToMarket = autoMoveToMarket;
        }

        public void setConcurrentNumber(int conDownload) {
            this.conDownload = conDownload;
        }

        public void setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
        }

        public void setDownloadCompletedMessage(String completedMessage) {
            this.downloadCompletedMessage = completedMessage;
        }

        public void setDownloadFailedMessage(String downloadFailedMessage) {
            this.downloadFailedMessage = downloadFailedMessage;
        }

        public void setDownloadPausedMessage(String pausedMessage) {
            this.downloadPausedMessage = pausedMessage;
        }

        public void setDownloadProgressMessage(String progressMessage) {
            this.downloadProgressMessage = progressMessage;
        }

        public void setFileRoot(File fileRoot) {
            this.fileRoot = fileRoot;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setMarketUrl(String marketUrl) {
            this.marketUrl = marketUrl;
        }

        public void setQualityLevel(int qualityLevel) {
            this.qualityLevel = qualityLevel;
        }

        public void setStorageRate(double storageRate) {
            this.storageRate = storageRate;
        }

        public void setStreamingAssetsPath(String streamingAssetsPath) {
            this.streamingAssetsPath = streamingAssetsPath;
        }

        /**
         * Stores the enum's string value; for example, ETC1A becomes "etc1-alpha".
         */
        public void setTextureFormat(ResourceConfig.TextureFormat textureFormat) {
            this.textureFormat = textureFormat.getValue();
        }

        public void setTextureFormat(String textureFormat) {
            this.textureFormat = textureFormat;
        }

        public void setUseNewApi(boolean useNewApi) {
            this.useNewApi = useNewApi;
        }

        /**
         * Serializes under its own short key names, not the preference keys. Optional values are
         * left out when null, and qualityLevel is left out when 0.
         */
        JSONObject toJson() {
            JSONObject result = new JSONObject();

            try {
                result.put("max_download", conDownload);
                result.put("auto_market", autoMoveToMarket);

                if (fileRoot != null) {
                    result.put("file_root", fileRoot.getAbsolutePath());
                }

                if (appId != null) {
                    result.put("app_id", appId);
                }

                if (downloadCompletedMessage != null) {
                    result.put("msg_complete", downloadCompletedMessage);
                }

                if (downloadProgressMessage != null) {
                    result.put("msg_progress", downloadProgressMessage);
                }

                result.put("allow_cell", allowCellular);

                if (language != null) {
                    result.put("config_language", language);
                }

                if (textureFormat != null) {
                    result.put("config_texture_format", textureFormat);
                }

                if (qualityLevel != 0) {
                    result.put("config_quality_level", qualityLevel);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * Keeps two size records: total covers the whole patch, including bytes fetched in earlier
     * sessions, and current covers only this session. The current values are derived at set time
     * by subtracting the prev values, so the prev setters must run first. For example, prev 300,
     * total 1000 and downloaded 450 give a current total of 700 and a current downloaded of 150.
     */
    @Keep
    public static class DownloadInformation {
        private NXPatcherDownloadSize currentDownloadSize;
        private NXPatcherDownloadSize totalDownloadSize;
        private int targetPatchVersion = 0;
        private long _prevDownloadedByte;
        private int _prevDownloadedFileCount;
        private Map<String, Integer> downloadGroup;

        public DownloadInformation() {
            this.currentDownloadSize = new NXPatcherDownloadSize();
            this.totalDownloadSize = new NXPatcherDownloadSize();
            this.downloadGroup = new HashMap<>();
        }

        /**
         * Records each group's version at check time, keyed by group name; a repeated name keeps
         * the last version.
         */
        void addDownloadGroupInfo(String groupName, int currentGroupVersion) {
            this.downloadGroup.put(groupName, currentGroupVersion);
        }

        public NXPatcherDownloadSize getCurrentDownloadSize() {
            return currentDownloadSize;
        }
        public Map<String, Integer> getDownloadGroup() {
            return downloadGroup;
        }

        public long getDownloadedByte() {
            return totalDownloadSize.getDownloadedByte();
        }
        public int getDownloadedFileCount() {
            return totalDownloadSize.getDownloadedFileCount();
        }

        long getPrevDownloadedByte() {
            return _prevDownloadedByte;
        }

        int getPrevDownloadedFileCount() {
            return _prevDownloadedFileCount;
        }

        public int getTargetPatchVersion() {
            return targetPatchVersion;
        }

        public long getTotalByte() {
            return totalDownloadSize.getTotalByte();
        }

        public NXPatcherDownloadSize getTotalDownloadSize() {
            return totalDownloadSize;
        }

        public int getTotalFileCount() {
            return totalDownloadSize.getTotalFileCount();
        }

        void setDownloadedByte(long downloadedByte) {
            totalDownloadSize.setDownloadedByte(downloadedByte);
            currentDownloadSize.setDownloadedByte(downloadedByte - _prevDownloadedByte);
        }
        void setDownloadedFileCount(int downloadFileCount) {
            totalDownloadSize.setDownloadedFileCount(downloadFileCount);
            currentDownloadSize.setDownloadedFileCount(downloadFileCount - _prevDownloadedFileCount);
        }

        void setPrevDownloadedByte(long byteSize) {
            _prevDownloadedByte = byteSize;
        }

        void setPrevDownloadedFileCount(int fileCount) {
            _prevDownloadedFileCount = fileCount;
        }

        void setTargetPatchVersion(int targetPatchVersion) {
            this.targetPatchVersion = targetPatchVersion;
        }

        void setTotalByte(long totalByte) {
            totalDownloadSize.setTotalByte(totalByte);
            currentDownloadSize.setTotalByte(totalByte - _prevDownloadedByte);
        }

        void setTotalFileCount(int totalFileCount) {
            totalDownloadSize.setTotalFileCount(totalFileCount);
            currentDownloadSize.setTotalFileCount(totalFileCount - _prevDownloadedFileCount);
        }
    }

    /**
     * Read-only view over the static status and download fields. Each getter reads the values
     * current at call time and falls back to Error, 0 or null when they are missing.
     */
    @Keep
    public static class PatchInformation {

        private PatchInformation() {
        }

        public Status.Build getBuildStatus() {
            if (_buildStatus == null) {
                return Status.Build.Error;
            }

            return _buildStatus.getStatus();
        }

        public NXPatcherDownloadSize getCurrentDownloadSize() {
            if (_downloadInformation == null) {
                return null;
            }

            return _downloadInformation.getCurrentDownloadSize();
        }

        public long getDownloadedByte() {
            if (_downloadInformation == null) {
                return 0;
            }

            return _downloadInformation.getTotalDownloadSize().getDownloadedByte();
        }

        public int getDownloadedFileCount() {
            if (_downloadInformation == null) {
                return 0;
            }

            return _downloadInformation.getTotalDownloadSize().getDownloadedFileCount();
        }

        public Status.Patch getPatchStatus() {
            if (_patchStatus == null) {
                return Status.Patch.Error;
            }

            return _patchStatus.getStatus();
        }

        public long getTotalByte() {
            if (_downloadInformation == null) {
                return 0;
            }

            return _downloadInformation.getTotalDownloadSize().getTotalByte();
        }

        public NXPatcherDownloadSize getTotalDownloadSize() {
            if (_downloadInformation == null) {
                return null;
            }

            return _downloadInformation.getTotalDownloadSize();
        }

        public int getTotalFileCount() {
            if (_downloadInformation == null) {
                return 0;
            }

            return _downloadInformation.getTotalDownloadSize().getTotalFileCount();
        }
    }

    @Keep
    public static class PatchStatus {
        private Status.Patch _patchStatus;

        PatchStatus() {}

        /**
         * Latest when there is no manifest or every group is at the manifest version; an empty set
         * also counts as latest. While the service downloads, the status is Downloading only if
         * the set equals the downloading groups, and UpdateNeeded otherwise. When no download
         * runs, checkPaused cleans up first, and the status is UpdateNeeded.
         */
        PatchStatus(Context context, PatchVersionInfo version, @NonNull Set<String> groups) {
            if (version.getPatchManifest() == null || checkLatest(context, groups, version)) {
                _patchStatus = Status.Patch.Latest;
            } else if (NXPatcherDownloadService.isDownloading()) {
                if (groups.equals(NXPatcher._downloadingGroupList)) {
                    _patchStatus = Status.Patch.Downloading;
                } else {
                    _patchStatus = Status.Patch.UpdateNeeded;
                }
            } else {
                checkPaused(context, groups, version);
                _patchStatus = Status.Patch.UpdateNeeded;
            }
        }

        private boolean checkLatest(Context context, Set<String> groups, PatchVersionInfo version) {
            int versionNumber = version.getPatchManifest().getPatchVersion();
            for (String group : groups) {
                if (versionNumber != AppUtils.getCurrentGroupVersion(context, group)) {
                    return false;
                }
            }

            return true;
        }

        /**
         * For each group, a paused version of 0 means nothing is paused. A positive paused version
         * that differs from the manifest version resets the stored version to 0 and deletes the
         * group's files. The result is true only when no group hit either of those two cases; for
         * example, paused 7 with manifest 7 keeps it true.
         */
        private boolean checkPaused(Context context, Set<String> groups, PatchVersionInfo version) {
            if (version.getPatchManifest() == null) {
                return false;
            }

            boolean result = true;
            for (String group : groups) {
                int versionNumber = AppUtils.getPausedVersion(context, group);
                if (versionNumber == 0) {
                    result = false;
                } else {
                    if (versionNumber > 0 && versionNumber != version.getPatchManifest().getPatchVersion()) {
                        PatchFileStore.saveVersion(context, 0, group);
                        PatchFileStore.deleteFile(context, group);
                        result = false;
                    }
                }
            }

            return result;
        }

        public Status.Patch getStatus() {
            return _patchStatus;
        }

        void setStatus(Status.Patch status) {
            _patchStatus = status;
        }
    }

    /**
     * Subclass that only forwards to PatchManifest, so the manifest type can be used here as
     * Patch.
     */
    @Keep
    static class Patch extends PatchManifest {
        Patch(Context context, JSONObject manifest) {
            super(context, manifest);
        }

        @Override
        Map<String, DownloadFile> getDownloadTargetFiles() {
            return super.getDownloadTargetFiles();
        }

        @Override
        Map<String, Map<String, DownloadFile>> getFiles() {
            return super.getFiles();
        }
    }

    static class DownloadFile extends NXPatcherFile {
        DownloadFile(String fileName, JSONObject fileJson) {
            super(fileName, fileJson);
        }
    }

    static class PatchVersionInfo extends PatchVersionBase {
        PatchVersionInfo(Context context, JSONObject versionJson, JSONObject groupJson) {
            super(context, versionJson, groupJson);
        }

        PatchVersionInfo(Context context, ApiResponse response) {
            super(context, response);
        }
    }

    /**
     * Each enum constant carries an int code, with -1 for Error and 0 for Latest in both enums.
     */
    @Keep
    public static class Status {
        @Keep
        public enum Build {
            Error(-1),
            Latest(0),
            UpdateNeeded(1),
            UpdateAvailable(2);
            private final int code;

            Build(int code) {
                this.code = code;
            }

            public int getCode() {
                return code;
            }
        }

        @Keep
        public enum Patch {
            Error(-1),
            Latest(0),
            UpdateNeeded(1),
            Downloading(2),
            Paused(3);
            private final int code;

            Patch(int code) {
                this.code = code;
            }

            public int getCode() {
                return code;
            }
        }
    }

    /**
     * The values are the lower-case strings that Config.setTextureFormat stores.
     */
    @Keep
    public static class ResourceConfig {
        @Keep
        public enum TextureFormat {
            ETC("etc"),
            ETC1("etc1"),
            ETC1A("etc1-alpha"),
            PVRTC("pvrtc"),
            ATC("atc"),
            ASTC("astc"),
            ETC2("etc2"),
            DXT("dxt");
            private final String format;

            TextureFormat(String format) {
                this.format = format;
            }

            public String getValue() {
                return format;
            }
        }
    }

    /**
     * Sums the sizes and counts the given files once, at construction. For example, sizes 100 and
     * 250 give a count of 2 and a size of 350.
     */
    @Keep
    public static class FilesInfo {
        private List<DownloadFile> _files;
        private long _size;
        private int _count;

        FilesInfo(List<DownloadFile> resultFiles) {
            _files = resultFiles;
            _count = _files.size();

            for (DownloadFile file : _files) {
                _size += file.getSize();
            }
        }

        public int getCount() {
            return _count;
        }

        public long getSize() {
            return _size;
        }
    }

    /**
     * SDK error with a numeric code and a message. Most factories take the message from
     * LocalizedStrings, with an English fallback.
     */
    @Keep
    public static class Error {
        public static final int CodeTimeout = 80001;
        public static final int CodeNoConnection = 80002;
        public static final int CodeAuthFail = 80003;
        public static final int CodeServerFailed = 80004;
        public static final int CodeHTTPURLConnectionError = 80005;
        public static final int CodeUserCanceled = 80006;
        public static final int CodeUnexpectedNetworkResponse = 80098;
        public static final int CodeETC = 80099;
        public static final int CodeWrongFormat = 80101;
        public static final int CodeServiceDenied = 80102;
        public static final int CodeNotEnoughSpace = 80103;
        public static final int CodeUnsupportedMarket = 80104;
        public static final int CodeUnregisteredBuildVersion = 80105;
        public static final int CodeAlreadyLatest = 80106;
        public static final int CodeCanNotAccessStorage = 80107;
        public static final int CodeDownloadsFail = 80108;
        public static final int CodeDownloaderBusy = 80109;
        public static final int CodeWrongGroupName = 80110;
        public static final int CodeWrongConfigSetting = 80111;
        public static final int CodeInappropriateBuildStatus = 80112;
        public static final int CodeUnregisteredPatchResource = 80115;
        public static final int CodeUnregisteredPatchVersion = 80116;
        public static final int CodeUsableSpaceZero = 80117;
        public static final int CodeTooLargeToDownload = 80118;
        public static final int CodeInitMethodNotCalled = 80119;
        public static final int CodeInappropriatePatchStatus = 80121;
        public static final int CodeNeedPatchRecovery = 80122;
        public static final int CodeCreatePatchDataFailed = 80123;
        private String _msg;
        private int _code = 0;

        private Error(int code, String message) {
            _code = code;
            _msg = message;
        }

        /**
         * Maps the HTTP status. 400 uses the server's error code through error400, 401 gives
         * CodeAuthFail, 403 gives CodeServiceDenied, and anything else gives CodeServerFailed with
         * the message "<code>:<message>". For example, status 500 with code 5 and message "x"
         * gives 80004 and "5:x".
         */
        private Error(Context context, int statusCode, ApiResponse.ResponseError responseJsonError) {
            _msg = responseJsonError.getCode() + ":" + responseJsonError.getMessage();
            switch (statusCode) {
                case 400:
                    Error error = error400(context, responseJsonError.getCode());
                    _code = error._code;
                    _msg = error._msg;
                    break;
                case 401:
                    _code = CodeAuthFail;
                    break;
                case 403:
                    _code = CodeServiceDenied;
                    break;
                default:
                    _code = CodeServerFailed;
            }
        }

        public static Error alreadyUpdated() {
            String message = LocalizedStrings.get(NXPatcher.getContext(), "error_already_updated", "Already updated the latest version.");
            return new Error(CodeAlreadyLatest, message);
        }

        /**
         * A null response error gives null. A status of 0 or less keeps the server's own code and
         * message.
         */
        static Error build(Context context, int statusCode, ApiResponse.ResponseError responseJsonError) {
            if (responseJsonError != null) {
                if (statusCode > 0) {
                    return new Error(context, statusCode, responseJsonError);
                }
                return new Error(responseJsonError.getCode(), responseJsonError.getMessage());
            }

            return null;
        }

        /**
         * Returns null for a null or empty message.
         */
        static Error build(Context context, int code, String message) {
            if (message != null && message.length() > 0) {
                return new Error(code, message);
            }

            return null;
        }

        public static Error connectionError() {
            String message = LocalizedStrings.get(NXPatcher.getContext(), "error_connection", "Timed out.");
            return new Error(CodeNoConnection, message);
        }

        public static Error createPatchDataFailed() {
            String message = LocalizedStrings.get(NXPatcher.getContext(), "error_create_patch_data_failed", "Failed to create patch data.");
            return new Error(CodeCreatePatchDataFailed, message);
        }

        public static Error downloaderBusy() {
            String message = LocalizedStrings.get(NXPatcher.getContext(), "error_downloader_busy", "Downloader is currently in use.");
            return new Error(CodeDownloaderBusy, message);
        }

        public static Error downloadsFail() {
            String message = LocalizedStrings.get(NXPatcher.getContext(), "error_download_fail", "Patch download failed.");
            return new Error(CodeDownloadsFail, message);
        }

        /**
         * Maps the server codes on a 400: 90001, 90002, 90101 and 90102 go to wrongFormat, 90103
         * to unsupportedMarket, 90104 to unregisteredBuildVersion, and 90106 and 90107 to the
         * unregistered resource and version errors. Any other code becomes CodeETC.
         */
        private Error error400(Context context, int responseCode) {
            switch (responseCode) {
                case 90001:
                case 90002:
                    return wrongFormat();
                default:
                    return new Error(CodeETC, "Unexpected server error.");
                case 90101:
                case 90102:
                    return wrongFormat();
                case 90103:
                    return unsupportedMarket();
                case 90104:
                    return unregisteredBuildVersion();
                case 90106:
                    return unregisteredPatchResource();
                case 90107:
                    return unregisteredPatchVersion();
            }
        }

        public static Error httpUrlConnectionError() {
            String message = LocalizedStrings.get(NXPatcher.getContext(), "error_http_url_connection_error", "The response from the HTTP URL connection is abnormal.");
            return new Error(CodeHTTPURLConnectionError, message);
        }

        public static Error inappropriateBuildStatus() {
            String message = LocalizedStrings.get(NXPatcher.getContext(), "error_inappropriate_build_status", "The build must be updated first.");
            return new Error(CodeInappropriateBuildStatus, message);
        }

        public static Error inappropriatePatchStatus() {
            String message = LocalizedStrings.get(NXPatcher.getContext(), "error_inappropriate_patch_status", "Inappropriate patch status.");
            return new Error(CodeInappropriatePatchStatus, message);
        }

        /**
         * Decides whether requestVersion falls back to the static endpoints. A 400 status never
         * does. Otherwise, CodeNoConnection, CodeWrongFormat, CodeUnsupportedMarket,
         * CodeUnregisteredBuildVersion, CodeUnregisteredPatchResource and
         * CodeUnregisteredPatchVersion do not, and every other code does.
         */
        static boolean isUndefinedServerError(int code, int status) {
            if (status == 400) {
                return false;
            }

            switch (code) {
                case CodeNoConnection:
                case 80101:
                case 80104:
                case 80105:
                case 80115:
                case 80116:
                    return false;
                default:
                    return true;
            }
        }

        public static Error largeToDownload() {
            String message = LocalizedStrings.get(NXPatcher.getContext(), "error_large_to_download", "The file size is too large to download.");
            return new Error(CodeTooLargeToDownload, message);
        }

        public static Error needPatchRecovery() {
            String message = LocalizedStrings.get(NXPatcher.getContext(), "error_need_patch_recovery", "Patch recovery is required.");
            return new Error(CodeNeedPatchRecovery, message);
        }

        public static Error noSuchFileOrDirectory() {
            String message = LocalizedStrings.get(NXPatcher.getContext(), "error_no_such_file_or_directory", "The operation couldn't be completed. No such file or directory.");
            return new Error(CodeCanNotAccessStorage, message);
        }

        public static Error notEnoughStorage() {
            String message = LocalizedStrings.get(NXPatcher.getContext(), "error_not_enough_space", "Not enough free storage.");
            return new Error(CodeNotEnoughSpace, message);
        }

        public static Error sdkInitFirst() {
            String message = LocalizedStrings.get(NXPatcher.getContext(), "error_sdk_init_first", "SDK must be initialized first.");
            return new Error(CodeInitMethodNotCalled, message);
        }

        /**
         * The localized format must contain one %s for the server message.
         */
        public static Error serverFailed(String message) {
            String msgFormat = LocalizedStrings.get(NXPatcher.getContext(), "error_server_failed", "Server Error - %s");
            return new Error(CodeServerFailed, String.format(msgFormat, message));
        }

        public static Error timedOut() {
            String message = LocalizedStrings.get(NXPatcher.getContext(), "error_connection", "Timed out.");
            return new Error(CodeTimeout, message);
        }

        public static Error unexpectedNetworkResponse() {
            String message = LocalizedStrings.get(NXPatcher.getContext(), "error_unexpected_network_response", "A network error has occurred.");
            return new Error(CodeUnexpectedNetworkResponse, message);
        }

        public static Error unregisteredBuildVersion() {
            String message = LocalizedStrings.get(NXPatcher.getContext(), "error_unregistered_build_version", "Unregistered build version.");
            return new Error(CodeUnregisteredBuildVersion, message);
        }

        public static Error unregisteredPatchResource() {
            String message = LocalizedStrings.get(NXPatcher.getContext(), "error_unregistered_patch_resource", "Unregistered patch resource.");
            return new Error(CodeUnregisteredPatchResource, message);
        }

        public static Error unregisteredPatchVersion() {
            String message = LocalizedStrings.get(NXPatcher.getContext(), "error_unregistered_patch_version", "Unregistered patch version.");
            return new Error(CodeUnregisteredPatchVersion, message);
        }

        public static Error unsupportedMarket() {
            String message = LocalizedStrings.get(NXPatcher.getContext(), "error_unsupported_market", "Unsupported market.");
            return new Error(CodeUnsupportedMarket, message);
        }

        public static Error usableSpaceZero() {
            String message = LocalizedStrings.get(NXPatcher.getContext(), "error_usable_space_zero", "The free space of the device is 0. Patch Directory did not create for unknown issue.");
            return new Error(CodeUsableSpaceZero, message);
        }

        public static Error userCancelled() {
            String message = LocalizedStrings.get(NXPatcher.getContext(), "error_user_cancelled", "User cancelled download.");
            return new Error(CodeUserCanceled, message);
        }

        public static Error wrongFormat() {
            String message = LocalizedStrings.get(NXPatcher.getContext(), "error_wrong_format", "Invalid request.");
            return new Error(CodeWrongFormat, message);
        }

        static Error wrongFormat(String message) {
            return new Error(CodeWrongFormat, message);
        }

        public static Error wrongGroupName(String group) {
            String msgFormat = LocalizedStrings.get(NXPatcher.getContext(), "error_wrong_group_name", "Wrong Group Name - %s");
            return new Error(CodeWrongGroupName, String.format(msgFormat, group));
        }

        public int getCode() {
            return _code;
        }

        public String getMessage() {
            return _msg;
        }

        /**
         * Puts the code and message under the keys "code" and "message".
         */
        JSONObject toJson() {
            JSONObject error = new JSONObject();
            try {
                error.put("code", getCode());
                error.put("message", getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return error;
        }

        @Override
        public String toString() {
            return "Error : " + _msg + " (" + _code + ")";
        }
    }

    /**
     * Finishes a complete download. In the background, it clears the stored download bookkeeping,
     * saves hashes, builds the name-to-path result, prunes files outside the manifest, and moves
     * patch data and downloaded files into place. On the main thread, it tells the handler and
     * unbinds the service. With no context left it returns null, and the handler then gets a null
     * map.
     */
    private static class DownloadCompleteTask extends AsyncTask<Void, Void, Map<String, String>> {
        @Override
        protected Map<String, String> doInBackground(Void... params) {
            if (_contextRef != null && _contextRef.get() != null) {
                Context context = _contextRef.get();
                // This is the same set object as _downloadingGroupList. It is cleared only in
                // onPostExecute, after this work has finished.
                Set<String> downGroup = _downloadingGroupList;

                PatchFileStore.deleteDownloadingGroup(context);
                PatchFileStore.deleteDownloadFilesInfo(context);

                if (_patch == null) {
                    // Falls back to the stored patch data when the manifest is no longer in
                    // memory.
                    _patch = (Patch) PatchFileStore.readPatchData(context, true);
                }

                Map<String, Map<String, DownloadFile>> fileMap = _patch.getFiles();
                Logger.info(String.format("Download Complete , Downloaded Group is %s", downGroup));
                Map<String, DownloadFile> itemFiles = new HashMap<>();
                // Groups the manifest does not have are skipped.
                for (String group : downGroup) {
                    if (fileMap.get(group) != null) {
                        itemFiles.putAll(fileMap.get(group));
                    }
                }

                Map<String, String> hashFiles = new HashMap<>(itemFiles.size());
                Map<String, String> resultFiles = new HashMap<>(itemFiles.size());
                DownloadFile itemFile;

                for (String fileName : itemFiles.keySet()) {
                    itemFile = itemFiles.get(fileName);
                    hashFiles.put(fileName, itemFile.getHash());

                    resultFiles.put(fileName, PatchFileStore.getResourceFile(context, fileName).getAbsolutePath());
                    PatchFileStore.cleanUpPatchFile(context, itemFile);
                }

                // Order: hashes are saved, stale files deleted, patch data and downloaded files
                // moved, and resource versions set last.
                PatchFileStore.saveFileHashes(context, hashFiles);
                deleteFilesNotInPatch(context);
                PatchFileStore.movePatchData(context);
                PatchFileStore.moveDownloadedFiles(context, downGroup);
                PatchFileStore.initResourceVersion(context);

                return resultFiles;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Map<String, String> resultFiles) {
            super.onPostExecute(resultFiles);

            // The download-complete event goes out through the reflective tracking call before the
            // handler runs.
            invokeTrackingEventMethod("kNXPAdsEventDownloadComplete");

            _downloadingGroupList.clear();

            if (_downloadContextRef == null || _downloadContextRef.get() == null) {
                _downloadContextRef = null;
                _patcherDownloadHandler = null;
            }

            if (_patcherDownloadHandler != null) {
                finishDownload(resultFiles, _patcherDownloadHandler);
            }

            // The listener is detached before the unbind, so later service events no longer reach
            // this class.
            if (_binder != null) {
                _binder.clearListener();
            }

            _binder = null;

            if (_contextRef != null && _contextRef.get() != null) {
                _contextRef.get().unbindService(getDownloaderConnection());
            }
        }
    }

    /**
     * Persists the download plan, then starts and binds the service. The background step lists
     * target files in sorted order and saves the groups, the patch data and that list. If one save
     * fails, the later ones are skipped and noSuchFileOrDirectory is returned. A missing context
     * gives wrongFormat("Invalid Context").
     */
    private static class DownloadStartTask extends AsyncTask<Void, Void, Error> {
        @Override
        protected Error doInBackground(Void... params) {
            if (_contextRef != null && _contextRef.get() != null) {
                Context context = _contextRef.get();
                List<DownloadFile> patchFiles = new ArrayList<>();

                for (String fileName : _patch.getSortedDownloadFiles()) {
                    DownloadFile resourceTarget = _patch.getDownloadTargetFiles().get(fileName);
                    patchFiles.add(resourceTarget);
                }

                if (!AppUtils.validatePatchGroups(context, _patch.getPatchVersion(), _downloadingGroupList) || !PatchFileStore.savePatchData(context.getApplicationContext(), NXPatcher._version.getPatchManifest(), true) || !PatchFileStore.savePatchList(context, patchFiles)) {
                    Logger.error("Can't save download config file");
                    return Error.noSuchFileOrDirectory();
                } else {
                    Logger.info("Download Files Saved (" + patchFiles.size() + ")");
                    return null;
                }
            } else {
                return Error.wrongFormat("Invalid Context");
            }
        }

        @Override
        protected void onPostExecute(Error error) {
            super.onPostExecute(error);

            if (_contextRef != null && _contextRef.get() != null && error == null) {
                Context context = _contextRef.get();
                // 총 다운로드 사이즈, 다운로드 된 사이즈 및 개수 저장
                Map<String, Object> tempBuffer = new HashMap<>();
                tempBuffer.put("com.callalin.pub.bar.patch.size_total", NXPatcher._downloadInformation.getTotalByte());
                tempBuffer.put("com.callalin.pub.bar.patch.size.prev", NXPatcher._downloadInformation.getDownloadedByte());
                tempBuffer.put("com.callalin.pub.bar.patch.count.prev", NXPatcher._patch.getDownloadedFileCount());

                // The handler's class name is saved so the service can identify the registered
                // handler type. It is left out if no handler was registered.
                if (_patcherDownloadHandler != null) {
                    tempBuffer.put("com.callalin.pub.bar.patch.handler.class.name", _patcherDownloadHandler.getClass().getName());
                }

                PatchFileStore.savePrevInformation(context, tempBuffer);
                Intent intent = new Intent(context, NXPatcherDownloadService.class);

                // Since Android O, a service started while the app may be in the background has to
                // be started as a foreground service.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }

                // With flag 0 the bind does not create the service; it was started just above. The
                // binding delivers the binder to the shared connection.
                context.bindService(intent, getDownloaderConnection(), 0);
                // Records that a service was started, so the next startDownload re-analyzes from
                // the stored groups.
                _oldAnalyzing = true;
            } else {
                // A context lost before this point is reported as wrongFormat("Invalid Context").
                finishDownloadWithError(error == null ? Error.wrongFormat("Invalid Context") : error, _patcherDownloadHandler);
            }
        }
    }

    /**
     * Cancels through the binder when one is connected. Otherwise it binds with a stop-action
     * intent, and the shared connection handles the service once it connects.
     */
    private static class DownloadStopTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (_binder != null) {
                _binder.cancelDownload();
            } else if (_contextRef != null && _contextRef.get() != null) {
                Context context = _contextRef.get();
                Intent intent = new Intent(context, NXPatcherDownloadService.class);
                intent.setAction("com.callalin.pub.bar.action.DOWNLOAD_STOP");

                Context appContext = context.getApplicationContext();
                appContext.bindService(intent, getDownloaderConnection(), 0);
            }

            return null;
        }
    }
}
