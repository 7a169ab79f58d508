/*
 * Calls ActivityStack.popActivity twice, so leaving from this dialog pops two entries, not one.
 */
package com.netease.ca.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class MergeExitListener implements OnClickListener {
	private MergeContactActivity activity;

	MergeExitListener(MergeContactActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		ActivityStack.getInstance().popActivity();
		ActivityStack.getInstance().popActivity();
	}
}
