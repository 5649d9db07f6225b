/*
 * Helpers for the debug log file on external storage and for reading streams: a storage-state
 * check that warns the user with a toast, the log file path, an email share of that file, and a
 * stream-to-text reader. The path uses the same directory and file name that LogFileWriter writes
 * to, so sendLogsToEmail attaches that same file.
 */
package com.teldavia.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IOUtils {

    private static final String LOG_DIRECTORY = "/playerline_logs";
    private static final String LOG_FILE_NAME = "pl-logs.txt";

    /**
     * Returns true when storage is mounted writable, and false with a long toast for the six
     * listed unusable states. Any other state, such as checking, also returns true.
     */
    public static boolean isSdCardAvailable(Context context) {
        String sd_stat = Environment.getExternalStorageState();
        if (sd_stat.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else if (sd_stat.equals(Environment.MEDIA_MOUNTED_READ_ONLY) ||
                sd_stat.equals(Environment.MEDIA_NOFS) ||
                sd_stat.equals(Environment.MEDIA_REMOVED) ||
                sd_stat.equals(Environment.MEDIA_SHARED) ||
                sd_stat.equals(Environment.MEDIA_UNMOUNTABLE) ||
                sd_stat.equals(Environment.MEDIA_UNMOUNTED)) {
            Toast.makeText(context, "Can't get access to sd card", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static String getPathToLogFile() {
        return Environment.getExternalStorageDirectory() + LOG_DIRECTORY + '/' + LOG_FILE_NAME;
    }

    public static void sendLogsToEmail(Context context) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Playerline logs");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Playerline debug logs");
        Log.v("IOUtils", "PL_logs uri =" + Uri.parse("file:/" + getPathToLogFile()));
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + getPathToLogFile()));
        context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    /**
     * Reads the stream as UTF-8 line by line and ends each line with "\n", so "a\r\nb" becomes
     * "a\nb\n" and an empty stream gives "". Both the stream and the reader are closed even when
     * reading fails.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } finally {
            is.close();
            reader.close();
        }
        return sb.toString();
    }

}
