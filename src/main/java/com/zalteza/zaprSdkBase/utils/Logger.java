/*
 * Writes each message to logcat under the log name and appends it, prefixed with the time in
 * milliseconds, to a file per name; the static printStackTrace goes to logcat only.
 */
package com.zalteza.zaprSdkBase.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Log of the Zapr jobs: each line goes to logcat and to the file <logName>.txt in the app's files. */
public class Logger {
    private final Context mContext;

    public Logger(Context context) {
        mContext = context;
    }

    public void write_log(String msg, String logName) {
        Log.d(logName, msg);
        try {
            // Append mode keeps earlier lines; the file is opened and closed for every message.
            FileWriter writer = new FileWriter(new File(mContext.getFilesDir(), logName + ".txt"), true);
            writer.write(System.currentTimeMillis() + " " + msg + "\n");
            writer.close();
        } catch (IOException e) {
            printStackTrace(e);
        }
    }

    public static void printStackTrace(Exception e) {
        Log.e("ZaprLogger", Log.getStackTraceString(e));
    }
}
