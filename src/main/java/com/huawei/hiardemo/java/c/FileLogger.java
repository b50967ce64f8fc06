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
		// Appends and never throws. Failures are printed and dropped, and nothing is written when
		// external storage is not mounted.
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

			String mLogPath = logDir.getPath() + File.separator + "saodiji_2s.txt";
			// The true flag appends to the existing file instead of truncating it.
			fos = new FileOutputStream(mLogPath, true);
			StringBuilder localStringBuilder = new StringBuilder();
			localStringBuilder.append(timestamp());
			// No separator follows the log text, so callers supply their own newline.
			localStringBuilder.append(log);
			// getBytes() uses the platform default charset.
			fos.write(localStringBuilder.toString().getBytes());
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
		// An empty string is returned on failure, so the entry is still written without a time.
		String str = "";

		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			str = formatter.format(new Date(System.currentTimeMillis())) + ":";
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return str;
	}
}
