/*
 * Stores exception records in one text file under the app's files directory, in a fixed subfolder.
 * Each write appends a record, putting a comma in front whenever the file already has content.
 * Wrapping the whole file in brackets then gives a JSON array, which readFile parses with Gson
 * into a list of maps. deleteFile removes the file, and all three methods build the same path from
 * the context.
 */
package com.callalin.nexonanalyticssdk.exception;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NxExceptionFileManager {
    private Context mContext;

    private NxExceptionFileManager() {

    }

    public NxExceptionFileManager(Context context) {
        this.mContext = context;
    }

    private static final String PACKAGE_NAME = "/analytics_subdata";

    public static final String EXCEPTION_FILE_NAME = "nexonanalytics_exception.txt";


    /**
     * Appends data and a newline. Example: writing {"a":1} then {"b":2} leaves {"a":1}, newline,
     * ,{"b":2}, newline, which readFile reads as [{"a":1},{"b":2}].
     */
    public void writeFile(String data) {

        File saveDir = new File(mContext.getFilesDir().getAbsolutePath() + PACKAGE_NAME);
        if(!saveDir.exists()) {
            NxLogcat.d("Save Dir is not exist!!");
            // If the folder cannot be made, opening the writer fails and the error is only logged
            // in the catch below.
            saveDir.mkdir();
        }
        String filePath = saveDir + "/" + EXCEPTION_FILE_NAME;

        boolean existFlag = false;
        File saveFile = new File(filePath);
        // A zero-length file counts as absent, so the first record gets no leading comma.
        if(saveFile.exists() && saveFile.length() > 0) {
            existFlag = true;
        }

        BufferedWriter bw = null;

        try {
            bw = new BufferedWriter(new FileWriter(saveFile, true));
            if(existFlag) {
                bw.append(",");
            }
            bw.append(data);
            bw.newLine();
        } catch (Exception e) {
            NxLogcat.e("Write File, "+e.toString());
        } finally {
            if(bw != null)
                NxUtils.close(bw);
        }
    }

    /**
     * Returns null when the file is missing or reading or parsing throws; otherwise it returns one
     * map per written record.
     */
    public List<Map<String, Object>> readFile() {

        File file = new File(mContext.getFilesDir().getAbsolutePath()+PACKAGE_NAME+"/"+ EXCEPTION_FILE_NAME);
        if(!file.exists()) {
            NxLogcat.d("file not exists!");
            return null;
        }

        // The buffer is sized by byte length, which is enough because the character count never
        // exceeds it.
        char[] strArray = new char[(int) file.length()];
        FileReader fr = null;
        try {
            fr = new FileReader(file);
            // 멀티바이트 문자가 있으면 읽은 문자 수가 파일 바이트 수보다 적다
            int readCount = fr.read(strArray);

            // For an empty file read returns -1, Math.max turns it into 0, and the text becomes
            // "[]", an empty list.
            String fileToStr = "[" + new String(strArray, 0, Math.max(readCount, 0));
            fileToStr = fileToStr + "]";

            Gson gson = new Gson();

            ArrayList<Map<String, Object>> slogMapList = gson.fromJson(fileToStr, new TypeToken<List<Map<String, Object>>>(){}.getType());

            return slogMapList;
        } catch (Exception e) {
            NxLogcat.e("Read File, "+e.toString());
        } finally {
            if(fr != null)
                NxUtils.close(fr);
        }
        return null;
    }

    /**
     * Returns false when the file is absent or cannot be deleted; the subfolder is left in place.
     */
    public boolean deleteFile() {
        File file = new File(mContext.getFilesDir().getAbsolutePath()+PACKAGE_NAME+"/"+ EXCEPTION_FILE_NAME);

        return file.delete();
    }
}
