/*
 * Receives export and import results from AccountManager for the backup screen. Each callback
 * unregisters the activity's data listener and closes the loading dialog, then shows a result
 * alert. A successful export also stores a backup record and offers to add it to the list.
 */
package com.netease.ca.activity;

import android.app.AlertDialog;

import com.netease.ca.app.AppConfig;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;
import com.netease.ca.contact.model.MessageRecord;
import com.netease.ca.log.Logger;

final class BackupCallback extends TaskListener {
	final BackupActivity activity;
	
	BackupCallback(BackupActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onExported(Object obj) {
		// The export result carries the number of exported items. The file path and title come
		// from the fields that BackupConfirmListener set before starting the export.
		Integer n = (Integer) obj;
		MessageRecord entry = new MessageRecord();
		entry.count = n;
		entry.path = activity.backupPath;
		entry.title = activity.backupName;
		entry.accountName = AppConfig.getDefaultSyncAccount();
		entry.accountType = AppConfig.getDefaultSyncAccountType();
		
		entry.id = AccountManager.getInstance().insertBackup(entry);
		
		AccountManager.getInstance().removeListener(activity.dataListener);
		activity.loadingDialog.dismiss();
		
		// An id of -1 from insertBackup counts as a failed insert, so the backup is reported as
		// failed even though the export itself finished.
		if (entry.id == -1) {
			Logger.error("BackupActivity", "addBackupEntity fail!!");
			new AlertDialog.Builder(activity)
			.setTitle("提示")
			.setMessage("备份失败！")
			.setNegativeButton("知道了", null)
			.show();
			return;
		}
		new AlertDialog.Builder(activity)
		.setTitle("提示")
		.setMessage("备份成功！")
		.setNegativeButton("知道了", new AddBackupEntryListener(this, entry))
		.show();
	}
	
	@Override
	public void onExportFailed() {
		AccountManager.getInstance().removeListener(activity.dataListener);
		activity.loadingDialog.dismiss();
		
		new AlertDialog.Builder(activity)
		.setTitle("提示")
		.setMessage("备份失败！")
		.setNegativeButton("知道了", null)
		.show();
	}
	
	@Override
	public void onImportFailed() {
		AccountManager.getInstance().removeListener(activity.dataListener);
		activity.loadingDialog.dismiss();
		
		new AlertDialog.Builder(activity)
		.setTitle("提示")
		.setMessage("还原失败！")
		.setNegativeButton("知道了", null)
		.show();
	}
	
	@Override
	public void onImported() {
		AccountManager.getInstance().removeListener(activity.dataListener);
		activity.loadingDialog.dismiss();
		
		new AlertDialog.Builder(activity)
		.setTitle("提示")
		.setMessage("还原成功！")
		.setNegativeButton("知道了", null)
		.show();
	}
}
