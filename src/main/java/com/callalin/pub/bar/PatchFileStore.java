/*
 * Manages a patcher's on-disk storage under one root folder, "PUB", which has three subfolders.
 * Temp holds downloads in progress and staged metadata, Patch holds committed metadata, and
 * Resource holds installed files. Version maps, file hashes, reports, the manifest, the download
 * list and group names are stored with Java serialization through writeObject and readObject2,
 * which return false or null instead of throwing. Downloaded files are checked by MD5 in Temp and
 * may be rebuilt from an xdelta3 diff against the Resource copy. They are then moved into
 * Resource, while the hash and version maps move from Temp to Patch.
 */
package com.callalin.pub.bar;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.callalin.pub.bar.jni.NXPatcherXDelta3Patch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and has no instance state besides the cached root; every directory
 * lookup goes through getDefaultDirectory, so all paths share that root.
 */
class PatchFileStore {

    /**
     * The root is computed lazily on first use and kept until resetDefaultDirectory clears it, so
     * a changed config file root only takes effect after a reset.
     */
    private static File defaultDirectory;


    /**
     * Has three results: -1 when the map file is missing or cannot be read, 0 when the map exists
     * but has no entry for the key, and otherwise the stored version. getVersion depends on the -1
     * case to fall back to the Resource folder.
     */
    static int getVersionFromMap(String fileName, File directory) {
        File file = new File(directory, "patch.version.map");
        Map<String, Integer> map = readObject2(file);
        if (map != null) {
            if (map.containsKey(fileName)) {
                return map.get(fileName);
            } else {
                return 0;
            }
        } else {
            return -1;
        }
    }


    /**
     * Reports the size of the file at Temp/directory/fileName, whether partly or fully downloaded.
     * Empty arguments and a missing file both give 0. getTempFile creates the parent folders as a
     * side effect.
     */
    static long getFileSize(Context context, String directory, String fileName) {
        if (TextUtils.isEmpty(directory) || TextUtils.isEmpty(fileName)) {
            return 0;
        }

        String filePath = joinPath(directory, fileName);
        File file = getTempFile(context, filePath);
        if (file.exists()) {
            return file.length();
        }

        return 0;
    }

    /**
     * read2Temp picks the staged manifest in Temp or the committed one in Patch; null when the
     * file is absent or cannot be deserialized.
     */
    static PatchManifest readPatchData(Context context, boolean read2Temp) {
        return readObject2(new File(read2Temp ? getTempDirectory(context) : getPatchDirectory(context), "patchData"));
    }

    /**
     * Reading through the DigestInputStream feeds every byte to the digest, and the buffer
     * contents themselves are discarded. The stream is always closed in finally, including asset
     * streams passed in by isAssetFileValid. Returns lowercase hex or null on failure; callers
     * compare with equalsIgnoreCase, so null never matches a hash.
     */
    private static String computeMd5(InputStream is, String filePath) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            final byte[] buffer = new byte[1024 * 16];
            try {
                is = new DigestInputStream(is, md);
                // Drains the stream to end-of-stream (-1) so the digest covers the whole file.
                int r;
                do
                    r = is.read(buffer);
                while (r > -1);
            } finally {
                is.close();
            }
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            return null;
        }

        String md5Str = toHexString(md.digest());
        Logger.debug(filePath + " Hash : " + md5Str);
        return md5Str;
    }

    /**
     * Renders the full stack trace into a string so it can be sent along with error reports.
     */
    static String getStackTraceText(Throwable t) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result, true);
        t.printStackTrace(printWriter);

        return result.getBuffer().toString();
    }

    /**
     * Each byte becomes exactly two lowercase hex digits; Formatter treats a negative byte as
     * unsigned, so -1 gives "ff" and 15 gives "0f", and a 16-byte MD5 gives 32 characters.
     */
    private static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte d : bytes) {
            sb.append(String.format("%02x", d));
        }
        return sb.toString();
    }

    /**
     * Recurses into subfolders and returns the paths of regular files only, relative to the
     * starting folder and joined with "/". For example, a folder holding a/b.txt and c.txt yields
     * "a/b.txt" and "c.txt". A missing folder, or any exception during the walk, yields null.
     */
    private static List<String> listFilePaths(File directory, String parentPath) {
        if (directory == null || !directory.exists() || !directory.isDirectory()) {
            return null;
        }

        try {
            List<String> out = new ArrayList<>();
            File[] listFiles = directory.listFiles();
            for (File file : listFiles) {
                String fileName = null;
                if (parentPath != null && parentPath.length() > 0) {
                    fileName = joinPath(parentPath, file.getName());
                } else {
                    fileName = file.getName();
                }

                if (file.isDirectory()) {
                    out.addAll(listFilePaths(file, fileName));
                } else {
                    out.add(fileName);
                }
            }

            return out;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes the entry for reportId and rewrites the map before parsing it, so a report whose
     * JSON is malformed is still discarded. Returns null when there is no map or no entry for that
     * id.
     */
    static JSONObject popPatchReport(Context context, long reportId) {
        File reportFile = new File(getPatchDirectory(context), "patch.report.data");
        Map<Long, String> map = readObject2(reportFile);
        if (map != null && map.containsKey(reportId)) {
            String reportStr = map.get(reportId);
            map.remove(reportId);

            writeObject(map, reportFile);
            try {
                return new JSONObject(reportStr);
            } catch (JSONException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Clears the cached root so the next directory lookup reads the config again.
     */
    public static void resetDefaultDirectory() {
        defaultDirectory = null;
    }

    /**
     * Writes a pointer file named "resources" in the app's external files folder that holds the
     * absolute path of res_ver in the Resource folder. The file is rewritten only when its text
     * differs, ignoring case.
     */
    static void initResourceVersion(Context context) {
        File obbDir = context.getExternalFilesDir(null);
        if (obbDir != null) {
            File rootBase = new File(obbDir, "resources");
            File file = getResourceFile(context, "res_ver");
            String resPath = readFileText(rootBase);
            if (resPath == null || !resPath.equalsIgnoreCase(file.getAbsolutePath())) {
                writeString(file.getAbsolutePath(), rootBase);
            }
            // res_ver gets a random UUID only the first time; later calls keep it, and
            // deleteUnusedResources never removes it.
            String resVer = readFileText(file);
            if (resVer == null) {
                writeString(UUID.randomUUID().toString(), file);
            }
        }
    }

    /**
     * Adds or replaces the report for reportId in the serialized id-to-JSON-string map in Patch; a
     * repeated id overwrites the earlier report.
     */
    static void saveReport(Context context, long reportId, JSONObject joReport) {
        if (joReport == null) {
            return;
        }

        File reportFile = new File(getPatchDirectory(context), "patch.report.data");
        Map<Long, String> map = readObject2(reportFile);
        if (map == null) {
            map = new HashMap<>();
        }

        map.put(reportId, joReport.toString());
        writeObject(map, reportFile);
    }

    /**
     * Only when the file is bundled in the assets with a matching hash are the Temp download and
     * Resource copy deleted. getFilePath then falls back to the asset.
     */
    static void cleanUpPatchFile(Context context, NXPatcherFile file) {
        if (file == null) {
            return;
        }

        if (isAssetFileValid(context, file, true)) {
            deleteFile(context, joinPath(file.getDirectory(), file.getFileName()));
            deleteRecursively(getResourceFile(context, file.getFileName()));
        }
    }

    /**
     * filePath is relative to the Resource folder; a folder is deleted with all its contents.
     */
    static void deleteInvalidResource(Context context, String filePath) {
        if (filePath == null) {
            return;
        }

        File file = new File(getResourceDirectory(context), filePath);
        try {
            if (file.exists()) {
                Logger.warn(file.getName() + " was deleted because it was invalid.");
                deleteRecursively(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every relative path under Resource that is not in validPaths, except res_ver. The
     * validPaths lookup is case-sensitive, while the res_ver check ignores case. Any exception,
     * including a missing Resource listing, is reported twice: as a noSuchFileOrDirectory error
     * and as the raw exception with its trace.
     */
    static void deleteUnusedResources(Context context, Set<String> validPaths) {
        try {
            for (String resPath : listResourceFiles(context)) {
                if (!validPaths.contains(resPath) && !resPath.equalsIgnoreCase("res_ver")) {
                    Logger.debug("Delete " + resPath + " in resource directory");
                    deleteRecursively(new File(getResourceDirectory(context), resPath));
                }
            }
        } catch (Exception e) {
            NXReport.getInstance().reportError(NXPatcher.Error.noSuchFileOrDirectory().getMessage(), null);
            NXReport.getInstance().reportError(e.getMessage(), getStackTraceText(e));
        }
    }

    /**
     * Empties the folder but keeps the folder itself.
     */
    private static void deleteChildren(File folder) {
        if (folder == null || !folder.exists() || !folder.isDirectory()) {
            return;
        }

        File[] listFiles = folder.listFiles();
        if (listFiles == null) {
            return;
        }

        for (File file : listFiles) {
            deleteRecursively(file);
        }
    }

    /**
     * A source folder is merged into the destination: the destination is created if needed and
     * each child is moved into a child with the same name. A source file replaces an existing
     * destination file. The result of renameTo is ignored and emptied source folders remain, so
     * callers such as moveTempToResource delete the leftover source afterwards.
     */
    private static void moveFile(File fromFile, File toFile) {
        if (fromFile == null || toFile == null || !fromFile.exists()) {
            return;
        }

        if (fromFile.isDirectory()) {
            if (!toFile.exists() && !toFile.mkdirs()) {
                return;
            }

            File[] files = fromFile.listFiles();
            for (File file : files) {
                moveFile(file, new File(toFile, file.getName()));
            }
        } else {
            if (!toFile.exists()) {
                ensureParentDir(toFile);
            } else {
                toFile.delete();
            }
            fromFile.renameTo(toFile);
        }
    }

    /**
     * Wraps moveFile for callers that hold string paths; null paths are ignored.
     */
    public static void moveFileByPath(String fromPath, String toPath) {
        if (fromPath == null || toPath == null) {
            return;
        }

        moveFile(new File(fromPath), new File(toPath));
    }

    /**
     * Stored as a serialized Integer in Patch; getObbVersion reads it back and defaults to 0.
     */
    static boolean saveObbVersion(Context context, int version) {
        return writeObject(version, new File(getPatchDirectory(context), "patch.obb.version"));
    }

    /**
     * Reads the Temp version map, changes only groupName, and writes it back. The change takes
     * effect in Patch only once moveVersionMap runs.
     */
    static boolean saveVersion(Context context, int version, String groupName) {
        Map<String, Integer> map = readObject2(new File(getTempDirectory(context), "patch.version.map"));

        if (map == null) {
            map = new HashMap<>();
        }

        map.put(groupName, version);
        return writeObject(map, new File(getTempDirectory(context), "patch.version.map"));
    }

    /**
     * True if the file is in Resource or Temp (isFileValid) or bundled in the assets; validate
     * turns on the hash checks in both.
     */
    static boolean hasPatchFile(Context context, NXPatcherFile file, boolean validate) {
        if (file == null) {
            return false;
        }

        return isFileValid(context, file, validate) || isAssetFileValid(context, file, validate);
    }

    static boolean savePatchData(Context context, PatchManifest data, boolean save2Temp) {
        return writeObject(data, new File(save2Temp ? getTempDirectory(context) : getPatchDirectory(context), "patchData"));
    }

    /**
     * The download list lives in Temp as download_files_info; readPatchList and
     * deleteDownloadFilesInfo use the same file.
     */
    static boolean savePatchList(Context context, List<NXPatcher.DownloadFile> patchList) {
        return writeObject(patchList, getDownloadFilesInfoFile(context));
    }

    /**
     * Merges the new hashes into the current ones, so on a duplicate key the new hash wins, and
     * writes the result to Temp for moveFileHashes to commit. getFileHashes may move a Resource
     * hash file into Patch as a side effect.
     */
    static boolean saveFileHashes(Context context, Map<String, String> map) {
        final Map<String, String> localMap = getFileHashes(context);
        localMap.putAll(map);
        return writeObject(localMap, new File(getTempDirectory(context), "patch.file.hash"));
    }

    /**
     * The object must be Serializable, and the whole file is overwritten. Returns false for null
     * arguments or an IOException.
     */
    private static <T> boolean writeObject(T object, File filePath) {
        if (object == null || filePath == null) {
            return false;
        }

        boolean ok = false;
        try {
            FileOutputStream f = new FileOutputStream(filePath);
            ObjectOutputStream objInput = new ObjectOutputStream(f);
            objInput.writeObject(object);
            objInput.flush();
            objInput.close();
            ok = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ok;
    }

    /**
     * The root is the configured file root, or else the app's external files folder, with "PUB"
     * appended. It is computed once, but its existence is checked on every call and it is
     * recreated if it was deleted. When both sources are null, new File(null, "PUB") gives the
     * relative path "PUB".
     */
    private static File getDefaultDirectory(Context context) {
        if (defaultDirectory == null) {
            File fileRoot = NXPatcher.getConfig().getFileRoot();
            if (fileRoot == null) {
                File rootBase = context.getExternalFilesDir(null);
                defaultDirectory = rootBase;
            } else {
                defaultDirectory = fileRoot;
            }

            defaultDirectory = new File(defaultDirectory, "PUB");

            Logger.info("Default Directory : " + defaultDirectory);
        }

        if (!defaultDirectory.exists()) {
            defaultDirectory.mkdirs();
            Logger.info("_defaultDirectory path does not actually exist. so create _defaultDirectory.\n" +
                    "Usable Space of Default Directory : " + defaultDirectory.getUsableSpace());
        }

        return defaultDirectory;
    }

    /**
     * Removes one trailing slash from directory and one leading slash from fileName, then joins
     * them with a single "/". For example, ("data/", "/a.bin") gives "data/a.bin", but ("data//",
     * "a.bin") gives "data//a.bin". Either part empty returns null, and a null argument throws
     * NullPointerException.
     */
    static String joinPath(String directory, String fileName) {
        if (directory.isEmpty() || fileName.isEmpty()) {
            return null;
        }

        if (directory.lastIndexOf("/") == directory.length() - 1) {
            directory = directory.substring(0, directory.length() - 1);
        }
        if (fileName.indexOf("/") == 0) {
            fileName = fileName.substring(1);
        }

        return directory + "/" + fileName;
    }

    /**
     * The path is relative to Temp. Names ending in "xd3" are deleted without a warning, because
     * applyBdiffPatch routinely removes the diff this way after a successful patch.
     */
    static void deleteInvalidTemp(Context context, String tempFilePath) {
        if (tempFilePath == null) {
            return;
        }

        File file = new File(getTempDirectory(context), tempFilePath);
        if (file.exists()) {
            if (!tempFilePath.endsWith("xd3")) {
                Logger.warn(file.getName() + " was deleted because it was invalid.");
            }
            deleteRecursively(file);
        }
    }

    /**
     * The source is Temp/directory/fileName but the destination is Resource/fileName, so the
     * directory part is dropped. Whatever moveFile leaves in Temp is then deleted.
     */
    static void moveTempToResource(Context context, String directory, String fileName) {
        String filePath = joinPath(directory, fileName);
        if (filePath == null) {
            return;
        }
        File dirInTemp = getTempFile(context, filePath);
        moveFile(dirInTemp, getResourceFile(context, fileName));

        deleteRecursively(dirInTemp);
    }

    /**
     * The commit step. The hash and version maps go from Temp to Patch first. Each original path
     * is then passed to moveFile with the Resource folder itself as the destination, and its Temp
     * remains are deleted.
     */
    static void moveDownloadedFiles(Context context, Set<String> origPaths) {
        moveFileHashes(context);
        moveVersionMap(context);

        File dirInRes = getResourceDirectory(context);

        for (String filePath : origPaths) {
            File tmpFile = getTempFile(context, filePath);
            moveFile(tmpFile, dirInRes);

            deleteRecursively(tmpFile);
        }
    }

    /**
     * Overwrites target with the text; errors are only printed, never returned.
     */
    private static void writeString(String path, File target) {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(target));
            writer.write(path);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The diff is expected at Temp/directory/diffFileName. The result is true only when that file
     * exists and its MD5 matches the diff entry's hash.
     */
    static boolean isPatchHashValid(Context context, NXPatcherFile patchDbFile) {
        boolean result = false;
        if (patchDbFile != null && patchDbFile.getDiffPatch() != null) {
            ReportEntry patchFile = patchDbFile.getDiffPatch();
            String filePath = joinPath(patchDbFile.getDirectory(), patchFile.getFileName());
            if (filePath != null) {
                File file = getTempFile(context, filePath);
                result = file.exists() && patchFile.getHash()
                        .equalsIgnoreCase(computeFileMd5(file));
            }
        }

        return result;
    }

    /**
     * Checks Resource/fileName; with validate false, only existence is checked.
     */
    static boolean isResourceFileValid(Context context, NXPatcherFile file, boolean validate) {
        if (file == null) {
            return false;
        }

        File targetFile = new File(getResourceDirectory(context), file.getFileName());
        return targetFile.exists() && (!validate || file.getHash().equalsIgnoreCase(computeFileMd5(targetFile)));
    }

    /**
     * Staged in Temp; getPrevInformation reads it back and returns an empty map when it is absent.
     */
    static boolean savePrevInformation(Context context, Map<String, Object> info) {
        return writeObject(info, new File(getTempDirectory(context), "patch.prev.information"));
    }

    /**
     * Creates missing parent folders; the boolean result is ignored by every caller.
     */
    private static boolean ensureParentDir(File fileMaybe) {
        File parent = fileMaybe.getParentFile();
        return parent.exists() || parent.mkdirs();
    }

    static void clearTempDirectory(Context context) {
        if (context == null) {
            return;
        }

        // Deletes everything inside Temp while keeping the Temp folder itself.
        deleteChildren(getTempDirectory(context));
    }

    static void deleteFile(Context context, String filePath) {
        if (filePath == null) {
            return;
        }
        deleteRecursively(getTempFile(context, filePath));
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty folder. Failures are
     * logged, not thrown.
     */
    private static void deleteRecursively(File target) {
        if (target == null || !target.exists()) {
            return;
        }

        if (target.isDirectory()) {
            File[] children = target.listFiles();
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (!target.delete()) {
            Logger.error("Can't delete " + target.getPath());
        }
    }

    /**
     * Rebuilds Temp/directory/fileName from the old Resource/fileName plus the diff in Temp.
     * patchFile must carry a diff entry, because its name is read before any check.
     */
    static boolean applyBdiffPatch(Context context, NXPatcherFile patchFile) {
        if (context != null && patchFile != null) {
            String oldFile = getResourceFile(context, patchFile.getFileName()).getAbsolutePath();
            String diffPath = joinPath(patchFile.getDirectory()
                    , patchFile.getDiffPatch().getFileName());
            String diffFile = getTempFile(context, diffPath).getAbsolutePath();
            String newPath = joinPath(patchFile.getDirectory()
                    , patchFile.getFileName());
            String newFile = getTempFile(context, newPath).getAbsolutePath();

            // The old file only has to exist, with no hash check, while the diff must match its
            // hash before decoding starts.
            if (isResourceFileValid(context, patchFile, false) && isPatchHashValid(context, patchFile)) {
                // a zero result means the decoder wrote the new file
                if (NXPatcherXDelta3Patch.xdelta3Decode(oldFile,
                        diffFile,
                        newFile) == 0
                        && isDownloadedFileValid(context, patchFile, true)) {
                    // On success the diff is no longer needed and is removed, leaving the verified
                    // new file in Temp.
                    Logger.debug(newPath + " bdiff patch success.");
                    deleteInvalidTemp(context, diffPath);
                    return true;
                }
                Logger.debug(newPath + " bdiff patch fail.");
                // A failed decode or a hash mismatch removes the partial output but keeps the
                // diff.
                deleteInvalidTemp(context, newPath);
            }
        }

        return false;
    }

    /**
     * Existence is checked by opening the asset, and the hash check opens it a second time to
     * digest it. Any exception while hashing counts as invalid.
     */
    static boolean isAssetFileValid(Context context, NXPatcherFile patchFile, boolean validate) {
        if (patchFile == null) {
            return false;
        }

        // check if the file exists in the assets
        String path = getStreamingAssetPath(context, patchFile.getFileName());
        if (path == null) {
            return false;
        }

        // compare the asset's hash when validation is requested
        if (validate) {
            boolean valid = false;
            try {
                valid = patchFile.getHash()
                        .equalsIgnoreCase(computeMd5(context.getAssets().open(patchFile.getFileName()), patchFile.getFileName()));
            } catch (Exception e) {
                return false;
            }
            if (!valid) {
                return false;
            }
        }

        return true;
    }

    /**
     * Staged in Temp; readDownloadingGroup returns an empty set when it is absent, and
     * deleteDownloadingGroup removes it.
     */
    static boolean saveDownloadingGroup(Context context, Set<String> groupNames) {
        return writeObject(groupNames, new File(getTempDirectory(context), "patch.downloading.groupname"));
    }

    /**
     * Strips one leading slash, then prefers the Resource copy. Otherwise it returns the
     * streaming-assets path if the asset exists, or else null. For example, "/a/b.png" resolves to
     * Resource/a/b.png when that file exists.
     */
    static String getFilePath(Context context, String filePath) {
        if (filePath.isEmpty()) {
            return null;
        }

        if (filePath.indexOf("/") == 0) {
            filePath = filePath.substring(1);
        }

        File file = new File(getResourceDirectory(context), filePath);
        if (file.exists()) {
            return file.getPath();
        } else {
            return getStreamingAssetPath(context, filePath);
        }
    }

    /**
     * A missing or unreadable file gives null, which never equals a hash; computeMd5 closes the
     * stream.
     */
    private static String computeFileMd5(File file) {
        try {
            FileInputStream is = new FileInputStream(file);
            return computeMd5(is, file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static void deleteDownloadFilesInfo(Context context) {
        deleteRecursively(getDownloadFilesInfoFile(context));
    }

    /**
     * Checks the installed copy in Resource first, then the download location
     * Temp/directory/fileName; validate adds an MD5 comparison in each place.
     */
    static boolean isFileValid(Context context, NXPatcherFile file, boolean validate) {
        if (file == null) {
            return false;
        }

        File resourceDir = new File(getResourceDirectory(context), file.getFileName());
        if (resourceDir.exists() && (!validate || file.getHash().equalsIgnoreCase(computeFileMd5(resourceDir)))) {
            return true;
        }

        String filePath = joinPath(file.getDirectory(), file.getFileName());
        if (filePath != null) {
            File tmpFile = getTempFile(context, filePath);
            return tmpFile.exists() && (!validate || file.getHash().equalsIgnoreCase(computeFileMd5(tmpFile)));
        }

        return false;
    }

    /**
     * Resolves a name inside Patch without creating any folders.
     */
    static File getPatchFile(Context context, String patchPath) {
        if (patchPath == null) {
            return null;
        }

        return new File(getPatchDirectory(context), patchPath);
    }

    /**
     * Returns File objects for every regular file under dir, recursively. If an exception occurs,
     * for example when dir cannot be listed, it returns whatever was collected so far, which may
     * be empty.
     */
    static List<File> listAllFiles(File dir) {
        List<File> ret = new ArrayList<>();
        File[] listFiles = dir.listFiles();
        try {
            for (File file : listFiles) {
                if (file.isDirectory()) {
                    List<File> subList = listAllFiles(file);
                    ret.addAll(subList);
                } else {
                    ret.add(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    static void deleteDownloadingGroup(Context context) {
        deleteRecursively(new File(getTempDirectory(context), "patch.downloading.groupname"));
    }

    /**
     * Looks only at the Temp download location, Temp/directory/fileName; with validate false, only
     * existence is checked.
     */
    static boolean isDownloadedFileValid(Context context, NXPatcherFile patchFile, boolean validate) {
        if (patchFile == null) {
            return false;
        }

        String filePath = joinPath(patchFile.getDirectory(), patchFile.getFileName());
        if (filePath != null) {
            File patchDbFile = getTempFile(context, filePath);
            return patchDbFile.exists() && (!validate || patchFile.getHash()
                    .equalsIgnoreCase(computeFileMd5(patchDbFile)));
        }

        return false;
    }

    /**
     * Unlike getTempFile, this does not create any parent folders.
     */
    static File getResourceFile(Context context, String patchPath) {
        if (patchPath == null) {
            return null;
        }

        return new File(getResourceDirectory(context), patchPath);
    }

    private static List<String> listRelativePaths(File directory) {
        return listFilePaths(directory, null);
    }

    static void clearPatchDirectory(Context context) {
        if (context == null) {
            return;
        }

        deleteChildren(getPatchDirectory(context));
    }

    /**
     * Checks that the asset exists by opening it. The returned value is the configured
     * streaming-assets prefix joined with srcPath, not a filesystem path.
     */
    private static String getStreamingAssetPath(Context context, String srcPath) {
        if (srcPath.isEmpty()) {
            return null;
        }
        try {
            AssetManager am = context.getAssets();
            am.open(srcPath);
            return joinPath(NXPatcher.getConfig().getStreamingAssetsPath(), srcPath);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the serialized path-to-hash map from the given folder; null when it is missing or
     * unreadable.
     */
    static Map<String, String> readFileHashes(File directory) {
        File file = new File(directory, "patch.file.hash");
        return readObject2(file);
    }

    static void deletePatchData(Context context) {
        if (context == null) {
            return;
        }

        File file = getPatchFile(context, "patchData");
        deleteRecursively(file);
    }

    /**
     * A null path returns the Temp folder itself. Otherwise the parent folders are created, even
     * when the caller only wants to check existence.
     */
    static File getTempFile(Context context, String patchPath) {
        if (patchPath == null) {
            return getTempDirectory(context);
        }

        File file = new File(getTempDirectory(context), patchPath);
        ensureParentDir(file);
        return file;
    }

    /**
     * The cast is unchecked, so a stored object of the wrong type surfaces as ClassCastException
     * at the caller's assignment. An IO or class-loading error gives null, just like a missing
     * file.
     */
    private static <T> T readObject2(File filePath) {
        T map = null;
        if (filePath != null && filePath.exists()) {
            try {
                FileInputStream f = new FileInputStream(filePath);
                ObjectInputStream objInput = new ObjectInputStream(f);
                map = (T) objInput.readObject();
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    /**
     * Removes only the committed version map in Patch; the Temp map is untouched.
     */
    static void deletePatchVersionMap(Context context) {
        if (context == null) {
            return;
        }

        File file = getPatchFile(context, "patch.version.map");
        deleteRecursively(file);
    }

    /**
     * Tries Patch first. If Patch has no map (-1), it falls back to Resource and, when that map
     * exists, moves it into Patch. For example, with no Patch map and {"base":3} in Resource, it
     * returns 3 and migrates the file. No map anywhere gives 0.
     */
    static int getVersion(Context context, String fileName) {
        int result = getVersionFromMap(fileName, getPatchDirectory(context));
        if (result < 0) {
            result = getVersionFromMap(fileName, getResourceDirectory(context));
            if (result < 0) {
                result = 0;
            } else {
                moveResourceToPatch(context, "patch.version.map");
            }
        }

        return result;
    }

    /**
     * Joins the lines with no separators; an unreadable file or an IO error gives null.
     */
    private static String readFileText(File target) {
        if (target.canRead()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(target));
                StringBuilder out = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    out.append(line);
                }
                return out.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    static void clearResourceDirectory(Context context) {
        if (context == null) {
            return;
        }

        deleteChildren(getResourceDirectory(context));
    }

    /**
     * Reads only the staged Temp map; a missing map or key gives 0.
     */
    static int getTempVersion(Context context, String fileName) {
        Map<String, Integer> map = readObject2(new File(getTempDirectory(context), "patch.version.map"));
        if (map != null && map.containsKey(fileName)) {
            return map.get(fileName);
        } else {
            return 0;
        }
    }

    private static File getDownloadFilesInfoFile(Context context) {
        return new File(getTempDirectory(context), "download_files_info");
    }

    /**
     * Free bytes on the volume that holds the root folder.
     */
    static long getUsableSpace2(Context context) {
        return getDefaultDirectory(context).getUsableSpace();
    }

    /**
     * Moves legacy metadata from Resource into Patch.
     */
    private static void moveResourceToPatch(Context context, String resName) {
        moveFile(getResourceFile(context, resName), getPatchFile(context, resName));
    }

    static File getResourceFolder(Context context) {
        return getResourceDirectory(context);
    }

    /**
     * Commits a staged Temp file into Patch; moveFile does nothing when the Temp file is absent.
     */
    private static void moveTempToPatch(Context context, String resName) {
        moveFile(getTempFile(context, resName), getPatchFile(context, resName));
    }

    static List<String> listResourceFiles(Context context) {
        return listRelativePaths(getResourceDirectory(context));
    }

    static List<NXPatcher.DownloadFile> readPatchList(Context context) {
        return readObject2(getDownloadFilesInfoFile(context));
    }

    /**
     * Never returns null; a missing file gives a new empty set.
     */
    static Set<String> readDownloadingGroup(Context context) {
        Set<String> result = readObject2(new File(getTempDirectory(context)
                , "patch.downloading.groupname"));

        if (result != null) {
            return result;
        } else {
            return new HashSet<>();
        }
    }

    static int getObbVersion(Context context) {
        Integer result = readObject2(new File(getPatchDirectory(context), "patch.obb.version"));
        return result == null ? 0 : result;
    }

    /**
     * Tries Patch first, then Resource, moving a Resource hash file into Patch when one is found;
     * neither gives a new empty map, so the result is never null.
     */
    static Map<String, String> getFileHashes(Context context) {
        Map<String, String> map = readFileHashes(getPatchDirectory(context));
        if (map != null) {
            return map;
        } else {
            map = readFileHashes(getResourceDirectory(context));
            if (map != null) {
                moveResourceToPatch(context, "patch.file.hash");
            } else {
                map = new HashMap<>();
            }
        }

        return map;
    }

    static Map<String, Object> getPrevInformation(Context context) {
        Map<String, Object> map = readObject2(new File(getTempDirectory(context), "patch.prev.information"));
        if (map != null) {
            return map;
        } else {
            return new HashMap<>();
        }
    }

    static void moveFileHashes(Context context) {
        moveTempToPatch(context, "patch.file.hash");
    }

    static void moveVersionMap(Context context) {
        moveTempToPatch(context, "patch.version.map");
    }

    /**
     * Commits the staged manifest from Temp to Patch, returning early when none is staged.
     */
    static void movePatchData(Context context) {
        File fromFile = new File(getTempDirectory(context), "patchData");
        if (!fromFile.exists()) {
            return;
        }

        moveFile(fromFile, new File(getPatchDirectory(context), "patchData"));
    }

    /**
     * Returns null when the Patch folder is missing and cannot be created; the same holds for
     * Resource and Temp below.
     */
    private static File getPatchDirectory(Context context) {
        File name = new File(getDefaultDirectory(context), "Patch");
        if (!name.exists() && !name.mkdirs()) {
            return null;
        }
        return name;
    }

    private static File getResourceDirectory(Context context) {
        File name = new File(getDefaultDirectory(context), "Resource");
        if (!name.exists() && !name.mkdirs()) {
            return null;
        }
        return name;
    }

    /**
     * Copies every entry of the committed Patch map into the Temp map through saveVersion, which
     * rewrites the file once per entry. moveVersionMap replaces the Patch map with the Temp one,
     * so without this, groups that are not re-saved would be lost.
     */
    static void resaveVersions(Context context) {
        Map<String, Integer> map = readObject2(new File(getPatchDirectory(context), "patch.version.map"));
        if (map != null) {
            for (String key : map.keySet()) {
                saveVersion(context, map.get(key), key);
            }
        }
    }

    private static File getTempDirectory(Context context) {
        File name = new File(getDefaultDirectory(context), "Temp");
        if (!name.exists() && !name.mkdirs()) {
            return null;
        }
        return name;
    }

}
