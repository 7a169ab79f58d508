/*
 * Handles a tap on an account row, whose view id is its index into activity.accounts. A tap on the
 * already selected row returns at once. Otherwise it saves that account's key and value as the
 * default sync account and type, shows a non-cancelable loading dialog and starts reloading all
 * accounts.
 */
package com.netease.ca.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.app.AppConfig;
import com.netease.ca.view.LoadingDialog;

final class SetAccountClickListener implements OnClickListener {
	private SetActivity activity;

	SetAccountClickListener(SetActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		int pos = v.getId();
		if (pos == activity.selectedIndex) {
			return;
		}
		// Updating selectedIndex first means a second tap on the same row is ignored by the check
		// above.
		activity.selectedIndex = pos;

		AppConfig.setDefaultSyncAccount(activity.accounts[pos].key);
		AppConfig.setDefaultSyncAccountType(activity.accounts[pos].value);

		// 启动重新同步
		activity.loadingDialog = new LoadingDialog(activity);
		activity.loadingDialog.setTitle(R.string.progress_title);
		activity.loadingDialog.setMessage(activity.getString(R.string.msg_resync));
		activity.loadingDialog.setCancelable(false);
		activity.loadingDialog.show();
		// The listener is registered before startReloadAll so that a fast completion is not missed.
		AccountManager.getInstance().addListener(activity.accountListener);
		AccountManager.getInstance().startReloadAll();
	}
}
