/*
 * A clickable text span that opens ManagerContactActivity with default LaunchArgs when tapped. The
 * SyncCallback passed in is stored alongside.
 */
package com.netease.ca.activity;

import android.text.style.ClickableSpan;
import android.view.View;

final class DownloadContactsSpan extends ClickableSpan {

	/*
	 * 事件监听
	 */
	private SyncCallback host;

	DownloadContactsSpan(SyncCallback host) {
		this.host = host;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.text.style.ClickableSpan#onClick(android.view.View)
	 */
	public final void onClick(View arg0) {
		// The clicked view is not consulted, so every tap launches the same screen.
		ActivityStack.getInstance().launchActivityWithOptions(
				ManagerContactActivity.class, new LaunchArgs());
	}
}
