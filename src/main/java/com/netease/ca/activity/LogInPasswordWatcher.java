/*
 * Checks again after every edit. It shows the clear-password button only while the password field
 * has text and focus, and it enables login only when both username and password are filled.
 */
package com.netease.ca.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class LogInPasswordWatcher implements TextWatcher {
	private LogInActivitiy activity;
	
	LogInPasswordWatcher(LogInActivitiy activity) {
		this.activity = activity;
	}
	
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	public void afterTextChanged(Editable s) {
		if (activity.passwordInput.getText().length() == 0 ||
				!activity.passwordInput.hasFocus()) {
			activity.clearPasswordButton.setVisibility(View.INVISIBLE);
		} else {
			activity.clearPasswordButton.setVisibility(View.VISIBLE);
		}
		// The username is checked too, so an empty username keeps login disabled even after a
		// password is typed.
		if (activity.usernameInput.getText().length() == 0 || 
				activity.passwordInput.getText().length() == 0) {
			activity.loginButton.setEnabled(false);
		} else {
			activity.loginButton.setEnabled(true);
		}
	}

}
