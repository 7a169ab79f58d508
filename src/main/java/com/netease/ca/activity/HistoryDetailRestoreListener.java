/*
 * Starts a restore from the history detail screen. It shows a non-cancelable loading dialog in
 * restoreDialog and registers syncListener with AccountManager. It then either logs in with the
 * stored account or recovers the selected record, depending on restoreMode.
 */
package com.netease.ca.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import com.netease.ca.account.AccountManager;
import com.netease.ca.app.AppConfig;
import com.netease.ca.view.LoadingDialog;

final class HistoryDetailRestoreListener implements OnClickListener {

	private HistoryDetailActivity activity;

	HistoryDetailRestoreListener(HistoryDetailActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// 显示loading页面
		activity.restoreDialog = new LoadingDialog(activity);
		activity.restoreDialog.setTitle("请稍候...");
		activity.restoreDialog.setMessage("正在还原...");
		// The dialog is not cancelable, so a back press cannot close it while the restore runs.
		activity.restoreDialog.setCancelable(false);
		activity.restoreDialog.show();

		// Modes 0 and 2 log in first; any other mode restores the chosen record from its recover
		// point, the record's time, and passes the mode on.
		if (activity.restoreMode == 0) {
			AccountManager manager = AccountManager.getInstance();
			manager.addListener(activity.syncListener);
			manager.startLogin(AppConfig.getUsername(),
					AppConfig.getPassword());
		} else if (activity.restoreMode == 2) {
			AccountManager manager = AccountManager.getInstance();
			manager.addListener(activity.syncListener);
			manager.startLogin(AppConfig.getUsername(),
					AppConfig.getPassword());
		} else {
			AccountManager manager = AccountManager.getInstance();
			manager.addListener(activity.syncListener);
			// Recovery uses the stored password, the chosen record's time and restoreMode, so
			// record must be set for these modes.
			manager.startRecover(AppConfig.getPassword(),
					activity.record.time, activity.restoreMode);
		}
	}
}
