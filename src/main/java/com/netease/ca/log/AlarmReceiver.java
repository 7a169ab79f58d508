package com.netease.ca.log;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that is told when a timer request has timed out. It notifies the
 * request's callback and hands requests that were not yet handled back to the timer.
 */
final class AlarmReceiver extends BroadcastReceiver {
    private TimeoutTimer timer;

    /**
     * Constructor.
     *
     * @param timer timer that owns the pending requests
     */
    AlarmReceiver(TimeoutTimer timer) {
        this.timer = timer;
    }

    /**
     * The id of the timed-out request is taken from the intent's data URI.
     *
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    public final void onReceive(Context context, Intent intent) {
        // The data URI's last path segment is the request id; the cast to int assumes ids fit in
        // an int.
        int requestId = (int) ContentUris.parseId(intent.getData());
        PendingRequest request = (PendingRequest) timer.pendingRequests.get(requestId);
        if (request != null) {
            request.callback.onTimeout();
            // Only requests the timer has not yet marked handled are handed back, so expiry
            // handling runs at most once per callback firing.
            if (!request.handled) {
            	timer.handleExpired(request);
            }
        }
    }
}
