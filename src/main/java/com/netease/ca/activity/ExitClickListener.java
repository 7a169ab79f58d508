/*
 * Dialog button listener that exits the app: it shuts down AccountManager's service, finishes
 * every activity on ActivityStack, stops observing, then kills its own process.
 */
package com.netease.ca.activity;

import android.content.DialogInterface;

import com.netease.ca.account.AccountManager;

final class ExitClickListener implements DialogInterface.OnClickListener {
	private MainChooseActivity activity = null;

	ExitClickListener(MainChooseActivity acti) {
		this.activity = acti;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 关闭服务
		AccountManager.getInstance().shutdown();
		ActivityStack.getInstance().finishAll();
		// 关闭监听
		AccountManager.getInstance().stopObserving();
		// Killing the process ends execution, so the shutdown and cleanup calls above must come
		// first or they never run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
