package com.netease.ca.account;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.ca.transaction.ContactCounts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs a task as a screen does and waits for what it reports: the callbacks come through the main
 * looper, which a test runs by hand.
 */
public final class Tasks extends TaskListener {
	/** What the tasks reported: "done", "failed", or a result's data. */
	public final List<Object> results = new ArrayList<Object>();

	public Tasks() {
		AccountManager.getInstance().addListener(this);
	}

	public static void await(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("no " + what + " in time");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts the task and gives its first report. */
	public Object run(Runnable task) throws Exception {
		results.clear();
		task.run();
		await("task result", () -> !results.isEmpty());
		return results.get(0);
	}

	private void report(Object result) {
		results.add(result == null ? "done" : result);
	}

	/** A sync's progress: it is done at stage 14. */
	private void stage(Object counts) {
		if (((ContactCounts) counts).added == 14) {
			results.add("done");
		}
	}

	// results, by task
	public void onStop() { report("logged in"); }
	public void onError(Object count) { report(count); }
	public void onRemove(Object counts) { stage(counts); }
	public void onUpdate(Object counts) { stage(counts); }
	public void onAdd(Object counts) { stage(counts); }
	public void onCancel() { report("restored"); }
	public void onSync(Object count) { report(count); }
	public void onClose() { report("imported"); }
	public void onLoad(Object data) { report(data); }
	public void onDone() { report("sent"); }
	public void onResult(Object data) { report(data); }

	// failures, by task
	public void onProgress(int code) { report(code); }
	public void onRetry() { report("failed"); }
	public void onBegin() { report("failed"); }
	public void onEnd() { report("failed"); }
	public void onPause() { report("failed"); }
	public void onResume() { report("failed"); }
	public void onReset() { report("failed"); }
	public void onOpen() { report("failed"); }
	public void onTimeout() { report("failed"); }
	public void onDestroy() { report("failed"); }
	public void onStart() { report("failed"); }
}
