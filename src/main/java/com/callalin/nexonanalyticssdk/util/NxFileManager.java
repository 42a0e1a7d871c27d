/*
 * Reads, writes, copies and deletes files, mostly by appending a caller-supplied relative path to
 * the app's private files directory. writeAppendableFile stores one entry per line and puts a
 * leading comma on each line after the first. readFileBySplitting relies on that layout: it wraps
 * runs of lines in brackets and returns them as JSON-array chunks under a byte budget. Overwrite
 * writes are capped at LIMIT_FILE_READ_SIZE, and appendable files restart once they exceed
 * WRITE_FILE_MAX_SIZE. I/O errors in the read, write and copy methods are logged and reported as
 * null, false or a partial result rather than thrown.
 */
package com.callalin.nexonanalyticssdk.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class NxFileManager {
    /**
     * Write File data size limit
     **/
    public static final int WRITE_FILE_MAX_SIZE = 1024 * 1024;

    /**
     * Read File data size limit
     **/
    public static final int LIMIT_FILE_READ_SIZE = 1024 * 512;

    /**
     * Created lazily by getInstance; the private constructor leaves that method as the only way to
     * obtain an instance.
     */
    private static NxFileManager INSTANCE;

    private NxFileManager() {
    }


    public static NxFileManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NxFileManager();
        }

        return INSTANCE;
    }

    /**
     * Delete directory
     *
     * @param file
     * @return
     */
    public boolean deleteDirectory(File file) {
        // Returns false when the directory is missing. Otherwise it deletes children depth-first,
        // recursing so each subdirectory is emptied before its own delete. The result reflects
        // only whether the top directory itself was removed.
        if (!file.exists()) {
            return false;
        }

        File[] files = file.listFiles();
        for (File f : files) {
            if (f.isDirectory()) {
                deleteDirectory(f);
            }

            f.delete();
        }

        return file.delete();
    }

    /**
     * Delete file
     *
     * @param context
     * @param filePath
     * @return
     */
    public boolean deleteFile(Context context, String filePath) {
        if (context == null) {
            NxLogcat.e("NxExceptionFileManager deleteFile(), context is null");
            return false;
        }

        // filePath is appended as-is, so it must begin with a separator, e.g.
        // "/analytics_subdata/nxlog/x". delete returns false when the file is absent.
        String path = context.getFilesDir().getAbsolutePath() + filePath;
        File deleteFile = new File(path);
        return deleteFile.delete();
    }


    /**
     * Returns the file under the app's files directory, or null if it does not exist.
     *
     * @param context
     * @param filePath
     */
    public File getFile(Context context, String filePath) {
        if (context == null) {
            NxLogcat.e("NxExceptionFileManager readFile(), context is null");
            return null;
        }

        // Same path rule as deleteFile. A missing file is logged and reported as null, so callers
        // must null-check the result.
        String path = context.getFilesDir().getAbsolutePath() + filePath;
        File readFile = new File(path);
        if (!readFile.exists()) {
            NxLogcat.d("file not exists!");
            return null;
        }

        return readFile;
    }

    /**
     * File copy
     *
     * @param context
     * @param copyFileName
     * @param newDirPath
     * @return
     */
    public File copyFile(Context context, String copyFileName, String newDirPath) {
        // The source is fixed to the nxlog folder under the files directory. newDirPath is used as
        // an absolute path and is not prefixed with that directory.
        String oldDirPath = context.getFilesDir().getAbsolutePath() + "//analytics_subdata/nxlog";

        //New Directory
        File newDir = new File(newDirPath);
        if (!newDir.exists()) {
            newDir.mkdirs();
        }

        //Old File
        File oldFile = new File(oldDirPath + "/" + copyFileName);
        if (!oldFile.exists()) {
            return null;
        }

        //New File
        File newFile = new File(newDirPath + "/" + copyFileName);
        // An existing target is never overwritten: the copy returns null and leaves both files
        // unchanged.
        if(newFile.exists()) {
            NxLogcat.e("exist copy file. filepath:" +newFile.getAbsolutePath());
            return null;
        }

        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;

        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(oldFile));
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(newFile));

            byte[] buf = new byte[1024];
            int length = 0;

            // Copies in 1 KiB blocks until read signals end of stream.
            while ((length = bufferedInputStream.read(buf)) > 0) {
                bufferedOutputStream.write(buf, 0, length);
            }

            // The finally block runs before the caller receives newFile, and closing the buffered
            // output stream there flushes its last partial block to disk.
            return newFile;

        } catch (IOException e) {
            NxLogcat.e("IOException Copy File : " + e.toString());
            return null;

        } catch (Exception e) {
            NxLogcat.e("Copy File : " + e.toString());
            return null;

        } finally {
            NxUtils.close(bufferedOutputStream);
            NxUtils.close(bufferedInputStream);
        }
    }

    /**
     * Read the whole file as a String
     *
     * @param context
     * @param filePath
     * @return
     */
    public String readFileByEntire(Context context, String filePath) {
        String resultString = null;

        if (context == null) {
            NxLogcat.e("NxExceptionFileManager readFile(), context is null");
            return null;
        }

        String absoluteFilepath = context.getFilesDir().getAbsolutePath() + filePath;
        // make file object
        File file = new File(absoluteFilepath);
        if (!file.exists()) {
            NxLogcat.d("readFile, file not exists!");
            return null;
        }

        // The buffer is sized from the file length at this moment, and the whole file is read into
        // that single array.
        byte[] bytes = new byte[(int) file.length()];

        try (BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file))) {
            bufferedInputStream.read(bytes, 0, bytes.length);
            // Decodes with the platform default charset. On any exception the error is logged and
            // null is returned.
            resultString = new String(bytes);

        } catch (Exception e) {
            NxLogcat.e("Read File, " + e.toString());
        }

        return resultString;
    }

    /**
     * Read file Strings : removed return entering(\n)
     *
     * @param context
     * @param filePath
     * @return
     */
    public List<String> readFileBySplitting(Context context, long maxByte, String filePath) {
        // maxByte bounds each chunk. The method returns null for a null context or a missing file,
        // and an empty file still yields one chunk "[]".
        List<String> logStrList = new ArrayList<>();

        if (context == null) {
            NxLogcat.e("NxExceptionFileManager readFile(), context is null");
            return null;
        }

        String absoluteFilepath = context.getFilesDir().getAbsolutePath() + filePath;
        // make file object
        File file = new File(absoluteFilepath);
        if (!file.exists()) {
            NxLogcat.d("file not exists!");
            return null;
        }

        BufferedReader reader = null;
        StringBuilder stringBuilder = null;

        try {
            // read String in file
            reader = new BufferedReader(new FileReader(file));
            String readLine = null;

            stringBuilder = new StringBuilder();
            stringBuilder.append("[");

            // Each pass of the outer loop builds one chunk: lines are concatenated after the
            // opening bracket until the next line would reach maxByte, then the chunk is closed
            // and that line opens the next one. Example with maxByte 8 and lines "{a}", ",{b}",
            // ",{c}": "[{a}" has length 4, and 4+4 reaches 8, so "[{a}]" is emitted and ",{b}"
            // becomes "[{b}". The counter then restarts at 0, ",{c}" fits, and the final chunk is
            // "[{b},{c}]".
            while (true) {
                long logBodyLength = 0L;
                while ((readLine = reader.readLine()) != null) {
                    // The length check stops a lone oversize line from producing an empty "[]"
                    // chunk. Such a line is appended anyway and ends up in a chunk of its own.
                    if (logBodyLength + readLine.getBytes(StandardCharsets.UTF_8).length >= maxByte && stringBuilder.length() > 1) {
                        stringBuilder.append("]");
                        logStrList.add(stringBuilder.toString());
                        stringBuilder.setLength(0);

                        // An empty line would throw here, and a line not starting with ',' is
                        // prefixed with '['.
                        if (readLine.charAt(0) == ',') {
                            stringBuilder.append(readLine);
                            stringBuilder.replace(0, 1, "[");
                        } else {
                            stringBuilder.append("[").append(readLine);
                        }

                        break;
                    }

                    stringBuilder.append(readLine);
                    logBodyLength = stringBuilder.length();
                }

                // Reached only after the inner loop hits end of file. A split break leaves
                // readLine non-null, so the outer loop goes on to build the next chunk.
                if (readLine == null) {
                    stringBuilder.append("]");
                    logStrList.add(stringBuilder.toString());
                    break;
                }
            }

        } catch (Exception e) {
            // On a read error, the chunks already completed are returned and the partly built one
            // is dropped.
            NxLogcat.e("Read File, " + e.toString());

            if (reader != null) {
                NxUtils.close(reader);
            }

            return logStrList;

        }

        if (reader != null) {
            NxUtils.close(reader);
        }

        return logStrList;
    }

    /**
     * Writes a file.
     *
     * @param context
     * @param writeString
     * @param newDirPath
     * @param filename
     */
    public void writeAppendableFile(Context context, String writeString, String newDirPath, String filename) {
        boolean isFileExist = false;
        if (context == null) {
            NxLogcat.e("NxExceptionFileManager writeFile(), context is null");
            return;
        }

        // 1. Create a directory if it does not exist.
        String dirPath = context.getFilesDir().getAbsolutePath() + newDirPath;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            NxLogcat.d("ExceptionFileManager writeFile(), Directory is empty. so make directory!");
            dir.mkdirs();
        }

        String fullPath = dir + "/" + filename;

        File file = new File(fullPath);
        // A non-empty file at or under 1 MiB gets a comma before the new entry, so its lines join
        // into one JSON array body. A file over the limit is deleted and the entry starts a fresh
        // file without a comma, discarding what it held. Because the check runs before writing, a
        // file can end up one entry past 1 MiB.
        if (file.exists() && file.length() > 0) {
            if (file.length() > WRITE_FILE_MAX_SIZE) {
                file.delete();
                file = new File(fullPath);

            } else {
                isFileExist = true;
            }
        }

        // 2. create or write a file
        BufferedWriter writer = null;
        try {
            // Opens in append mode, creating the file if needed. The newLine call keeps one entry
            // per line, which readFileBySplitting depends on.
            writer = new BufferedWriter(new FileWriter(file, true));
            if (isFileExist) {
                //in case of file exist
                writer.append(",");
            }

            writer.append(writeString);
            writer.newLine();

        } catch (Exception e) {
            NxLogcat.e("Write File, " + e.toString());

        } finally {
            if (writer != null) {
                NxUtils.close(writer);
            }
        }
    }

    /**
     * Deletes and writes contents of a file.
     *
     * @param context
     * @param writeString
     * @param newDirPath
     * @param filename
     */
    public boolean writeFileByOverwrite(Context context, String writeString, String newDirPath, String filename) {
        if (context == null) {
            NxLogcat.e("NxExceptionFileManager writeFile(), context is null");
            return false;
        }

        // Null or empty content is rejected without touching any existing file.
        if (writeString == null || writeString.isEmpty()) {
            return false;
        }

        // 1. Create a directory if it does not exist.
        String dirPath = context.getFilesDir().getAbsolutePath() + newDirPath;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            NxLogcat.d("ExceptionFileManager writeFile(), Directory is empty. so make directory!");
            dir.mkdirs();
        }

        String fullPath = dir + "/" + filename;

        File file = new File(fullPath);

        // Size is measured in the platform default encoding against 512 KiB (524,288 bytes). An
        // oversize string also deletes any existing file at that path, so no older content is left
        // behind.
        if (writeString.getBytes().length > LIMIT_FILE_READ_SIZE) {
            NxLogcat.e("message size(" + writeString.getBytes().length + ") more than limit byte size(" + LIMIT_FILE_READ_SIZE + ")");
            file.delete();

            return false;
        }

        // 2. create or write a file
        try (FileWriter fw = new FileWriter(file)) {
            fw.write(writeString);

        } catch (Exception e) {
            NxLogcat.e("Write File error, " + e);
            file.delete();

            return false;
        }

        return true;
    }

    public String createNxLogFileName(long logId, String firebaseProjectId, long currentTime) {
        // Produces "<date>_<projectId>_<logId>_nxlog"; for example, logId 42 and project "p1" give
        // "<date>_p1_42_nxlog". The US locale keeps the %d digits in ASCII.
        return NxStringUtils.formatWithUSLocale("%s_%s_%d_nxlog", NxUtils.convertToSimpleDateString(currentTime), firebaseProjectId, logId);
    }
}
