/*
 * Handles the result of sending feedback. Both outcomes unregister this listener and close and
 * clear the activity's feedback dialog. Success pops the current activity, while failure shows a
 * toast and stays on the screen.
 */
package com.netease.ca.activity;

import android.widget.Toast;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;

final class FeedBackCallback extends TaskListener {
	private FeedBackActivity activity;
	
	FeedBackCallback(FeedBackActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onFeedbackSent() {
		AccountManager.getInstance().removeListener(this);
		
		activity.feedbackDialog.dismiss();
		// The dialog reference is cleared, so a new dialog must be created before the next send.
		activity.feedbackDialog = null;
		ActivityStack.getInstance().popActivity();
	}
	
	@Override
	public void onFeedbackFailed() {
		AccountManager.getInstance().removeListener(this);
		
		activity.feedbackDialog.dismiss();
		activity.feedbackDialog = null;
		Toast.makeText(activity, R.string.feedback_fail, Toast.LENGTH_SHORT).show();
	}
}
