package com.netease.ca.log;

import android.app.PendingIntent;

import com.netease.ca.common.TimeoutListener;

/**
 * Class representing a request that has been submitted. This is the object
 * that will be stored in our map.
 */
final class PendingRequest {
    /**
     * The callback object.
     */
	public TimeoutListener callback;

    /**
     * The pending intent of the request.
     */
    public PendingIntent intent;
    
    /**
     * Checked by AlarmReceiver after the callback runs; when false, the request goes back to the
     * timer's expiry handling.
     */
    public boolean handled;
}
