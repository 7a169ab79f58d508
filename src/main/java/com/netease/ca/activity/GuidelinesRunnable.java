/*
 * When run, launches NewGuidelinesActivity through ActivityStack with default LaunchArgs, so
 * clearTop is true.
 */
package com.netease.ca.activity;

final class GuidelinesRunnable implements Runnable {
	private WelcomeLoadCallback host;

	GuidelinesRunnable(WelcomeLoadCallback host) {
		this.host = host;
	}

	@Override
	public final void run() {
		ActivityStack.getInstance().launchActivityWithOptions(NewGuidelinesActivity.class,
				new LaunchArgs());
	}
}
