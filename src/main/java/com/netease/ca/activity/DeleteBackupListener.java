/*
 * Deletes the checked backups after the user confirms. It removes their rows and deletes each
 * backup file and its stored record, then reloads the list, resets the selection toolbar and hides
 * the bottom bar.
 */
package com.netease.ca.activity;

import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.contact.model.MessageRecord;
import com.netease.ca.log.LogFile;

import java.util.Map;
import java.util.Vector;

final class DeleteBackupListener implements DialogInterface.OnClickListener {
	private BackupActivity activity;
	
	DeleteBackupListener(BackupActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		Vector<MessageRecord> deleteEntries = new Vector<MessageRecord>();
		// Walking from the end keeps the indexes of rows not yet visited valid while rows are
		// removed.
		for (int i = activity.items.size()-1; i >= 0; i--) {
			Map<String, Object> map = activity.items.get(i);
			if (((Integer) map.get("check")).intValue() == 1) {
				MessageRecord entry = (MessageRecord) map.get("item");
				deleteEntries.add(entry);
				activity.items.remove(i);
			}
		}
		
		// With nothing checked, no ids are sent, but the list is still reloaded and the bottom bar
		// still closes.
		if (deleteEntries.size() > 0) {
			long[] ids = new long[deleteEntries.size()];
			for (int i = 0; i < deleteEntries.size(); i++) {
				ids[i] = deleteEntries.get(i).id;
				LogFile logFile = new LogFile(deleteEntries.get(i).path, (byte) 0);
				logFile.delete();
			}
			AccountManager.getInstance().deleteBackups(ids);
		}
		
		// checkedCount is reset to 0 together with the reload, so later selections count from
		// zero.
		activity.loadBackupList();
		activity.checkedCount = 0;
		activity.adapter.notifyDataSetChanged();
		
		// The button labels go back to their default texts for the next edit session.
		Button selectButton = (Button) activity.bottomBar.findViewById(R.id.btn_select_all);
		selectButton.setText(activity.getResources().getText(R.string.select_all));
		
		Button deleteButton = (Button) activity.bottomBar.findViewById(R.id.btn_delete_backup);
		deleteButton.setText(R.string.is_delete);
		
		TextView tip = (TextView) activity.findViewById(R.id.msgView);
		tip.setVisibility(View.VISIBLE);
		
		activity.bottomBar.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_down_out));
		activity.bottomBar.setVisibility(View.GONE);
	}
}
