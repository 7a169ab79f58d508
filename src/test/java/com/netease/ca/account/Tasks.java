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
		// Registers itself on construction and stays registered.
		AccountManager.getInstance().addListener(this);
	}

	public static void await(String what, Callable<Boolean> done) throws Exception {
		// Gives up after 30 seconds.
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("no " + what + " in time");
			}
			Thread.sleep(10);
			// Runs the messages waiting on the main looper, since in a test it does not run by
			// itself.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts the task and gives its first report. */
	public Object run(Runnable task) throws Exception {
		// Cleared, so only this task's reports count.
		results.clear();
		task.run();
		await("task result", () -> !results.isEmpty());
		// Only the first report is returned; any later ones stay in results.
		return results.get(0);
	}

	private void report(Object result) {
		// A null result is recorded as "done", so await still sees a report.
		results.add(result == null ? "done" : result);
	}

	/** A sync's progress: it is done at stage 14. */
	private void stage(Object counts) {
		// Only a count whose added is 14 records "done"; earlier progress adds nothing.
		if (((ContactCounts) counts).added == 14) {
			results.add("done");
		}
	}

	// results, by task
	public void onLoggedIn() { report("logged in"); }
	public void onCount(Object count) { report(count); }
	public void onMergeProgress(Object counts) { stage(counts); }
	public void onDownloadProgress(Object counts) { stage(counts); }
	public void onUploadProgress(Object counts) { stage(counts); }
	public void onRecovered() { report("restored"); }
	public void onExported(Object count) { report(count); }
	public void onImported() { report("imported"); }
	public void onContactTaskDone(Object data) { report(data); }
	public void onFeedbackSent() { report("sent"); }
	public void onAppList(Object data) { report(data); }

	// failures, by task
	public void onLoginFailed(int code) { report(code); }
	/**
	 * Every failure is recorded as "failed", apart from a login failure, which records its code.
	 */
	public void onMergeFailed() { report("failed"); }
	public void onDownloadFailed() { report("failed"); }
	public void onUploadFailed() { report("failed"); }
	public void onRecoverFailed() { report("failed"); }
	public void onCountFailed() { report("failed"); }
	public void onExportFailed() { report("failed"); }
	public void onImportFailed() { report("failed"); }
	public void onContactTaskFailed() { report("failed"); }
	public void onFeedbackFailed() { report("failed"); }
	public void onAppListFailed() { report("failed"); }
}
