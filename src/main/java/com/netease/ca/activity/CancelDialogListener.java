/*
 * Closes the dialog by cancelling it when its button is tapped. It reads no state from the group
 * manager activity it holds.
 */
package com.netease.ca.activity;

import android.content.DialogInterface;

/**
 * 取消监听
 */
final class CancelDialogListener implements DialogInterface.OnClickListener {
	private GroupManagerActivity activity; 
	
	CancelDialogListener(GroupManagerActivity activity) {
		this.activity = activity;
	}
	
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
