/*
 * Runs phone-side AccountManager tasks directly, with the Tasks helper collecting what each task
 * reports in results. setUp resets the device, refreshes the manager, and reads the default sync
 * account and type that the add helper writes to.
 */
package com.netease.ca.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.ContentObserver;
import android.provider.ContactsContract;

import com.netease.ca.account.AccountManager;
import com.netease.ca.account.Contacts;
import com.netease.ca.account.Tasks;
import com.netease.ca.app.AppConfig;
import com.netease.ca.app.CaApp;
import com.netease.ca.contact.model.Contact;

import device.DeviceSetup;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the phone's tasks that the screen tests do not reach: a cancel part way, and a
 * recommended-app list that is not newer.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {
	private AccountManager manager;
	private Tasks tasks;
	private String account;
	private String type;

	@Before
	public void setUp() throws Exception {
		DeviceSetup.setUp();
		manager = AccountManager.getInstance();
		manager.refresh();
		tasks = new Tasks();
		account = AppConfig.getDefaultSyncAccount();
		type = AppConfig.getDefaultSyncAccountType();
	}

	/**
	 * Adds one contact and returns its raw contact id, the first and only id that batchAddContacts
	 * returns.
	 */
	private long add(String name, String phone) {
		return manager.batchAddContacts(new Contact[] { Contacts.named(name, phone) }, account, type)[0];
	}

	private void awaitDone() throws Exception {
		// Polls until "done" is among the reported results.
		Tasks.await("end of the task", () -> tasks.results.contains("done"));
	}

	@Test
	public void batchDeleteStopsWhenCancelledPartWay() throws Exception {
		long[] ids = { add("A", "1"), add("B", "2"), add("C", "3"), add("D", "4") };
		// The latch holds the observer back until startDeleteContacts has returned its serial, so
		// cancelTask is never called with serial[0] still 0. The one-element array lets the inner
		// class read a value set after it was created.
		CountDownLatch started = new CountDownLatch(1);
		short[] serial = new short[1];
		// cancels as the first contact goes, as the cancel button would
		CaApp.getInstance().getContentResolver().registerContentObserver(ContactsContract.Data.CONTENT_URI, true,
				new ContentObserver(null) {
					public void onChange(boolean selfChange) {
						try {
							started.await();
						} catch (InterruptedException e) {
							throw new IllegalStateException(e);
						}
						AccountManager.cancelTask(serial[0]);
					}
				});
		serial[0] = manager.startDeleteContacts(ids);
		started.countDown();
		awaitDone();
		// The first result is the first id deleted, and 3 of the 4 contacts remain, so the delete
		// stopped after a single contact.
		assertEquals(ids[0], tasks.results.get(0));
		assertEquals(3, manager.countRawContacts(account, type));
	}

	@Test
	public void recommendedAppsOfTheSameVersionLeaveTheSavedList() throws Exception {
		File list = new File(CaApp.getInstance().getRecommendPath(), "recommend.xml");
		// The saved list is at version 2 with a modified time of 1000. Loading version 2 returns
		// 0, keeps that time and writes no recommend_new.xml, so the saved file was left
		// untouched.
		Files.write(list.toPath(), "<software><version>2</version></software>".getBytes("UTF-8"));
		list.setLastModified(1000);
		assertEquals(0, tasks.run(() -> manager.startLoadApps(2)));
		assertEquals(1000, list.lastModified());
		assertFalse(new File(CaApp.getInstance().getRecommendPath(), "recommend_new.xml").exists());
	}
}
