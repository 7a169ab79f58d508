/*
 * Deletes the checked sync-history entries after confirmation. It drops their rows and deletes
 * each entry's .vcf file under the recover path along with its stored record, then reloads the
 * history and resets the toolbar.
 */
package com.netease.ca.activity;

import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.netease.ca.R;
import com.netease.ca.app.CaApp;
import com.netease.ca.account.AccountManager;
import com.netease.ca.contact.model.SyncRecord;
import com.netease.ca.log.LogFile;

import java.util.Map;
import java.util.Vector;

final class DeleteHistoryListener implements DialogInterface.OnClickListener {
	private HistoryActivity activity;
	
	DeleteHistoryListener(HistoryActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		Vector<SyncRecord> deleteEntries = new Vector<SyncRecord>();
		
		// Reverse order keeps the remaining indexes valid while rows are removed.
		for (int i = activity.historyList.size()-1; i >= 0; i--) {
			Map<String, Object> map = activity.historyList.get(i);
			if (((Integer) map.get("check")).intValue() == 1) {
				SyncRecord entry = (SyncRecord) map.get("item");
				deleteEntries.add(entry);
				activity.historyList.remove(i);
			}
		}
		
		if (deleteEntries.size() > 0) {
			long[] ids = new long[deleteEntries.size()];
			for (int i = 0; i < deleteEntries.size(); i++) {
				ids[i] = deleteEntries.get(i).id;
				// The file name is the entry's time plus .vcf. For example, an entry with time 500
				// maps to the recover path followed by 500.vcf.
				LogFile logFile = new LogFile(CaApp.getInstance().getRecoverPath()+deleteEntries.get(i).time+".vcf", (byte) 0);
				logFile.delete();
			}
			AccountManager.getInstance().deleteHistory(ids);
		}
		
		activity.loadHistory();
		activity.selectedCount = 0;
		activity.historyAdapter.notifyDataSetChanged();
		
		Button selectButton = (Button) activity.bottomBar.findViewById(R.id.selectAllBtn);
		selectButton.setText(activity.getResources().getText(R.string.str_select_all));
		
		Button deleteButton = (Button) activity.bottomBar.findViewById(R.id.cancelSelectBtn);
		deleteButton.setText(activity.getResources().getText(R.string.is_delete));
		
		// The edit button and bottom bar are hidden only when no history is left; otherwise edit
		// mode stays open for further deletions.
		if (activity.historyList.size() <= 0) {
			activity.editButton.setVisibility(View.GONE);
			activity.bottomBar.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_down_out));
			activity.bottomBar.setVisibility(View.GONE);
		}
	}
}
