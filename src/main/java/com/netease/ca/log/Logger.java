package com.netease.ca.log;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's log: every line goes to logcat and to a log file in the app's log folder, where
 * LogcatThread also copies the system log. Feedback sends the folder's logs as a zip.
 */
public final class Logger {
	/** The open log file, null until init has opened it. */
	static File logFile;
	static LogcatThread logcatThread;

	private static File logDir;
	private static Writer writer;
	/**
	 * Used only inside the synchronized write, because SimpleDateFormat is not thread-safe.
	 */
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

	/**
	 * Opens the log file /data/data/&lt;packageName&gt;/log/&lt;tag&gt;.log and starts copying logcat
	 * into it.
	 */
	public static synchronized void init(String packageName, String tag) {
		// The path is built from the package name; mkdirs does nothing if the folder already
		// exists.
		logDir = new File(String.format("/data/data/%s/log/", packageName));
		logDir.mkdirs();
		try {
			// When init is called again, it closes the old file and switches to the new one;
			// logcat copying is started only once.
			if (writer != null) {
				writer.close();
			}
			File file = new File(logDir, tag + ".log");
			// Opened to append, so lines from earlier runs are kept.
			writer = new FileWriter(file, true);
			logFile = file;
		} catch (IOException e) {
			Log.e("Logger", "open log file: " + e.getMessage());
			return;
		}
		if (logcatThread == null) {
			logcatThread = new LogcatThread();
			logcatThread.start();
		}
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
		write("D", tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
		write("I", tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
		write("W", tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
		write("E", tag, msg);
	}

	/**
	 * Writes a line read from logcat to the file only: sent to logcat again it would come back.
	 */
	static void writeSysLog(String tag, String line) {
		write("S", tag, line);
	}

	private static synchronized void write(String level, String tag, String msg) {
		// Before init, or when the file could not be opened, lines go to logcat only.
		if (writer == null) {
			return;
		}
		try {
			writer.write(timeFormat.format(new Date()) + " " + level + "/" + tag + ": " + msg + "\n");
			// Flushed after each line so the file stays complete if the process dies.
			writer.flush();
		} catch (IOException e) {
			Log.e("Logger", "write log file: " + e.getMessage());
		}
	}

	/**
	 * The file zipName in the log folder.
	 */
	public static File getLogFile(String zipName) {
		return new File(logDir, zipName);
	}

	/**
	 * Packs the log files of the log folder into the zip getLogFile(zipName).
	 *
	 * @return false when there is no log folder or the zip could not be written
	 */
	public static synchronized boolean zipLogs(String zipName) {
		// init has not run yet.
		if (logDir == null) {
			return false;
		}
		File zip = getLogFile(zipName);
		byte[] buffer = new byte[8192];
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			File[] files = logDir.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				// Only .log files are packed; the zip, saved in the same folder, is skipped unless
				// its own name ends in .log.
				if (!files[i].isFile() || !files[i].getName().endsWith(".log")) {
					continue;
				}
				out.putNextEntry(new ZipEntry(files[i].getName()));
				try (InputStream in = new FileInputStream(files[i])) {
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
				}
				out.closeEntry();
			}
			return true;
		} catch (IOException e) {
			Log.e("Logger", "zip logs: " + e.getMessage());
			return false;
		}
	}
}
