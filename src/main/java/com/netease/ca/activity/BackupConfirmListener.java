/*
 * Starts a contact backup once the user picks a format: which 0 writes a .csv file and any other
 * choice writes a .vcf file. Both branches show a non-cancelable loading dialog, store a timestamp
 * title and a file path in the activity, and show the backup folder. They then register the data
 * listener and start the export, which reports back through that listener.
 */
package com.netease.ca.activity;

import android.content.DialogInterface;
import android.widget.TextView;

import com.netease.ca.R;
import com.netease.ca.app.CaApp;
import com.netease.ca.account.AccountManager;
import com.netease.ca.view.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

final class BackupConfirmListener implements DialogInterface.OnClickListener {
	private BackupActivity activity;
	
	BackupConfirmListener(BackupActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			activity.loadingDialog = new LoadingDialog(activity);
			activity.loadingDialog.setTitle("请稍候...");
			activity.loadingDialog.setMessage("正在备份...");
			activity.loadingDialog.setCancelable(false);
			activity.loadingDialog.show();
			
			// One clock reading feeds both the title and the file name, so the two always match.
			// For now = 123456 the path is the backup folder followed by 123456.csv.
			long now = System.currentTimeMillis();
			Date date = new Date(now);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			activity.backupName = format.format(date);
			activity.backupPath = CaApp.getInstance().getBackupPath();
			activity.backupPath += now;
			activity.backupPath += ".csv";
			TextView tip = (TextView) activity.findViewById(R.id.msgView);
			tip.setText("小提示:备份位置"+CaApp.getInstance().getBackupPath());
			
			// The listener is registered before the export starts, so it is already in place when
			// the export reports back.
			AccountManager.getInstance().addListener(activity.dataListener);
			AccountManager.getInstance().startExport(activity.backupPath);
			
		} else {
			
			activity.loadingDialog = new LoadingDialog(activity);
			activity.loadingDialog.setTitle("请稍候...");
			activity.loadingDialog.setMessage("正在备份...");
			activity.loadingDialog.setCancelable(false);
			activity.loadingDialog.show();
			
			long now = System.currentTimeMillis();
			Date date = new Date(now);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			activity.backupName = format.format(date);
			activity.backupPath = CaApp.getInstance().getBackupPath();
			activity.backupPath += now;
			// Only the file extension differs from the branch above.
			activity.backupPath += ".vcf";
			TextView tip = (TextView) activity.findViewById(R.id.msgView);
			tip.setText("小提示:备份位置"+CaApp.getInstance().getBackupPath());
			
			AccountManager.getInstance().addListener(activity.dataListener);
			AccountManager.getInstance().startExport(activity.backupPath);
		}
	}
}
