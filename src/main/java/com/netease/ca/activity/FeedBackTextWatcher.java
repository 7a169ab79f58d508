/*
 * Keeps the feedback submit button enabled only while the content field holds text, checking again
 * after each edit.
 */
package com.netease.ca.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class FeedBackTextWatcher implements TextWatcher {
	private FeedBackActivity activity;
	
	FeedBackTextWatcher(FeedBackActivity activity) {
		this.activity = activity;
	}
	
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	public void afterTextChanged(Editable s) {
		// It reads the content field rather than s, so it gives the same result whichever field it
		// is attached to.
		if (activity.contentEdit.getText().length() == 0) {
			activity.submitButton.setEnabled(false);
		} else {
			activity.submitButton.setEnabled(true);
		}
	}
}
