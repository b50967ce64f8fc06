/*
 * Appends timestamped text to a log file under the app's external files directory and skips the
 * write when external storage is not mounted. Exceptions are printed rather than thrown, so
 * callers cannot tell whether an entry was written.
 */
package com.huawei.hiardemo.java.c;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLogger {

	/**
	 * Appends a timestamped entry to the log file in the app's external files directory.
	 * @param context Context
	 * @param log String
	 */
	public static void log(Context context, String log) {
		FileOutputStream fos = null;
		try {
			boolean sdCardCanWrite = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (!sdCardCanWrite) {
				return;
			}

			File logDir = new File(context.getApplicationContext().getExternalFilesDir("") + File.separator + "Log");
			if (!logDir.exists()) {
				logDir.mkdirs();
			}

			String logPath = logDir.getPath() + File.separator + "saodiji_2s.txt";
			// Passing true opens the file in append mode, so each call adds to the end rather than
			// replacing the contents.
			fos = new FileOutputStream(logPath, true);
			StringBuilder entry = new StringBuilder();
			entry.append(timestamp());
			// The message follows the timestamp directly, so callers add their own newline, as
			// ARUtils does.
			entry.append(log);
			fos.write(entry.toString().getBytes());
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

		}
	}

	private static String timestamp() {
		String time = "";

		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			// Produces "yyyy-MM-dd HH:mm:ss:" with a trailing colon; if formatting throws, the
			// entry gets an empty timestamp.
			time = formatter.format(new Date(System.currentTimeMillis())) + ":";
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return time;
	}
}
