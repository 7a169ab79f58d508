/*
 * Runs AccountManager's login, count, sync and restore tasks against the server double. Each task
 * goes through Tasks.run, which returns what the task reported: "done", "failed", a count or a
 * code. Phone contacts come from loadContacts, and server contacts come from the name inside each
 * stored vCard. Both are kept as sorted sets, so comparisons ignore order. After a sync,
 * lastRecord checks the newest history entry and its backup file.
 */
package com.netease.ca.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.netease.ca.account.AccountManager;
import com.netease.ca.account.Contacts;
import com.netease.ca.account.Tasks;
import com.netease.ca.app.AppConfig;
import com.netease.ca.app.CaApp;
import com.netease.ca.contact.model.Contact;
import com.netease.ca.contact.model.SyncRecord;
import com.netease.ca.log.TimeoutTimer;

import device.DeviceSetup;

import java.io.File;
import java.time.Duration;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
	/**
	 * The server double stores contacts under USER, so every sync here must log in with it first.
	 */
	static final String USER = "user@163.com";
	static final String PASSWORD = "secret163";

	private AccountManager manager;
	private Tasks tasks;

	@Before
	public void setUp() throws Exception {
		DeviceSetup.setUp();
		manager = AccountManager.getInstance();
		manager.refresh();
		tasks = new Tasks();
	}

	private Object run(Runnable task) throws Exception {
		return tasks.run(task);
	}

	/**
	 * Returns what startLogin reported; the tests expect "logged in" for good credentials and 202
	 * for an unknown account.
	 */
	private Object login(String email, String password) throws Exception {
		// as the login screen keeps them, for the relogins of the engine
		CaApp.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("username", email).putString("password", password).commit();
		return run(() -> manager.startLogin(email, password));
	}

	/**
	 * Passes the sync type, the password and the phone's current raw contact count for the default
	 * account, read when the task runs.
	 */
	private Object sync(int type) throws Exception {
		return run(() -> manager.startSync(type, PASSWORD, manager.countRawContacts(
				AppConfig.getDefaultSyncAccount(), AppConfig.getDefaultSyncAccountType())));
	}

	private long add(String name) {
		return manager.batchAddContacts(new Contact[] { Contacts.named(name, "1") },
				AppConfig.getDefaultSyncAccount(), AppConfig.getDefaultSyncAccountType())[0];
	}

	private TreeSet<String> phoneNames() {
		TreeSet<String> names = new TreeSet<String>();
		for (Contact c : manager.loadContacts(AppConfig.getDefaultSyncAccount(), AppConfig.getDefaultSyncAccountType())) {
			names.add(c.displayName);
		}
		return names;
	}

	private TreeSet<String> serverNames() {
		TreeSet<String> names = new TreeSet<String>();
		for (String card : DeviceSetup.server.contacts(USER).values()) {
			// The pattern keeps the text between "FN:;" and the next ";", so FN:;Karl;;; gives
			// Karl; (?s) lets .* cross the CRLF breaks.
			names.add(card.replaceAll("(?s).*FN:;([^;]*);.*", "$1"));
		}
		return names;
	}

	private static TreeSet<String> names(String... names) {
		return new TreeSet<String>(java.util.Arrays.asList(names));
	}

	/**
	 * Index 0 is the newest record. It must be of the given type, and a backup named by its time
	 * plus .vcf must exist in the recover path.
	 */
	private SyncRecord lastRecord(String type) {
		SyncRecord record = manager.loadHistory()[0];
		assertEquals(type, record.type);
		assertTrue(new File(CaApp.getInstance().getRecoverPath() + record.time + ".vcf").exists());
		return record;
	}

	@Test
	public void loginSucceedsOrTellsUnknownAccount() throws Exception {
		assertEquals(202, login("nobody@163.com", "x"));
		assertEquals("logged in", login(USER, PASSWORD));
	}

	@Test
	public void countAndMergeBothWaysAfterAnUpload() throws Exception {
		add("Anna");
		add("Bob");
		long carl = add("Carl");
		add("Dora");
		// Only Carl joins the group; a member count of 1 after the merge shows the membership
		// survived.
		long group = manager.createGroup("同事", AppConfig.getDefaultSyncAccount(), AppConfig.getDefaultSyncAccountType());
		manager.addGroupMemberships(new long[] { carl }, group);
		login(USER, PASSWORD);

		assertEquals("done", sync(1012));
		// After the 4 contacts are uploaded, the count task reports 4.
		assertEquals(4, run(() -> manager.startCount(PASSWORD)));

		// a change, a delete and an add on each side
		String[] ids = DeviceSetup.server.contacts(USER).keySet().toArray(new String[0]);
		Contact anna = manager.loadContact(manager.loadRawContactIdsByServerIds(new String[] { ids[0] })[0]);
		anna.givenName = anna.displayName = "Anne";
		manager.updateContact(anna);
		manager.batchDeleteRawContacts(manager.loadRawContactIdsByServerIds(new String[] { ids[1] }));
		add("Emil");
		DeviceSetup.server.edit(USER, ids[2], "BEGIN:VCARD\r\nFN:;Karl;;;\r\nEND:VCARD\r\n");
		DeviceSetup.server.edit(USER, ids[3], null);
		DeviceSetup.server.edit(USER, null, "BEGIN:VCARD\r\nFN:;Fred;;;\r\nEND:VCARD\r\n");

		assertEquals("done", sync(1010));
		// Both sides end with the same 4 names, and the record counts one add, one change and one
		// delete in each direction.
		assertEquals(names("Anne", "Emil", "Fred", "Karl"), phoneNames());
		assertEquals(names("Anne", "Emil", "Fred", "Karl"), serverNames());
		SyncRecord merge = lastRecord("Merge");
		assertEquals(1, merge.downAdded);
		assertEquals(1, merge.downChanged);
		assertEquals(1, merge.downDeleted);
		assertEquals(1, merge.upAdded);
		assertEquals(1, merge.upChanged);
		assertEquals(1, merge.upDeleted);
		// the contact the server changed is still in its group
		assertEquals(1, manager.countGroupMembers(group));
	}

	@Test
	public void conflictKeepsThePhoneOrTheServerCopyByTheRetainPreference() throws Exception {
		long id = add("Anna");
		login(USER, PASSWORD);
		sync(1012);
		String uid = DeviceSetup.server.contacts(USER).keySet().iterator().next();
		// Each round edits the same contact on both sides. With retain 0 the phone copy Phone0
		// wins everywhere; with retain 1 the server copy Server1 wins.
		for (int retain = 0; retain < 2; retain++) {
			AppConfig.setRetainEmailOrPhone(retain);
			Contact anna = manager.loadContact(id);
			anna.givenName = anna.displayName = "Phone" + retain;
			manager.updateContact(anna);
			DeviceSetup.server.edit(USER, uid, "BEGIN:VCARD\r\nFN:;Server" + retain + ";;;\r\nEND:VCARD\r\n");

			assertEquals("done", sync(1010));
			String kept = retain == 0 ? "Phone0" : "Server1";
			assertEquals(names(kept), phoneNames());
			assertEquals(names(kept), serverNames());
		}
	}

	@Test
	public void restoreFromAPointTheServerNeverGaveFails() throws Exception {
		login(USER, PASSWORD);
		// 42 is a time the server never gave, so the restore fails. With the phone's 42.vcf
		// deleted, the other restore mode fails too and Anna stays on the phone.
		assertEquals("failed", run(() -> manager.startRecover(PASSWORD, 42L, 2)));
		// nor has the phone a backup of it: the phone's contacts stay
		add("Anna");
		new File(CaApp.getInstance().getRecoverPath() + "42.vcf").delete();
		assertEquals("failed", run(() -> manager.startRecover(PASSWORD, 42L, 1)));
		assertEquals(names("Anna"), phoneNames());
	}

	@Test
	public void lostConnectionLeadsToReloginAndTheRunGoesOn() throws Exception {
		add("Anna");
		login(USER, PASSWORD);
		// The server double drops the next sync request; the run still ends "done", with Anna on
		// the server.
		DeviceSetup.server.dropNextSync();
		assertEquals("done", sync(1012));
		assertEquals(names("Anna"), serverNames());
	}

	@Test
	public void unknownPolicyKeyReinitsAndTheRunGoesOn() throws Exception {
		add("Anna");
		login(USER, PASSWORD);
		sync(1012);
		// After the server forgets its policy keys, the merge still ends "done" with both names
		// uploaded.
		DeviceSetup.server.forgetPolicyKeys();
		add("Bob");
		assertEquals("done", sync(1010));
		assertEquals(names("Anna", "Bob"), serverNames());

		// forgotten after the first 200 of an upload: the upload cleans the server and sends all again
		Contact[] more = new Contact[200];
		// The 2 earlier contacts plus these 200 make 202. The server holding exactly 202, and the
		// record counting 202 uploaded, shows that nothing was sent twice after the keys were
		// lost.
		for (int i = 0; i < more.length; i++) {
			more[i] = Contacts.named("C" + i, "1");
		}
		manager.batchAddContacts(more, AppConfig.getDefaultSyncAccount(), AppConfig.getDefaultSyncAccountType());
		DeviceSetup.server.forgetPolicyKeysAfterNextSync();
		assertEquals("done", sync(1012));
		assertEquals(202, DeviceSetup.server.contacts(USER).size());
		assertEquals(202, lastRecord("Upload").upAdded);
	}

	@Test
	public void downloadThatCannotWriteItsBackupFailsAndKeepsThePhoneContacts() throws Exception {
		add("Anna");
		login(USER, PASSWORD);
		// Removing the recover folder leaves the download no place for its backup, so it fails and
		// Anna stays on the phone.
		File recover = new File(CaApp.getInstance().getRecoverPath());
		for (File file : recover.listFiles()) {
			file.delete();
		}
		recover.delete();
		assertEquals("failed", sync(1011));
		assertEquals(names("Anna"), phoneNames());
	}

	@Test
	public void timeoutEndsATaskWithItsFailureCallback() throws Exception {
		login(USER, PASSWORD);
		// The muted server never answers. With auto-schedule on, the timeout alarm is seen as
		// scheduled while results is still empty.
		DeviceSetup.server.mute(true);
		ShadowAlarmManager.setAutoSchedule(true);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) CaApp.getInstance().getSystemService(Context.ALARM_SERVICE));
		// Results left from the login are cleared, so index 0 holds what the timed-out count
		// reports.
		tasks.results.clear();
		manager.startCount(PASSWORD);
		Tasks.await("timeout alarm", () -> !alarms.getScheduledAlarms().isEmpty());
		assertTrue(tasks.results.isEmpty());
		// Advancing the main looper by TimeoutTimer.TIMEOUT fires the alarm, and the count reports
		// "failed".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TimeoutTimer.TIMEOUT));
		Tasks.await("failure", () -> !tasks.results.isEmpty());
		assertEquals("failed", tasks.results.get(0));
	}
}
