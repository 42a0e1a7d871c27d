/*
 * Models one patch release. The constructor reads the version, the resource list URL and the
 * per-version binary diff list URLs from a JSON header. downloadPatchData then fetches the
 * resource list, keeps only entries that match the configured language, texture format and
 * quality, and files them into per-group maps. When XDelta is available, it also fetches the diff
 * lists for the installed versions and marks the matching files for diff download. analyze checks
 * the chosen groups against stored hashes and partial temp files, finishes diffs that are already
 * complete, and collects the files still to fetch along with counts and sizes. Call
 * downloadPatchData before analyze or validate, because both read the group map it fills.
 */
package com.callalin.pub.bar;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class PatchManifest implements Serializable {

    /**
     * Progress is files visited out of all files in the chosen groups, and onAnalyzed then gets
     * the bytes already on disk.
     */
    interface AnalyzeListener {
        void onProgress(int progress, int totalSize);

        void onAnalyzed(long downloadedSize);
    }

    interface ProgressListener {
        void onProgress(int progress, int totalSize);
    }

    interface PatchDataCallback {
        void onComplete(NXPatcher.Error error);
    }

    interface BDiffCallback {
        void onComplete(NXPatcher.Error error);
    }

    /**
     * Keys read from the header JSON and from the resource and diff lists.
     */
    private static final String NXPatchPatchKeyResources = "resources";
    private static final String NXPatchPatchKeyPatchVersion = "patch_version";
    private static final String NXPatchPatchKeyPatchDataUrl = "resource_path";
    private static final String NXPatchPatchKeyCount = "count";
    private static final String NXPatchPatchKeySize = "size";
    private static final String NXPatchPatchKeyBinaryDiffDataUrl = "bdiff_path";

    /**
     * Category keys: the first three filter resources in setPatchData, and group lists the extra
     * group names.
     */
    private static final String CATEGORY_LANG = "lang";
    private static final String CATEGORY_ENCODING_TYPE = "texture_encode_type";
    private static final String CATEGORY_QUALITY_LEVEL = "texture_quality_level";
    private static final String CATEGORY_GROUP = "group";

    /**
     * Stripped from diff resource paths so they match the target file names.
     */
    private static final String XD3EXETENSION = ".xd3";

    private int _patchVersion;
    private String _patchFileBaseUrl;
    private String _patchDataUrl;

    /**
     * Maps group name to file name to file; setPatchData clears and refills it.
     */
    private Map<String, Map<String, NXPatcherFile>> _files = new HashMap<>();
    /**
     * Files that analyze found still need downloading, keyed by file name only, so the same name
     * in two groups keeps the last one visited.
     */
    private Map<String, NXPatcherFile> _downloadTargetFiles = new HashMap<>();
    private List<String> _sortedDownloadFiles = new ArrayList<>();

    /**
     * The default group plus any groups listed under category.group; hasGroup searches it.
     */
    private List<String> _groupList = new ArrayList<>();

    /**
     * setPatchData first sets these for the default group only; analyze later recomputes them for
     * the chosen groups.
     */
    private long _totalSize = 0;
    private int _fileCount = 0;
    private int _downloadedFileCount = 0;

    private long _downloadedSize = 0;

    /**
     * Patch version to diff list URL, and to that URL's directory, which is used as the base for
     * the diff files.
     */
    private Map<Integer, String> _bdiffDataUrl = new HashMap<>();
    private Map<Integer, String> _bdiffFileBaseUrl = new HashMap<>();

    PatchManifest(Context context, JSONObject json) {
        try {
            _patchVersion = json.getInt(NXPatchPatchKeyPatchVersion);
            _patchDataUrl = json.getString(NXPatchPatchKeyPatchDataUrl);
            if (_patchDataUrl != null && _patchDataUrl.length() > 0) {
                // The base is everything before the last slash, e.g. h/p/list.json gives h/p; each
                // file's path resolves against it.
                _patchFileBaseUrl = _patchDataUrl.substring(0, _patchDataUrl.lastIndexOf("/"));
            }

            // Each element maps version strings to diff list URLs: {"3": "h/v3/bd.json"} stores 3
            // to that URL and 3 to h/v3.
            JSONArray binaryDiffInfoList = json.getJSONArray(NXPatchPatchKeyBinaryDiffDataUrl);
            if (null != binaryDiffInfoList) {
                for (int i = 0; i < binaryDiffInfoList.length(); i++) {
                    JSONObject binaryDiffUrlData = binaryDiffInfoList.getJSONObject(i);
                    Iterator<?> keyList = binaryDiffUrlData.keys();
                    while (keyList != null && keyList.hasNext()) {
                        String patchVersionKey = keyList.next().toString();
                        String dataUrl = binaryDiffUrlData.getString(patchVersionKey);
                        String baseUrl = dataUrl.substring(0, dataUrl.lastIndexOf("/"));
                        _bdiffDataUrl.put(Integer.parseInt(patchVersionKey), dataUrl);
                        _bdiffFileBaseUrl.put(Integer.parseInt(patchVersionKey), baseUrl);
                    }
                }
            }

        } catch (JSONException e) {
            // A missing or mistyped key stops parsing at that point; fields read before it stay
            // set and the rest keep their defaults.
            e.printStackTrace();
        }
    }

    private List<String> fromJsonArrayToStringArray(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        List<String> newMap = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            newMap.add(jsonArray.optString(i));
        }
        return newMap;
    }

    /**
     * Returns true if any wanted version has a diff URL. Versions without one are marked done in
     * place, so setBDiffData waits only on versions that actually get a request.
     */
    private boolean hasBDiffURL(Map<Integer, Boolean> bdiffVersions) {
        boolean hasBDiffUrl = false;
        for (Integer version : bdiffVersions.keySet()) {
            if (_bdiffDataUrl.containsKey(version)) {
                hasBDiffUrl = true;
            } else {
                bdiffVersions.put(version, true);
            }
        }
        return hasBDiffUrl;
    }

    /**
     * The inner map is created on first use; a second file with the same name in a group replaces
     * the first.
     */
    private void putFileIntoGroup(NXPatcherFile file, String group) {
        Map<String, NXPatcherFile> files = _files.get(group);
        if (null == files) {
            files = new HashMap<>();
        }
        files.put(file.getFileName(), file);
        _files.put(group, files);
    }

    private void setBDiffData(Context context, final BDiffCallback callback) {
        // Installed patch version per group, with false meaning not yet answered; versions of 0 or
        // less are skipped, and groups that share a version share one request.
        Map<Integer, Boolean> bdiffVersions = new HashMap<>();

        for (String group : _files.keySet()) {
            final int version = AppUtils.getPatchVersion(context, group);
            if (0 < version) {
                bdiffVersions.put(version, false);
            }
        }

        // With no usable URL, the callback fires here with no error; the loop below then sends
        // nothing, since every version lacks a URL.
        if (!hasBDiffURL(bdiffVersions)) {
            callback.onComplete(null);
        }

        for (final Integer version : bdiffVersions.keySet()) {
            if (_bdiffDataUrl.containsKey(version)) {
                // One GET per version that has a diff list URL.
                ApiRequester.sendRequest(context, ApiRequester.HttpMethod.GET, _bdiffDataUrl.get(version), null,
                        new ApiRequester.ResultCallback() {
                            @Override
                            public void onResponse(ApiResponse response) {
                                NXPatcher.Error error = NXPatcher.Error.build(context, response.getStatus(), response.getError());
                                JSONObject res = response.getJson();
                                // The diff list is applied to files only when the response built
                                // no error.
                                if (null == error) {
                                    setBDiffDataToFiles(context, version, res);
                                }

                                // A 403 is reported as no error, so a forbidden diff list simply
                                // leaves its files on full download.
                                if (response.getStatus() == HttpURLConnection.HTTP_FORBIDDEN) {
                                    error = null;
                                }

                                // Each response marks its version done, and the callback fires
                                // once all are done with the error from the last response: if
                                // version 3 fails first and version 2 then succeeds, the callback
                                // gets no error.
                                synchronized (this) {
                                    bdiffVersions.put(version, true);
                                    boolean complete = true;
                                    for (Boolean value : bdiffVersions.values()) {
                                        complete &= value;
                                        if (!complete) {
                                            break;
                                        }
                                    }
                                    if (complete) {
                                        callback.onComplete(error);
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * For groups whose installed version equals targetVersion, each diff entry's path minus .xd3
     * (e.g. a/b.png.xd3 to a/b.png) is matched by file name; a match gets a ReportEntry based on
     * the diff directory and switches to NeedBDiffDownload.
     */
    private void setBDiffDataToFiles(Context context, Integer targetVersion, JSONObject res) {
        try {
            JSONArray binaryPatchResources = res.getJSONArray(NXPatchPatchKeyResources);
            String bDiffFileBaseUrl = _bdiffFileBaseUrl.get(targetVersion);
            for (String group : _files.keySet()) {
                int patchVersion = AppUtils.getPatchVersion(context, group);
                if (targetVersion == patchVersion) {
                    Map<String, NXPatcherFile> files = _files.get(group);
                    if (null != binaryPatchResources) {
                        for (int i = 0; i < binaryPatchResources.length(); i++) {
                            JSONObject binaryResourcePatchData = binaryPatchResources.getJSONObject(i);
                            String filename = binaryResourcePatchData.getString("resource_path").replace(XD3EXETENSION, "");
                            if (null != files.get(filename)) {
                                ReportEntry fileDiffPatchData = new ReportEntry(bDiffFileBaseUrl, binaryResourcePatchData);
                                NXPatcherFile targetFile = files.get(filename);
                                targetFile.setDiffPatch(fileDiffPatchData);
                                targetFile.setState(NXPatcherFile.FileState.NeedBDiffDownload);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setGroupCategoryList(JSONObject res) {
        // the default group always exists
        if (_groupList.isEmpty()) {
            _groupList.add(NXPatcher.DEFAULT_GROUP_NAME);
        }

        JSONObject groupCategory = res.optJSONObject("category");
        if (groupCategory != null) {
            Iterator<String> keys = groupCategory.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key.equals(CATEGORY_GROUP)) {
                    JSONArray groupList = groupCategory.optJSONArray(key);
                    if (groupList != null && groupList.length() > 0) {
                        List<String> group = fromJsonArrayToStringArray(groupList);
                        _groupList.addAll(group);
                    }
                }
            }
        }
    }

    private boolean setPatchData(Context context, JSONObject res) {
        try {
            int manifestVersion = Integer.parseInt(res.getString(NXPatchPatchKeyPatchVersion));
            // A list whose version differs from the header deletes all stored patch data and
            // returns false, which downloadPatchData reports as createPatchDataFailed.
            if (manifestVersion != _patchVersion) {
                PatchFileStore.deletePatchData(context);
                return false;
            }

            // Counters and the file map are rebuilt from scratch on each successful version match.
            _fileCount = 0;
            _totalSize = 0;
            JSONArray resources = res.getJSONArray(NXPatchPatchKeyResources);
            setGroupCategoryList(res);
            _files.clear();

            NXPatcher.Config config = NXPatcher.getConfig();
            String language = config.getLanguage();
            String textureFormat = config.getTextureFormat();
            int textureQualityLevel = config.getQualityLevel();
            for (int index = 0; index < resources.length(); index++) {
                JSONObject resource = resources.getJSONObject(index);
                // A missing category, or quality level 0, matches any config; otherwise the value
                // must be equal, so lang "ko" is kept only when the configured language is "ko".
                String lang = resource.optString(CATEGORY_LANG, null);
                if (lang == null || lang.equals(language)) {
                    String encodingType = resource.optString(CATEGORY_ENCODING_TYPE, null);
                    if (encodingType == null || encodingType.equals(textureFormat)) {
                        int qualityLevel = resource.optInt(CATEGORY_QUALITY_LEVEL, 0);
                        if (qualityLevel == 0 || qualityLevel == textureQualityLevel) {
                            NXPatcher.DownloadFile file = new NXPatcher.DownloadFile(_patchFileBaseUrl, resource);
                            // A file's directory is its group, and only default-group files count
                            // toward the first totals.
                            String group = file.getDirectory();
                            if (group.equals((NXPatcher.DEFAULT_GROUP_NAME))) {
                                _fileCount++;
                                _totalSize += file.getSize();
                            }
                            putFileIntoGroup(file, group);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Any JSON error also returns false, which is reported as a patch data failure.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    void analyze(Context context, Set<String> groups, boolean fullCheck, AnalyzeListener listener) {
        _downloadTargetFiles.clear();
        _downloadedFileCount = 0;
        _downloadedSize = 0;
        // Stored file name to hash, compared against each manifest hash below.
        Map<String, String> pairList = PatchFileStore.getFileHashes(context);
        _fileCount = 0;
        _totalSize = 0;
        // Denominator for progress: the file count of every chosen group that the manifest knows.
        int totalGroupSize = 0;
        for (String groupName : groups) {
            if (_files.containsKey(groupName)) {
                totalGroupSize += _files.get(groupName).size();
            }
        }
        for (String group : groups) {
            Logger.info("Analyze group: " + group);
            Map<String, NXPatcherFile> patches = _files.get(group);
            if (null == patches || patches.isEmpty()) {
                continue;
            }

            for (String filename : patches.keySet()) {
                NXPatcherFile file = patches.get(filename);
                String hash = pairList.get(filename);
                if (null != file) {
                    _fileCount++;
                    _totalSize += file.getSize();
                    // Download unless the stored file is already up to date.
                    if (!(!fullCheck && file.getHash().equals(hash) && PatchFileStore.isFileValid(context, file, false))
                            && !PatchFileStore.isFileValid(context, file, true)) {
                        // The diff path applies only to files marked for diff that also have an
                        // existing stored copy to patch.
                        if (file.getState() == NXPatcherFile.FileState.NeedBDiffDownload
                                && PatchFileStore.hasPatchFile(context, file, false)) {
                            // The total swaps the full size for the diff size: a 1000-byte file
                            // with a 200-byte diff first adds 1000 above, then 200 minus 1000
                            // here, for a net of 200.
                            _totalSize += (file.getDiffPatch().getSize() - file.getSize()); // xd3 filesize calculate

                            // The temp file is named after the diff hash plus .nx; its current
                            // length is the resume offset and counts as downloaded.
                            long nextDownloadStartOffset = PatchFileStore.getFileSize(context,
                                    file.getDirectory(), file.getDiffPatch().getHash() + ".nx");
                            file.getDiffPatch().setDownloadedSize(nextDownloadStartOffset);

                            _downloadedSize += file.getDiffPatch().getDownloadedSize();

                            // all download length is a fileSize.
                            if (((file.getDiffPatch().getSize() - file.getDiffPatch().getDownloadedSize()) == 0)
                                    && PatchFileStore.isPatchHashValid(context, file)) {
                                PatchFileStore.deleteFile(context, PatchFileStore.joinPath(file.getDirectory(), file.getFileName()));
                                // apply bdiff file
                                boolean installResult = PatchFileStore.applyBdiffPatch(context, file);

                                // On success the file is Completed, moved into resources, and kept
                                // out of the download targets.
                                if (installResult) {
                                    file.setState(NXPatcherFile.FileState.Completed);
                                    PatchFileStore.moveTempToResource(context, file.getDirectory(), file.getFileName());
                                } else {
                                    // On failure, diff progress is reset and both files are
                                    // deleted, so the file stays in NeedBDiffDownload and is
                                    // downloaded again from zero.
                                    _downloadedSize -= file.getDiffPatch().getDownloadedSize();
                                    file.getDiffPatch().setDownloadedSize(0);

                                    PatchFileStore.deleteFile(context, PatchFileStore.joinPath(file.getDirectory(), file.getDiffPatch().getFileName()));
                                    PatchFileStore.deleteFile(context, PatchFileStore.joinPath(file.getDirectory(), file.getFileName()));
                                }
                            }

                        } else {
                            Logger.debug("getFileSizeInTemp = " + PatchFileStore.getFileSize(context,
                                    file.getDirectory(), file.getHash() + ".nx"));
                            // A full download resumes from the temp file named after the file hash
                            // plus .nx, and any diff info is dropped so the full file is fetched.
                            long nextDownloadStartOffset = PatchFileStore.getFileSize(context,
                                    file.getDirectory(), file.getHash() + ".nx");
                            file.setDownloadedSize(nextDownloadStartOffset);
                            _downloadedSize += file.getDownloadedSize();
                            file.setState(NXPatcherFile.FileState.NeedResourceDownload);
                            file.setDiffPatch((ReportEntry) null);
                        }

                        if (file.getState() != NXPatcherFile.FileState.Completed) {
                            _downloadTargetFiles.put(filename, file);
                        }
                    } else {
                        // A current file counts its full size as already downloaded.
                        _downloadedSize += file.getSize();
                        _downloadedFileCount++;
                        file.setState(NXPatcherFile.FileState.Completed);
                    }
                }
                // Reported once per file name visited, with the running file count as progress.
                if (listener != null) {
                    listener.onProgress(_fileCount, totalGroupSize);
                }
            }
        }

        if (listener != null) {
            listener.onAnalyzed(_downloadedSize);
        }
    }

    void downloadPatchData(final Context context, final PatchDataCallback callback) {
        // Fetches the resource list; the caller's callback fires exactly once, either with the
        // parsing result or after the diff lists arrive.
        ApiRequester.sendRequest(context, ApiRequester.HttpMethod.GET, _patchDataUrl, null,
                new ApiRequester.ResultCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        NXPatcher.Error error = NXPatcher.Error.build(context, response.getStatus(), response.getError());
                        JSONObject patchData = response.getJson();
                        if (null == error) {
                            if (!setPatchData(context, patchData)) {
                                callback.onComplete(NXPatcher.Error.createPatchDataFailed());
                                return;
                            }

                            if (NXPatcher.isXDeltaAvailable()) {
                                setBDiffData(context, new BDiffCallback() {
                                    @Override
                                    public void onComplete(NXPatcher.Error error) {
                                        Logger.debug("Set BDiff Data Complete.");
                                        callback.onComplete(error);
                                    }
                                });
                            } else {
                                // Without XDelta, success is reported directly and every file
                                // stays on full download.
                                callback.onComplete(error);
                            }
                        } else {
                            callback.onComplete(error);
                        }
                    }
                });
    }

    /**
     * These getters return the fields themselves, so callers see later updates from analyze and
     * setPatchData.
     */
    Map getDownloadTargetFiles() {
        return _downloadTargetFiles;
    }

    int getDownloadedFileCount() {
        return _downloadedFileCount;
    }

    long getDownloadedSize() {
        return _downloadedSize;
    }

    Map getFiles() {
        return _files;
    }

    String getPatchFileBaseUrl() {
        return _patchFileBaseUrl;
    }

    int getPatchVersion() {
        return _patchVersion;
    }

    List<String> getSortedDownloadFiles() {
        return _sortedDownloadFiles;
    }

    int getTotalCount() {
        return _fileCount;
    }

    long getTotalSize() {
        return _totalSize;
    }

    /**
     * Linear search of the group list; an unknown group returns false.
     */
    boolean hasGroup(String group) {
        if (!_groupList.isEmpty()) {
            for (String groupName : _groupList) {
                if (group.equals((groupName))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return _patchVersion + " : " + _patchDataUrl;
    }

    /**
     * Returns false for null or empty groups, or for any group the manifest does not list.
     */
    boolean validate(@NonNull Context context, Set<String> groups, boolean verifyAllFile, ProgressListener listener) {
        if (groups == null || groups.isEmpty()) {
            return false;
        }
        int totalFileCount = 0;

        // step 1. check if inputted group keys are supported by patch manifest.
        for (String group : groups) {
            if (!hasGroup(group)) {
                return false;
            }
            // Step 1 also totals the file count that is used as the progress denominator.
            Map<String, NXPatcherFile> files = _files.get(group);
            if (null == files || files.isEmpty()) {
                continue;
            }
            totalFileCount += files.size();
        }

        // step 2. verify file in storage.
        boolean valid = true;
        int count = 0;
        for (String group : groups) {
            if (!hasGroup(group)) {
                return false;
            }
            Map<String, NXPatcherFile> files = _files.get(group);
            if (null == files || files.isEmpty()) {
                continue;
            }

            for (String filename : files.keySet()) {
                NXPatcherFile file = files.get(filename);

                // Without verifyAllFile, a file that fails the quick check makes the result false.
                // With it, a file that passes the quick check but fails the strict one is deleted
                // via deleteInvalidResource and makes the result false.
                if (PatchFileStore.hasPatchFile(context, file, false)) {
                    if (verifyAllFile) {
                        if (!PatchFileStore.hasPatchFile(context, file, true)) {
                            PatchFileStore.deleteInvalidResource(context, file.getFileName());
                            valid = false;
                        }
                    }
                } else {
                    if (!verifyAllFile) {
                        valid = false;
                    }
                }

                // Checking goes on after a failure, so every file is reported to the listener and
                // every invalid file found is removed.
                count++;
                if (null != listener) {
                    listener.onProgress(count, totalFileCount);
                }
            }
        }
        return valid;
    }
}
