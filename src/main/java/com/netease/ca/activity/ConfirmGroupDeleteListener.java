/*
 * Runs when the user confirms deleting groups. It collects the ids of the checked groups, shows a
 * non-cancelable loading dialog and starts deleting them, and the result is reported to the
 * activity's delete listener.
 */
package com.netease.ca.activity;

import android.content.DialogInterface;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.view.LoadingDialog;

/**
 * 删除分组监听
 */
final class ConfirmGroupDeleteListener implements DialogInterface.OnClickListener {
	private GroupManagerActivity activity;
	
	ConfirmGroupDeleteListener(GroupManagerActivity activity) {
		this.activity = activity;
	}
	
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	public void onClick(DialogInterface dialog, int which) {
		int index = 0;
		
		// The array is sized from checkedCount, so that count must equal the number of checked
		// item views. Otherwise the loop runs past the end or leaves trailing zero ids.
		long[] deleteIds = new long[activity.checkedCount];
	    
		for (int i = 0; i < activity.items.size(); i++) {
			GroupItemView view = activity.items.elementAt(i);
		    if (view.checked) {
		    	deleteIds[index] = view.entry.id;
		    	index++;
		    }
		}
		
        activity.loadingDialog = new LoadingDialog(activity);
		activity.loadingDialog.setTitle(R.string.please_wait);
		activity.loadingDialog.setMessage(activity.getString(R.string.delete_groups));
		activity.loadingDialog.setCancelable(false);
		activity.loadingDialog.show();
        
		AccountManager.getInstance().addListener(activity.deleteListener);
		AccountManager.getInstance().startDeleteGroups(deleteIds);
	}
}
