/*
 * A button handler for a history detail dialog. Its click does nothing beyond the dialog's own
 * default handling.
 */
package com.netease.ca.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class HistoryDetailDialogListener implements OnClickListener {

	private HistoryDetailActivity activity;

	HistoryDetailDialogListener(HistoryDetailActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}
}
