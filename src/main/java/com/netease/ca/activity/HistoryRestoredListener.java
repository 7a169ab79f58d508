/*
 * A dialog button handler that sends the user to HistoryActivity with default LaunchArgs,
 * whichever button index was clicked.
 */
package com.netease.ca.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class HistoryRestoredListener implements OnClickListener {

	private HistoryRestoreCallback host;

	HistoryRestoredListener(HistoryRestoreCallback host) {
		this.host = host;
	}

	public final void onClick(DialogInterface dialog, int which) {
		ActivityStack.getInstance().launchActivityWithOptions(
				HistoryActivity.class, new LaunchArgs());
	}
}
