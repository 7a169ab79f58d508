/*
 * Holds options for launching an activity through ActivityStack: a clear-top switch, intent flags
 * and optional extras. Every constructor sets FLAG_ACTIVITY_SINGLE_TOP.
 */
package com.netease.ca.activity;

import android.content.Intent;
import android.os.Bundle;

public final class LaunchArgs {
	public boolean clearTop;
	public int flags;
	public Bundle extras;

	public LaunchArgs() {
		clearTop = true;
		flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
		extras = null;
	}

	/**
	 * 不clear的默认启动参数
	 */
	public LaunchArgs(byte ignored) {
		clearTop = false;
		flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
		extras = null;
	}

	/**
	 * @param clear
	 *            true，会clear掉
	 * @param extraFlag
	 *            额外加的flag
	 * @param ext
	 *            启动参数
	 */
	public LaunchArgs(boolean clear, int extraFlag, Bundle ext) {
		clearTop = clear;
		// -1 keeps reorder-to-front; any other value replaces it, e.g. FLAG_ACTIVITY_NEW_TASK
		// gives single-top plus new-task.
		if (extraFlag == -1) {
			flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
		} else {
			flags = Intent.FLAG_ACTIVITY_SINGLE_TOP | extraFlag;
		}
		extras = ext;
	}
}
