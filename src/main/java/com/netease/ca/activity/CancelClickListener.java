/*
 * Dialog button listener that cancels its dialog on any button click; unlike dismiss, cancel also
 * fires the dialog's cancel listener.
 */
package com.netease.ca.activity;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	private MainChooseActivity activity = null;
	
	CancelClickListener(MainChooseActivity acti) {
		this.activity = acti;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
