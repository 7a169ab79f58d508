/*
 * Runs the activity's login when executed, so login can be posted or scheduled as a task.
 */
package com.netease.ca.activity;

final class LogInCheckTask implements Runnable {
	private LogInActivitiy activity;
	
	LogInCheckTask(LogInActivitiy activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.login();
	}
}
