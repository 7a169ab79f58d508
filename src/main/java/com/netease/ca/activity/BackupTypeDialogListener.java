/*
 * Reacts to the choice in a two-option backup dialog by opening BackupActivity in a new task, with
 * a "type" extra of 0 for the first item and 1 for any other item.
 */
package com.netease.ca.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;

final class BackupTypeDialogListener implements OnClickListener {

	private ManagerContactActivity activity;

	BackupTypeDialogListener(ManagerContactActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// Only which 0 maps to type 0. Every other index, including the negative button codes,
		// yields type 1.
		if (which == 0) {
			final Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			ActivityStack.getInstance().launchActivityWithOptions(
					BackupActivity.class,
					new LaunchArgs(false, Intent.FLAG_ACTIVITY_NEW_TASK, bundle));
		} else {
			final Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			ActivityStack.getInstance().launchActivityWithOptions(
					BackupActivity.class,
					new LaunchArgs(false, Intent.FLAG_ACTIVITY_NEW_TASK, bundle));
		}
	}
}
