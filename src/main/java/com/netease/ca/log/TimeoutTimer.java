package com.netease.ca.log;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;

import com.netease.ca.app.CaApp;
import com.netease.ca.common.TimeoutListener;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Tells a listener when its request has waited longer than the timeout. Each scheduled request
 * sets one alarm whose broadcast comes back to AlarmReceiver with the request id in its data URI.
 */
public final class TimeoutTimer {
	/** How long a request may wait for its answer. */
	public static final long TIMEOUT = 60 * 1000L;

	/**
	 * Broadcasts must carry this action and a data URI of the timeout scheme, or the filter set up
	 * in the constructor does not match them.
	 */
	private static final String ACTION = "com.netease.ca.action.TIMEOUT";
	private static final Uri BASE_URI = Uri.parse("timeout://com.netease.ca/request");
	private static TimeoutTimer instance;

	/** Requests not yet answered, cancelled or expired, keyed by their id. */
	final Map<Integer, PendingRequest> pendingRequests = new Hashtable<Integer, PendingRequest>();

	private final Context context;
	private final AlarmManager alarmManager;
	private int lastId;

	private TimeoutTimer(Context context) {
		this.context = context;
		this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		IntentFilter filter = new IntentFilter(ACTION);
		filter.addDataScheme(BASE_URI.getScheme());
		// Registered once, when the single instance is made; it gets every timeout broadcast for
		// the life of the app's context.
		context.registerReceiver(new AlarmReceiver(this), filter);
	}

	public static synchronized TimeoutTimer getInstance() {
		if (instance == null) {
			instance = new TimeoutTimer(CaApp.getInstance());
		}
		return instance;
	}

	/**
	 * Starts the timeout of a request; listener.onTimeout runs on the main thread once it is due.
	 */
	public synchronized void schedule(TimeoutListener listener) {
		int id = ++lastId;
		// The id in the data URI makes each Intent distinct, so getBroadcast with request code 0
		// still returns a separate PendingIntent for each request.
		Intent intent = new Intent(ACTION, ContentUris.withAppendedId(BASE_URI, id));
		// Limits delivery to this app's own package.
		intent.setPackage(context.getPackageName());
		PendingRequest request = new PendingRequest();
		request.callback = listener;
		request.intent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		pendingRequests.put(id, request);
		// Counts from boot, including sleep, and wakes the device, so the timeout does not move
		// when the wall clock is changed.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + TIMEOUT,
				request.intent);
	}

	/**
	 * Stops the timeouts of the listener's requests: their listener is not told.
	 */
	public synchronized void cancel(TimeoutListener listener) {
		Iterator<PendingRequest> it = pendingRequests.values().iterator();
		while (it.hasNext()) {
			PendingRequest request = it.next();
			if (request.callback == listener) {
				// The alarm is cancelled before the entry is removed, so it never fires for a
				// request that has left the map.
				alarmManager.cancel(request.intent);
				it.remove();
			}
		}
	}

	/**
	 * A request whose listener has been told: it is done.
	 */
	synchronized void handleExpired(PendingRequest request) {
		request.handled = true;
		// Removed by value, since the request does not hold its id.
		pendingRequests.values().remove(request);
	}
}
