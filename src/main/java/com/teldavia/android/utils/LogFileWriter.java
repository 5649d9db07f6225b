/*
 * Appends timestamped debug entries to a text file on external storage, but only while the
 * SHOW_LOGS preference is the string "true". It shares its directory and file name with IOUtils,
 * which emails the same file, and deleteLogFile removes that file.
 */
package com.teldavia.android.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Date;

public class LogFileWriter {
    private final static String LOG_DIRECTORY = "/playerline_logs";
    private final static String LOG_FILE_NAME = "pl-logs.txt";

    private final static String LOG_TAG = LogFileWriter.class.getSimpleName();

    /**
     * Each call writes two lines, the date and time in the device locale and then data, opening
     * the file in append mode. Directory or storage problems return quietly, and I/O errors are
     * only logged.
     */
    public static void writeToLogFile(Context context, String data) {
        String isLogEnabledStr = SharedPreference.getData(context, SharedPreference.SHOW_LOGS);
        if (!"true".equals(isLogEnabledStr))
            return;
        File dir = new File(Environment.getExternalStorageDirectory() + LOG_DIRECTORY);
        if (!dir.exists()) {
            // mkdir creates only the last directory level, under the external storage root.
            if (!dir.mkdir()) {
                Log.d(LOG_TAG, "Error in dir creating");
                return;
            }
        }

        File file = new File(dir, LOG_FILE_NAME);

        if (!IOUtils.isSdCardAvailable(context))
            return;

        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            String currentTimeStr = DateFormat.getDateTimeInstance().format(new Date());

            FileOutputStream fout = new FileOutputStream(file, true);
            try {
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fout);
                myOutWriter.write(currentTimeStr + "\n" + data + "\n");
                myOutWriter.close();
            } finally {
                fout.close();
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    public static void deleteLogFile() {
        File dir = new File(Environment.getExternalStorageDirectory() + LOG_DIRECTORY);
        File file = new File(dir, LOG_FILE_NAME);
        // The result of delete is ignored, so a missing file is not reported.
        file.delete();
    }
}
