/*
 * A dialog button handler that closes the dialog and returns from the group contacts screen. It
 * reports a contactGroupId of -1 to the previous activity.
 */
package com.netease.ca.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;

/**
 * 返回上一界面监听
 */
final class GroupContactsHomeListener implements OnClickListener {

	private GroupContactsManagerActivity activity;

	GroupContactsHomeListener(GroupContactsManagerActivity activity) {
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		final Bundle data = new Bundle();
		data.putLong("contactGroupId", -1);
		// The data is sent while this activity is still on the stack, and popActivity then removes
		// it.
		ActivityStack.getInstance().notifyPreviousActivity(data);
		ActivityStack.getInstance().popActivity();
	}
}
