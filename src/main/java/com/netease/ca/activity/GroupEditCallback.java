/*
 * Handles the result of a contact task started when entering group edit mode. On success it
 * switches the activity to mode 1001, shows only the edit bar and reloads the groups; on failure
 * it shows a timeout toast. Both paths unregister this listener and close and clear the loading
 * dialog.
 */
package com.netease.ca.activity;

import android.view.View;
import android.widget.Toast;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;

/**
 * 编辑分组回调
 */
final class GroupEditCallback extends TaskListener {
	private GroupManagerActivity activity;
	
	GroupEditCallback(GroupManagerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onContactTaskDone(Object obj) {
		AccountManager.getInstance().removeListener(this);
		activity.mode = 1001;
	    activity.normalBar.setVisibility(View.GONE);
	    activity.editBar.setVisibility(View.VISIBLE);
	    activity.selectBar.setVisibility(View.GONE);
	    activity.loadGroups();
	    activity.loadingDialog.dismiss();
	    activity.loadingDialog = null;
	}
	
	@Override
	public void onContactTaskFailed() {
		AccountManager.getInstance().removeListener(this);
		activity.loadingDialog.dismiss();
		activity.loadingDialog = null;
		Toast.makeText(activity, R.string.group_load_fail_timeout, Toast.LENGTH_SHORT).show();
	}
}
