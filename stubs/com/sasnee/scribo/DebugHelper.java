/*
 * Stand-in for the scribo log journal (see README): each logged line is appended to
 * <external storage>/AppData/<process name>/<name given to init>.txt, and to logcat when asked.
 */
package com.sasnee.scribo;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DebugHelper {
    private static File journal;

    public static synchronized void init(Context context, String name, boolean unused) {
        File folder = new File(Environment.getExternalStorageDirectory(), "AppData/" + context.getApplicationInfo().processName);
        folder.mkdirs();
        journal = new File(folder, name + ".txt");
    }

    public static void logRequest(String tag, String message, int level) {
        logRequest(tag, message, false, level);
    }

    public static synchronized void logRequest(String tag, String message, boolean showLog, int level) {
        if (showLog) {
            Log.i(tag, message);
        }
        if (journal == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        try (FileWriter writer = new FileWriter(journal, true)) {
            writer.write(time + " " + tag + ": " + message + "\n");
        } catch (IOException e) {
            Log.e(tag, "journal not written", e);
        }
    }
}
