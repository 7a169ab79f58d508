/*
 * Runs when the user confirms a restore. It shows a non-cancelable loading dialog and starts
 * importing the selected backup's file, and the outcome is delivered to the activity's data
 * listener.
 */
package com.netease.ca.activity;

import android.content.DialogInterface;

import com.netease.ca.account.AccountManager;
import com.netease.ca.contact.model.MessageRecord;
import com.netease.ca.view.LoadingDialog;

final class RestoreListener implements DialogInterface.OnClickListener {
	
	private BackupActivity activity;
	
	RestoreListener(BackupActivity activity) {
		this.activity = activity;
	}
	
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	public void onClick(DialogInterface dialog, int which) {
		// Only an index below the list size starts a restore; otherwise the tap does nothing and
		// shows no feedback.
		if (activity.selectedIndex < activity.items.size()) {
			activity.loadingDialog = new LoadingDialog(activity);
			activity.loadingDialog.setTitle("请稍候...");
			activity.loadingDialog.setMessage("正在还原...");
			activity.loadingDialog.setCancelable(false);
			activity.loadingDialog.show();
		
			MessageRecord entry = (MessageRecord) activity.items.get(activity.selectedIndex).get("item");
			AccountManager.getInstance().addListener(activity.dataListener);
			AccountManager.getInstance().startImport(entry.path);
		}
	}
}
