/*
 * Dialog button listener that closes its dialog on any button click, whichever button index was
 * pressed, without going through cancel.
 */
package com.netease.ca.activity;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	private MainChooseActivity activity = null;
	
	DismissClickListener(MainChooseActivity acti) {
		this.activity = acti;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
