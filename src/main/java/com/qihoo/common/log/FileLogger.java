/*
 * Appends timestamped lines to one log.txt under the app's external files directory, or under
 * internal files when external storage is unavailable. One shared instance holds the context given
 * to setContext, and write drops every line until then. Writes are synchronized, so lines from
 * different threads do not interleave in the file.
 */
package com.qihoo.common.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Appends log lines to log.txt in the log directory (<external files dir>/log). */
public class FileLogger {
    private static final FileLogger INSTANCE = new FileLogger();

    private Context context;

    public static FileLogger getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold a
        // short-lived activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public String getLogDir(Context context) {
        File base = context.getExternalFilesDir(null);
        return new File(base != null ? base : context.getFilesDir(), "log").getAbsolutePath();
    }

    synchronized void write(String tag, String msg) {
        if (context == null) {
            return;
        }
        File dir = new File(getLogDir(context));
        // If the directory is missing and cannot be created, the line is dropped without an error.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (Writer writer = new FileWriter(new File(dir, "log.txt"), true)) {
            writer.write(time + ' ' + tag + ": " + msg + '\n');
        } catch (IOException ignored) {
            // the log must never break the app
        }
    }
}
