/*
 * Application subclass used as a process-wide singleton: onCreate stores the instance, sets up
 * Logger and clears the initialized flag, and getInstance throws NullPointerException before that.
 * Each path getter builds a directory path and creates the directory if it is absent. Recover and
 * recommend paths are cached after the first build; the backup path is rebuilt on every call,
 * choosing external storage when it is mounted.
 */
package com.netease.ca.app;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import com.netease.ca.common.FileNode;
import com.netease.ca.log.LogFile;
import com.netease.ca.log.Logger;

public class CaApp extends Application {

	private final String tag = "CaApp";

	private static CaApp instance = null;

	private String recoverPath;
	private String backupPath;
	private String recommendPath;
	private boolean initialized;

	public static CaApp getInstance() {
		if (instance == null) {
			throw new NullPointerException("app not create or be terminated!");
		}
		return instance;
	}

	@Override
	public void onCreate() {
		Log.i(tag, "onCreate");
		super.onCreate();

		instance = this;

		Logger.init(this.getPackageName(), "ca");
		this.initialized = false;
	}

	@Override
	public void onTerminate() {
		Log.i(tag, "onTerminate");
		super.onTerminate();
	}

	public final String getRecoverPath() {
		// A null or blank cached path counts as unset, e.g. null becomes
		// /data/data/<package>/recover/.
		if (recoverPath == null || recoverPath.trim().length() <= 0) {
			recoverPath = String.format("/data/data/%s/recover/", this.getPackageName());
			Logger.info(tag, "recover path = " + recoverPath);

			FileNode dir = new LogFile(recoverPath, (byte) 0);
			if (!dir.exists()) {
				dir.makeDirs();
			}
		}
		return recoverPath;
	}

	public final String getBackupPath() {
		// 优先放在sdcard中
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			backupPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			backupPath += "/netease/contactassist/backup/";
		} else {
			backupPath = String.format("/data/data/%s/backup/", this.getPackageName());
		}
		Logger.info(tag, "backup path = " + backupPath);

		// 创建
		FileNode dir = new LogFile(backupPath, (byte) 0);
		if (!dir.exists()) {
			// The result of makeDirs is only logged; the path is returned even if creation failed.
			boolean ret = dir.makeDirs();
			Logger.info(tag, "mkdirs backup return = " + ret);
		}

		return backupPath;
	}

	public final String getRecommendPath() {
		if (recommendPath == null || recommendPath.trim().length() <= 0) {
			recommendPath = String.format("/data/data/%s/recommend/", this.getPackageName());
			Logger.info(tag, "recommend path = " + recommendPath);

			FileNode dir = new LogFile(recommendPath, (byte) 0);
			if (!dir.exists()) {
				dir.makeDirs();
			}
		}
		return recommendPath;
	}

	public final boolean isInitialized() {
		return this.initialized;
	}

	/**
	 * Only onCreate sets the flag back to false.
	 */
	public final void markInitialized() {
		this.initialized = true;
	}
}
