/*
 * Toggles the soft keyboard for the feedback screen, showing it if it is hidden and hiding it if
 * it is shown.
 */
package com.netease.ca.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardTask implements Runnable {
	private FeedBackActivity activity;
	
	ShowKeyboardTask(FeedBackActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
