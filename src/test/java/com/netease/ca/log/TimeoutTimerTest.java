package com.netease.ca.log;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.ca.common.TimeoutListener;

import device.DeviceSetup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class TimeoutTimerTest {
	static class CountingListener implements TimeoutListener {
		int timeouts;

		public void onTimeout() {
			timeouts++;
		}
	}

	@Test
	public void dueTimeoutFiresOnceAndCancelledOneNever() throws Exception {
		DeviceSetup.setUp();
		ShadowAlarmManager.setAutoSchedule(true);
		CountingListener waiting = new CountingListener();
		CountingListener answered = new CountingListener();
		TimeoutTimer.getInstance().schedule(waiting);
		TimeoutTimer.getInstance().schedule(answered);
		TimeoutTimer.getInstance().cancel(answered);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TimeoutTimer.TIMEOUT - 1000));
		assertEquals(0, waiting.timeouts);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TimeoutTimer.TIMEOUT));
		assertEquals(1, waiting.timeouts);
		assertEquals(0, answered.timeouts);
		assertEquals(0, TimeoutTimer.getInstance().pendingRequests.size());
	}
}
