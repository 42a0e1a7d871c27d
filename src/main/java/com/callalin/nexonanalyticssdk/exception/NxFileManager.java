/*
 * Stores text records as lines in files under a fixed folder inside the app's private files
 * directory, and reads them back as JSON-array-shaped page strings. writeFile appends one record
 * per call, prefixing a comma when the file already has content. It deletes and restarts a file
 * that has grown past 1MB. readFile wraps the lines in brackets and starts a new page when the
 * next line would reach the requested size. getFile and deleteFile resolve the same path. The
 * singleton has no fields, so every method depends only on its arguments.
 */
package com.callalin.nexonanalyticssdk.exception;

import android.content.Context;

import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class NxFileManager {

    /**
     * Appended to getFilesDir() to form the folder that every method reads and writes.
     */
    private static final String PACKAGE_NAME = "/analytics_subdata";

    /**
     * This is checked before a write: a file already larger than this is deleted first, but the
     * write that pushes it past 1MB still goes in.
     */
    public static final int WRITE_FILE_MAX_SIZE = 1024 * 1024;  // 1MB

    public static final int LIMIT_FILE_READ_SIZE = 1024 * 512;  // 0.5MB

    private NxFileManager() {
    }

    private static NxFileManager INSTANCE = null;

    public static NxFileManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NxFileManager();
        }

        return INSTANCE;
    }

    //  예외 로그 기록 저장
    public void writeFile(Context context, String fileName, String dataName) {
        // The fileName argument is the text that is written, and dataName names the file inside
        // the folder.
        if (context == null) {
            NxLogcat.e("NxExceptionFileManager writeFile(), context is null");
            return;
        }

        File dir = new File(context.getFilesDir().getAbsolutePath() + PACKAGE_NAME);

        if (!dir.exists()) {
            NxLogcat.d("ExceptionFileManager writeFile(), Directory is empty. so make directory!");
            // mkdir creates only this last folder level, and its result is not checked.
            dir.mkdir();
        }

        String filePath = dir + "/" + dataName;
        File file = new File(filePath);

        boolean isAppend = false;

        // A missing or empty file gets the record with no leading comma. A file over 1MB is
        // deleted and then written fresh, also without a comma. Any other file, for example one of
        // 500 bytes, gets ",record" plus a newline.
        if (file.exists() && file.length() > 0) {
            if (file.length() > WRITE_FILE_MAX_SIZE) {
                file.delete();
                // delete 하였을 경우, 다시 생성 해야한다.
                file = new File(filePath);
            } else {
                isAppend = true;
            }
        }

        BufferedWriter writer = null;

        try {
            // Append mode is always on; after a delete the file is new, so appending simply writes
            // from the start.
            writer = new BufferedWriter(new FileWriter(file, true));

            // 파일이 있을 경우, 앞에 , 붙인다.
            if (isAppend) {
                // The leading comma lets the lines, once joined and wrapped in brackets by
                // readFile, form a comma-separated array.
                writer.append(",");
            }

            writer.append(fileName);
            writer.newLine();

        } catch (Exception e) {
            // Write errors are only logged; the caller gets no signal that the record was lost.
            NxLogcat.e("Write File, " + e.toString());
        } finally {
            if (writer != null) {
                NxUtils.close(writer);
            }
        }
    }

    //  예외 로그 기록 읽기
    public List<String> readFile(Context context, long requestSize, String dataName) {
        // Returns null when there is no context or no file. After a read error it returns only the
        // pages completed before the failure.
        if (context == null) {
            NxLogcat.e("NxExceptionFileManager readFile(), context is null");
            return null;
        }

        File file = new File(context.getFilesDir().getAbsolutePath() + PACKAGE_NAME + "/" + dataName);

        if (!file.exists()) {
            NxLogcat.d("file not exists!");
            return null;
        }

        List<String> strings = new ArrayList<>();
        BufferedReader br = null;

        try {
            br = new BufferedReader(new FileReader(file));
            StringBuilder stringBuilder = new StringBuilder();
            String strLine;

            // [ { "email" : "abc" },{ "password" : "iii"} ] 의 형태로 만들어야 한다.
            // 딱 max size 만큼 조회한 만큼 리스트에 add 해야 한다.
            stringBuilder.append("[");

            long curPageSize = 0;

            while ((strLine = br.readLine()) != null) {

                // The size is counted in UTF-8 bytes, so a line of three Korean characters counts
                // as 9.
                int size = strLine.getBytes(StandardCharsets.UTF_8).length;

                // 다음 데이터를 더해야 하는데, 요청 사이즈를 넘을 경우.
                if ((curPageSize + size) >= requestSize && stringBuilder.length() > 1) {
                    stringBuilder.append("]");
                    strings.add(stringBuilder.toString());
                    stringBuilder.setLength(0);

                    // The line that triggered the flush opens the next page: for example ",{...}"
                    // becomes "[{...}" once its comma is replaced.
                    if (strLine.charAt(0) == ',') {
                        stringBuilder.append(strLine);
                        stringBuilder.replace(0, 1, "[");
                    }

                    // 다음 페이지를 새로 시작한다.
                    curPageSize = 0;
                    continue;
                }

                stringBuilder.append(strLine);
                // The running size is taken from the builder's char count, including the opening
                // bracket.
                curPageSize = stringBuilder.length();
            }

            // 파일 끝까지 읽었으면 마지막 페이지를 추가한다.
            String stringLength = stringBuilder.append("]").toString();
            strings.add(stringLength);

        } catch (Exception e) {
            NxLogcat.e("Read File, " + e.toString());
        } finally {
            if (br != null) {
                NxUtils.close(br);
            }
        }

        return strings;
    }

    /**
     * Resolves the same path as readFile, with fileName naming the file, and returns null when it
     * does not exist.
     */
    public File getFile(Context context, String fileName) {
        if (context == null) {
            NxLogcat.e("NxExceptionFileManager readFile(), context is null");
            return null;
        }

        File file = new File(context.getFilesDir().getAbsolutePath() + PACKAGE_NAME + "/" + fileName);

        if (!file.exists()) {
            NxLogcat.d("file not exists!");
            return null;
        }

        return file;
    }

    public boolean deleteFile(Context context, String fileName) {
        if (context == null) {
            NxLogcat.e("NxExceptionFileManager deleteFile(), context is null");
            return false;
        }

        File file = new File(context.getFilesDir().getAbsolutePath() + PACKAGE_NAME + "/" + fileName);

        // Returns false both when deletion fails and when the file was never there.
        return file.delete();
    }
}
