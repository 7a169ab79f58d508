package com.netease.ca.common;

/**
 * Told when a request scheduled on the timeout timer was not answered in time.
 */
public interface TimeoutListener {
	/**
	 * Called when the timer runs out before the request's answer arrives.
	 */
	void onTimeout();
}
