/*
 * Runs logcat with time-stamped output on its own thread and copies each line it reads into
 * Logger's system log while Logger.logFile is set. The loop ends when stopped is true or the
 * stream runs out. A normal end destroys the process and clears Logger.logcatThread, but an
 * exception only destroys the process.
 */
package com.netease.ca.log;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

final class LogcatThread extends Thread {
	private Process process;
	private boolean stopped;
	
	@Override
	public final void run() {
		try {
			Logger.info("PaintLogThread:", "start");
			ArrayList<String> commandLine = new ArrayList<String>();			
			commandLine.add("logcat");
			commandLine.add("-v");			
			commandLine.add("time");
			
			this.process = Runtime.getRuntime().exec(
					commandLine
							.toArray(new String[commandLine
									.size()]));
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(
							process
									.getInputStream()));
			// stopped is checked only between lines, so a blocked readLine holds the thread until
			// logcat prints again or exits.
			while (!stopped) {
				String line = reader.readLine();
				if (null != line) {
					// lines are only written while a log file is open
					if (null != Logger.logFile)
						Logger.writeSysLog("SysLog", line);
				} else {
					Log.i("PaintLogThread:", "readLine==null");
					break;
				}
			}
			reader.close();
			if (null != process)
				process.destroy();
			this.process = null;
			Logger.logcatThread = null;
			Log.i("PaintLogThread:", "end PaintLogThread:");
		} catch (Exception e) {
			if (null != process)
				process.destroy();
			e.printStackTrace();
			Log.d("NeteaseLog",
					"logcatToFile Exception:" + e.toString());
		}
	}
}
