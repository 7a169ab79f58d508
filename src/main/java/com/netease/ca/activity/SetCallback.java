/*
 * Listener for a contact task started from SetActivity. Success or failure both unregister it and
 * close the loading dialog; success also repaints the option marks.
 */
package com.netease.ca.activity;

import android.widget.ImageView;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;

final class SetCallback extends TaskListener {
	private SetActivity activity = null;

	SetCallback(SetActivity acti) {
		activity = acti;
	}

	/**
	 * 加载完成后关闭等待框，并标记选中项；
	 */
	@Override
	public final void onContactTaskDone(Object selected) {
		// Self-removal; loadingDialog is nulled after dismissing, so a second onContactTaskDone or
		// onContactTaskFailed would hit a null.
		AccountManager.getInstance().removeListener(this);
		activity.loadingDialog.dismiss();
		activity.loadingDialog = null;
		// Marks only the row whose position equals activity.selectedIndex with alter_ok and clears
		// the rest; if selectedIndex is outside the list, every row shows alter_none.
		for (int i = 0; i < activity.itemViews.size(); i++) {
			ImageView imgView = activity.itemViews.elementAt(i);
			if (i == activity.selectedIndex) {
				imgView.setImageResource(R.drawable.alter_ok);
			} else {
				imgView.setImageResource(R.drawable.alter_none);
			}
		}
	}

	@Override
	public final void onContactTaskFailed() {
		AccountManager.getInstance().removeListener(this);
		activity.loadingDialog.dismiss();
		activity.loadingDialog = null;
	}
}
