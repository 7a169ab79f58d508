/*
 * Starts the welcome screen's loadingAnimation when run. WelcomeLoadCallback stops it once loading
 * finishes.
 */
package com.netease.ca.activity;

/**
 * 动态loading处理任务
 */
final class WelcomeStartRunnable implements Runnable {

	/*
	 * welcome界面
	 */
	private WelcomeActivity activity;

	WelcomeStartRunnable(WelcomeActivity activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		activity.loadingAnimation.start();
	}
}
