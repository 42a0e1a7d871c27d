/*
 * Bridges an Android patching library to native code. Public methods forward requests to NXPatcher
 * along with a handler object, and each handler turns the library's callback objects into
 * primitives, strings and arrays passed to a static native method. Two request families coexist:
 * checkVersion, verifyResource and the V2 download handler, and checkBuild, checkPatchVersion,
 * checkResource and the V3 download handler. The static flag useNewMethod links them: a
 * check-version result clears it, a checkResource result sets it, and startDownload, stopDownload
 * and resumeDownload read it to choose which download handler to give the library. In the handlers
 * that take an optional error, a null error is sent as code 0 with a null message.
 */
package com.callalin.patcher;

import android.content.Context;

import com.callalin.pub.bar.NXPatcher;
import com.callalin.pub.bar.NXPatcherDownloadSize;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler fields belong to each instance, but useNewMethod, prevDate and every native callback are
 * static. The native side therefore cannot tell which instance a callback came from, and all
 * instances share the protocol choice and the progress throttle.
 */
public class JavaNXPatcher {
    /**
     * 알리는 이유는 패쳐가 보는 것으로 통신 방식이 V2인지 V3 인지 판단해서 그거에 적용하기 위함
     */
    static private boolean useNewMethod = true;

    /**
     * Resets the shared progress timestamp before starting, so the V3 handler drops any progress
     * report that arrives within 100 ms of the start.
     */
    public void startDownload(Context context) {
        prevDate = System.currentTimeMillis();

        // The flag stays true until a check-version result arrives, and any checkResource result
        // sets it back; with no check made first, the V3 handler is used.
        if (JavaNXPatcher.useNewMethod)
            NXPatcher.startDownload(context, downloadHandler);
        else
            NXPatcher.startDownload(context, IDownloadResultHandler);
    }

    //==============================================================================================
    //! checkVersion
    //==============================================================================================
    public void checkVersion(Context context) {
        // Every checkVersion overload reports through the V2 result handler, so a successful
        // result switches later download calls to the V2 download handler.
        NXPatcher.checkVersion(context, ICheckVersionResultHandler);
    }

    public void checkVersion(Context context, String groupName) {
        NXPatcher.checkVersion(context, groupName, ICheckVersionResultHandler);
    }

    public void checkVersion(Context context, boolean needVerify) {
        NXPatcher.checkVersion(context, needVerify, ICheckVersionResultHandler);
    }

    public void checkVersion(Context context, String groupName, boolean needVerify) {
        NXPatcher.checkVersion(context, groupName, needVerify, ICheckVersionResultHandler);
    }

    //==============================================================================================
    //! verifyResource
    //==============================================================================================
    public void verifyResource(Context context) {
        // verifyResource shares the check-version handler, so its results reach the same native
        // callbacks, and a successful result also clears useNewMethod.
        NXPatcher.verifyResource(context, ICheckVersionResultHandler);
    }

    public void verifyResource(Context context, String groupName) {
        NXPatcher.verifyResource(context, groupName, ICheckVersionResultHandler);
    }

    /**
     * stopDownload and resumeDownload read the same flag as startDownload, so they hand the
     * library the same handler only if no check result has flipped the flag in between.
     */
    public void stopDownload(Context context) {
        if (JavaNXPatcher.useNewMethod)
            NXPatcher.stopDownload(context, downloadHandler);
        else
            NXPatcher.stopDownload(context, IDownloadResultHandler);
    }

    public void resumeDownload(Context context) {
        if (JavaNXPatcher.useNewMethod)
            NXPatcher.resumeDownload(context, downloadHandler);
        else
            NXPatcher.resumeDownload(context, IDownloadResultHandler);
    }

    /**
     * 버전 V2
     */
    private NXPatcher.ICheckVersionResultHandler ICheckVersionResultHandler = new NXPatcher.ICheckVersionResultHandler() {
        // Forwards the error's code and message to native code as two separate arguments.
        @Override
        public void onError(NXPatcher.Error error) {
            // V2 방식 V3 아닌 정의
            // Patcher.Error , Msg 형태로 전달
            nativeCheckVersionOnError(error.getCode(), error.getMessage());
        }

        // Passes the counts through on every call; the check-version flow has no throttle.
        @Override
        public void onProgress(int currentCount, int totalCount) {
            nativeCheckVersionOnProgress(currentCount, totalCount);
        }

        // The flag is cleared before native code is told, so a download started from inside the
        // native result callback already uses the V2 handler.
        @Override
        public void onResult(NXPatcher.PatchInformation patchInformation) {
            // V2 방식 V3 아닌 판단

            JavaNXPatcher.useNewMethod = false;

            NXPatcherDownloadSize currentDownloadSize = patchInformation.getCurrentDownloadSize();
            NXPatcherDownloadSize totalDownloadSize = patchInformation.getTotalDownloadSize();

            // Sizes go out as two groups of four values, the total download first and the current
            // one second, followed by the build and patch status codes; nativeDownloadOnProgress
            // uses the same order.
            nativeCheckVersionOnResult(
                    totalDownloadSize.getTotalByte(),
                    totalDownloadSize.getDownloadedByte(),
                    totalDownloadSize.getTotalFileCount(),
                    totalDownloadSize.getDownloadedFileCount(),
                    currentDownloadSize.getTotalByte(),
                    currentDownloadSize.getDownloadedByte(),
                    currentDownloadSize.getTotalFileCount(),
                    currentDownloadSize.getDownloadedFileCount(),
                    patchInformation.getBuildStatus().getCode(),
                    patchInformation.getPatchStatus().getCode()
            );
        }
    };

    /**
     * 버전 V2
     */
    private NXPatcher.IDownloadResultHandler IDownloadResultHandler = new NXPatcher.IDownloadResultHandler() {

        @Override
        public void onComplete(Map<String, String> files) {
            // Splits the name-to-path map into two arrays of equal length, names from the key set
            // and paths from the values view of the same map, and sends them side by side; each
            // array is presized to the map size.
            nativeDownloadOnComplete(
                    files.keySet().toArray(new String[files.size()]),
                    files.values().toArray(new String[files.size()])
            );
        }

        @Override
        public void onError(NXPatcher.Error error, NXPatcher.FilesInfo filesInfo) {
            int count = 0;
            long size = 0;

            // filesInfo may be null, and the count and size then reach native code as 0.
            if (filesInfo != null) {
                count = filesInfo.getCount();
                size = filesInfo.getSize();
            }

            nativeDownloadOnError(error.getCode(), error.getMessage(), count, size);
        }

        // Unlike the V3 download handler, this forwards every progress call without throttling and
        // includes the build and patch status codes.
        @Override
        public void onProgress(NXPatcher.PatchInformation patchInformation) {
            NXPatcherDownloadSize currentDownloadSize = patchInformation.getCurrentDownloadSize();
            NXPatcherDownloadSize totalDownloadSize = patchInformation.getTotalDownloadSize();
            nativeDownloadOnProgress(
                    totalDownloadSize.getTotalByte(),
                    totalDownloadSize.getDownloadedByte(),
                    totalDownloadSize.getTotalFileCount(),
                    totalDownloadSize.getDownloadedFileCount(),
                    currentDownloadSize.getTotalByte(),
                    currentDownloadSize.getDownloadedByte(),
                    currentDownloadSize.getTotalFileCount(),
                    currentDownloadSize.getDownloadedFileCount(),
                    patchInformation.getBuildStatus().getCode(),
                    patchInformation.getPatchStatus().getCode()
            );
        }

        @Override
        public void onStop() {
            nativeDownloadOnStop();
        }

        @Override
        public void onDownloaded(String filename, String filepath) {
            nativeDownloadOnDownloaded(filename, filepath);
        }
    };

    //==============================================================================================
    //! init
    //==============================================================================================

    public void init(Context context) {
        // init only registers the handler. Nothing here waits for it, so callers learn that it
        // finished only through nativePatcherInitResult.
        NXPatcher.init(context, patcherInitHandler);
    }

    /**
     * Time in milliseconds of the last forwarded V3 progress report. startDownload also writes it,
     * and because it is static every instance shares it.
     */
    private static long prevDate = 0;

    private NXPatcher.IDownloadHandler downloadHandler = new NXPatcher.IDownloadHandler() {
        @Override
        public void onComplete(final Map<String, String> files, final int targetVersion, final NXPatcher.Error error) {
            // On error both arrays are null and the target version is still passed. On success the
            // code is 0 and the message null, so native code must check the code before reading
            // the arrays.
            if (error != null) {
                nativeNewOnComplete(null, null, targetVersion, error.getCode(), error.getMessage());
            } else {
                nativeNewOnComplete(files.keySet().toArray(new String[files.size()]),
                        files.values().toArray(new String[files.size()]),
                        targetVersion, 0, null);
            }
        }

        @Override
        public void onDownloadProgress(final NXPatcher.DownloadInformation downInfo) {
            // Throttle progress callbacks to at most one every 100 ms
            long currentTimeMillis = System.currentTimeMillis();
            // The gap must exceed 100 ms. With prevDate at 1000, a report at 1100 is dropped,
            // while one at 1101 is forwarded and moves prevDate to 1101. Dropped reports are not
            // replayed.
            if (currentTimeMillis - prevDate > 100) {
                prevDate = currentTimeMillis;
                NXPatcherDownloadSize currentDownloadSize = downInfo.getCurrentDownloadSize();
                NXPatcherDownloadSize totalDownloadSize = downInfo.getTotalDownloadSize();

                // Uses the same total-then-current order as the V2 progress call, but sends no
                // build or patch status.
                nativeNewOnDownloadProgress(
                        totalDownloadSize.getTotalByte(),
                        totalDownloadSize.getDownloadedByte(),
                        totalDownloadSize.getTotalFileCount(),
                        totalDownloadSize.getDownloadedFileCount(),
                        currentDownloadSize.getTotalByte(),
                        currentDownloadSize.getDownloadedByte(),
                        currentDownloadSize.getTotalFileCount(),
                        currentDownloadSize.getDownloadedFileCount()
                );
            }
        }

        @Override
        public void onFileDownloaded(final String name, final String path) {
            nativeNewOnFileDownloaded(name, path);
        }
    };

    //! native call backs
    //==============================================================================================
    //! Call back to native
    //==============================================================================================

    private static native void nativeNewOnComplete(String[] names, String[] path, int targetVersion, int errorCode, String errorMessage);

    private static native void nativeNewOnDownloadProgress(long totalSize, long downloadedSize,
                                                           int totalFileCount, int downloadedFileCount,
                                                           long currentTotalSize, long currentDownloadedSize,
                                                           int currentTotalFileCount, int currentDownloadedFileCount);

    private static native void nativeNewOnFileDownloaded(String name, String filePath);

    //==============================================================================================
    //! Call back to native
    //==============================================================================================

    /**
     * 초기화 콜백
     */
    private NXPatcher.IPatcherInitHandler patcherInitHandler = new NXPatcher.IPatcherInitHandler() {
        @Override
        public void onInitResult(boolean result, NXPatcher.Error error) {
            // result is forwarded on both paths, so native code gets the flag along with the error
            // code, or 0 and a null message when there was no error.
            if (error != null) {
                nativePatcherInitResult(result, error.getCode(), error.getMessage());
            } else
                nativePatcherInitResult(result, 0, null);
        }
    };
    private static native void nativePatcherInitResult(boolean result, int code, String message);

    //==============================================================================================
    //! NOTE: API V3
    //==============================================================================================


    //! checkBuild

    public void checkBuild(Context context) {
        NXPatcher.checkBuild(context, checkBuildHandler);
    }

    /**
     * 알리는 패쳐 콜백
     */
    private NXPatcher.ICheckBuildHandler checkBuildHandler = new NXPatcher.ICheckBuildHandler() {
        @Override
        public void onCheckBuildResult(NXPatcher.BuildStatus buildStatus, NXPatcher.Error error) {
            if (error != null) {
                // The build status code is read and sent on both paths, together with the error
                // code, or with 0 when there was no error.
                nativeCheckBuildResult(buildStatus.getStatus().getCode(), error.getCode(), error.getMessage());
            } else
                nativeCheckBuildResult(buildStatus.getStatus().getCode(), 0, null);
        }
    };
    //! Note : 알리는 네이티브 콜백
    private static native void nativeCheckBuildResult(int code, int errorCode, String errorMsg);

    //! checkPatchVersion

    public void checkPatchVersion(Context context, String[] filesName) {
        // A null array picks the overload that takes no file list; a non-null array, even an empty
        // one, is passed on as is.
        if (filesName != null)
            NXPatcher.checkPatchVersion(context, filesName, checkPatchVersionHandler);
        else
            NXPatcher.checkPatchVersion(context, checkPatchVersionHandler);
    }

    /**
     * 알리는 패쳐 콜백
     */
    private NXPatcher.ICheckPatchVersionHandler checkPatchVersionHandler = new NXPatcher.ICheckPatchVersionHandler() {
        @Override
        public void onCheckPatchVersionResult(NXPatcher.PatchStatus patchStatus, NXPatcher.Error error) {
            if (error != null) {
                // The patch status code goes out as the first argument, which the native
                // declaration names index.
                nativeCheckPatchVersionResult(patchStatus.getStatus().getCode(), error.getCode(), error.getMessage());
            } else
                nativeCheckPatchVersionResult(patchStatus.getStatus().getCode(), 0, null);
        }
    };

    //! Note : 알리는 네이티브 콜백
    private static native void nativeCheckPatchVersionResult(int index, int errorCode, String errorMsg);

    //==============================================================================================
    //! checkResource
    //==============================================================================================
    //! NOTE: API V3

    public void checkResource(Context context, String[] filesName, boolean checkVerify) {
        // filesName and checkVerify go to the library unchanged; a null filesName is not mapped to
        // another overload here.
        NXPatcher.checkResource(context, filesName, checkVerify, checkResourceHandler);
    }

    /**
     * 알리는 패쳐 콜백
     */
    private NXPatcher.ICheckResourceHandler checkResourceHandler = new NXPatcher.ICheckResourceHandler() {

        @Override
        public void onCheckResourceProgress(int verified, int total) {
            nativeCheckResourceProgress(verified, total);
        }

        @Override
        public void onCheckResourceResult(NXPatcher.PatchStatus patchStatus, NXPatcher.DownloadInformation downloadInformation, NXPatcher.Error error) {
            // Any result, error or not, switches later downloads to the V3 handler, and the switch
            // happens before native code is told.
            JavaNXPatcher.useNewMethod = true;

            String[] names = null;
            int[] fileCount = null;

            // Group names and per-group file counts are built only for a non-null, non-empty
            // download group; otherwise both stay null, even on success.
            if (downloadInformation != null) {
                if (downloadInformation.getDownloadGroup() != null
                        && downloadInformation.getDownloadGroup().size() > 0) {
                    // Names come from the key set and counts from the values of the same map, so
                    // both arrays have one entry per group.
                    names = downloadInformation.getDownloadGroup()
                            .keySet().toArray(new String[downloadInformation.getDownloadGroup().keySet().size()]);
                    fileCount = toIntArray(downloadInformation.getDownloadGroup().values());
                }
            }

            if (error != null) {
                // On error all eight sizes are 0, and both the patch status and the target version
                // are -1. names and fileCount are still sent if a group was found.
                nativeCheckResourceResult(
                        0, 0, 0, 0,
                        0, 0, 0, 0, -1,
                        names, fileCount, -1, error.getCode(), error.getMessage()
                );
            } else {
                NXPatcherDownloadSize current = downloadInformation.getCurrentDownloadSize();
                NXPatcherDownloadSize total = downloadInformation.getTotalDownloadSize();

                // Argument order: total sizes, current sizes, patch status code, the two group
                // arrays, the target patch version, then 0 and null for no error.
                nativeCheckResourceResult(
                        total.getTotalByte(),
                        total.getDownloadedByte(),
                        total.getTotalFileCount(),
                        total.getDownloadedFileCount(),
                        current.getTotalByte(),
                        current.getDownloadedByte(),
                        current.getTotalFileCount(),
                        current.getDownloadedFileCount(),
                        patchStatus.getStatus().getCode(),
                        names, fileCount,
                        downloadInformation.getTargetPatchVersion(),
                        0,
                        null
                );
            }
        }
    };

    //! Note : 알리는 네이티브 콜백
    private static native void nativeCheckResourceProgress(int verified, int total);

    //! Note : 알리는 네이티브 콜백
    private static native void nativeCheckResourceResult(
            long totalSize,
            long downloadedSize,
            int totalFileCount,
            int downloadedFileCount,
            long currentTotalSize,
            long currentDownloadedSize,
            int currentTotalFileCount,
            int currentDownloadedFileCount,
            int patchStatus,
            String[] names,
            int[] fileCount,
            int version,
            int errorCode,
            String errorMsg
    );

    //! validateResource

    public void validateResource(Context context,
                                 boolean autoMoveToMarket,
                                 String appId,
                                 boolean allowCellular,
                                 String downloadCompletedMessage,
                                 String downloadProgressMessage,
                                 String downloadFailedMessage,
                                 String fileRoot,
                                 boolean debugMode,
                                 String language,
                                 String textureFormat,
                                 int qualityLevel,
                                 float freeStorageRate,
                                 boolean useNewApi,
                                 String marketUrl) {

        // Builds the config the same way setConfig does, but hands it to validateResource. An
        // empty string leaves its setting unset, and so does a qualityLevel of 0. The booleans and
        // the storage rate are always written. Each string must be non-null, since equals is
        // called on it.
        NXPatcher.Config config = NXPatcher.Config.make(autoMoveToMarket);

        if (!appId.equals(""))
            config.setAppId(appId);
        config.setAllowCellular(allowCellular);
        if (!downloadCompletedMessage.equals(""))
            config.setDownloadCompletedMessage(downloadCompletedMessage);
        if (!downloadProgressMessage.equals(""))
            config.setDownloadProgressMessage(downloadProgressMessage);
        if (!downloadFailedMessage.equals(""))
            config.setDownloadFailedMessage(downloadFailedMessage);
        // A non-empty fileRoot is wrapped in a File; the path is not checked here.
        if (!fileRoot.equals(""))
            config.setFileRoot(new File(fileRoot));
        config.setDebugMode(debugMode);
        if (!language.equals(""))
            config.setLanguage(language);
        if (!textureFormat.equals(""))
            config.setTextureFormat(textureFormat);
        // 0 means leave the setting unset, so a quality level of 0 can never be set through this
        // method.
        if (qualityLevel != 0)
            config.setQualityLevel(qualityLevel);
        // The storage rate is written even when it is 0, unlike qualityLevel.
        config.setStorageRate(freeStorageRate);
        config.setUseNewApi(useNewApi);
        if (!marketUrl.equals(""))
            config.setMarketUrl(marketUrl);

        NXPatcher.validateResource(context, config, validateResourceHandler);
    }

    /**
     * 알리는 패쳐 콜백
     */
    private NXPatcher.IValidateResourceHandler validateResourceHandler = new NXPatcher.IValidateResourceHandler() {

        @Override
        public void onValidateResourceProgress(int validated, int total) {
            nativeValidateResourceProgress(validated, total);
        }

        @Override
        public void onValidateResourceResult(NXPatcher.Error error) {
            // A null error is reported as code 0 with a null message.
            if (error != null) {
                nativeValidateResourceResult(error.getCode(), error.getMessage());
            } else
                nativeValidateResourceResult(0, null);
        }
    };

    //! Note : 알리는 네이티브 콜백
    private static native void nativeValidateResourceProgress(int validated, int total);

    //! Note : 알리는 네이티브 콜백
    private static native void nativeValidateResourceResult(int errorCode, String message);

    /**
     * Unboxes each Integer in iteration order, so values 3 and 5 become {3, 5}. An empty
     * collection gives an empty array, and a null element throws NullPointerException on unboxing.
     */
    private int[] toIntArray(Collection<Integer> list) {
        // Passing a zero-length array lets toArray allocate a result of the right size.
        Integer[] ret = list.toArray(new Integer[0]);

        int[] primitives = new int[ret.length];
        for (int i = 0, len = primitives.length; i < len; i++) {
            primitives[i] = ret[i];
        }

        return primitives;
    }

    //==============================================================================================
    //! Config
    //==============================================================================================

    public void setConfig(boolean autoMoveToMarket,
                          String appId,
                          boolean allowCellular,
                          String downloadCompletedMessage,
                          String downloadProgressMessage,
                          String downloadFailedMessage,
                          String fileRoot,
                          boolean debugMode,
                          String language,
                          String textureFormat,
                          int qualityLevel,
                          float freeStorageRate,
                          boolean useNewApi,
                          String marketUrl) {

        // Applies the same empty-string and zero rules as validateResource, then passes the config
        // to NXPatcher.setConfig; getConfig reports whatever NXPatcher.getConfig returns.
        NXPatcher.Config config = NXPatcher.Config.make(autoMoveToMarket);

        if (!appId.equals(""))
            config.setAppId(appId);
        config.setAllowCellular(allowCellular);
        if (!downloadCompletedMessage.equals(""))
            config.setDownloadCompletedMessage(downloadCompletedMessage);
        if (!downloadProgressMessage.equals(""))
            config.setDownloadProgressMessage(downloadProgressMessage);
        if (!downloadFailedMessage.equals(""))
            config.setDownloadFailedMessage(downloadFailedMessage);
        if (!fileRoot.equals(""))
            config.setFileRoot(new File(fileRoot));
        config.setDebugMode(debugMode);
        if (!language.equals(""))
            config.setLanguage(language);
        if (!textureFormat.equals(""))
            config.setTextureFormat(textureFormat);
        if (qualityLevel != 0)
            config.setQualityLevel(qualityLevel);
        config.setStorageRate(freeStorageRate);
        config.setUseNewApi(useNewApi);
        if (!marketUrl.equals(""))
            config.setMarketUrl(marketUrl);

        NXPatcher.setConfig(config);
    }

    /**
     * Serializes the library's current config to a JSON string whose keys mostly match setConfig's
     * parameter names, with storageRate standing for freeStorageRate. String settings that are
     * null are left out, while the booleans, qualityLevel and storageRate are always written.
     */
    public String getConfig() {
        NXPatcher.Config config = NXPatcher.getConfig();

        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("debugMode", config.isDebugMode());
            jsonObj.put("autoMoveToMarket", config.getAutoMoveToMarket());
            if (null != config.getAppId())
                jsonObj.put("appId", config.getAppId());
            jsonObj.put("allowCellular", config.getAllowCellular());
            if (null != config.getDownloadCompletedMessage())
                jsonObj.put("downloadCompletedMessage", config.getDownloadCompletedMessage());
            if (null != config.getDownloadProgressMessage())
                jsonObj.put("downloadProgressMessage", config.getDownloadProgressMessage());
            if (null != config.getFileRoot())
                jsonObj.put("fileRoot", config.getFileRoot());
            if (null != config.getDownloadFailedMessage())
                jsonObj.put("downloadFailedMessage", config.getDownloadFailedMessage());
            if (null != config.getLanguage())
                jsonObj.put("language", config.getLanguage());
            if (null != config.getTextureFormat())
                jsonObj.put("textureFormat", config.getTextureFormat());
            jsonObj.put("qualityLevel", config.getQualityLevel());
            jsonObj.put("storageRate", config.getStorageRate());
            jsonObj.put("useNewApi", config.getUseNewApi());
            if (null != config.getMarketUrl())
                jsonObj.put("marketUrl", config.getMarketUrl());
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and null is returned, so callers must
            // handle a null string.
            e.printStackTrace();
            return null;
        }
        return jsonObj.toString();
    }


    //==============================================================================================
    //! V2 method callback
    //==============================================================================================

    //! CheckVersion
    private static native void nativeCheckVersionOnError(int code, String errorMessage);

    private static native void nativeCheckVersionOnProgress(int currentCount, int total);

    private static native void nativeCheckVersionOnResult(
            long totalSize,
            long downloadedSize,
            int totalFileCount,
            int downloadedFileCount,
            long currentTotalSize,
            long currentDownloadedSize,
            int currentTotalFileCount,
            int currentDownloadedFileCount,
            int buildStatus,
            int patchStatus);

    //! Download
    private static native void nativeDownloadOnComplete(String[] names, String[] path);

    /**
     * fileCount and fileSize arrive as 0 when the library supplied no file info.
     */
    private static native void nativeDownloadOnError(int errorCode, String errorMessage, int fileCount, long fileSize);

    private static native void nativeDownloadOnProgress(
            long totalSize,
            long downloadedSize,
            int totalFileCount,
            int downloadedFileCount,
            long currentTotalSize,
            long currentDownloadedSize,
            int currentTotalFileCount,
            int currentDownloadedFileCount,
            int buildStatus,
            int patchStatus);

    /**
     * Fired from the V2 download handler's onStop and carries no arguments.
     */
    private static native void nativeDownloadOnStop();

    /**
     * Receives one file's name and path from the V2 handler's onDownloaded; the V3 handler uses
     * nativeNewOnFileDownloaded for the same purpose.
     */
    private static native void nativeDownloadOnDownloaded(String filename, String filepath);



}
