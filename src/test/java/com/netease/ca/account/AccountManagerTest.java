package com.netease.ca.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.netease.ca.app.AppConfig;
import com.netease.ca.contact.model.CallRecord;
import com.netease.ca.contact.model.Contact;
import com.netease.ca.contact.model.ContactIdGroup;
import com.netease.ca.contact.model.ContactIdName;
import com.netease.ca.contact.model.MessageRecord;
import com.netease.ca.contact.model.SyncRecord;

import device.DeviceSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
	private AccountManager manager;
	private String account;
	private String type;

	@Before
	public void setUp() throws Exception {
		DeviceSetup.setUp();
		manager = AccountManager.getInstance();
		manager.refresh();
		account = AppConfig.getDefaultSyncAccount();
		type = AppConfig.getDefaultSyncAccountType();
	}

	private long add(Contact contact) {
		return manager.getRecordsByPair(new Contact[] { contact }, account, type)[0];
	}

	@Test
	public void refreshPicksKeepsOrReplacesTheDefaultAccount() {
		assertEquals(DeviceSetup.PHONE_ACCOUNT, account);
		assertEquals(DeviceSetup.PHONE_ACCOUNT_TYPE, type);
		assertEquals(2, manager.getAccounts().length);

		AppConfig.setDefaultSyncAccount(DeviceSetup.MAIL_ACCOUNT);
		AppConfig.setDefaultSyncAccountType(DeviceSetup.MAIL_ACCOUNT_TYPE);
		manager.refresh();
		assertEquals(DeviceSetup.MAIL_ACCOUNT, AppConfig.getDefaultSyncAccount());

		AppConfig.setDefaultSyncAccountType("gone.type");
		manager.refresh();
		assertEquals(DeviceSetup.PHONE_ACCOUNT, AppConfig.getDefaultSyncAccount());
		assertEquals(DeviceSetup.PHONE_ACCOUNT_TYPE, AppConfig.getDefaultSyncAccountType());
	}

	@Test
	public void contactIsAddedReadWholeUpdatedAndDeleted() throws Exception {
		long id = add(Contacts.full());
		assertEquals(Contacts.describe(Contacts.full()), Contacts.describe(manager.getRecordById(id)));
		assertEquals(1, manager.countByPair(account, type));

		long version = manager.getIdByKey(id);
		manager.getRecordById(id);
		assertEquals("a read leaves the version", version, manager.getIdByKey(id));

		Contact changed = manager.getRecordById(id);
		changed.displayName = "张三丰";
		assertTrue(manager.saveRecord(changed));
		assertEquals("张三丰", manager.getRecordById(id).displayName);
		assertTrue("a change raises the version", manager.getIdByKey(id) > version);

		assertTrue(manager.removeProfiles(new long[] { id }));
		assertNull(manager.getRecordById(id));
		assertEquals(-1, manager.getIdByKey(id));
		assertEquals(0, manager.getRecordsByPairs(account, type).length);
	}

	@Test
	public void pinyinRowsAreRebuiltAndSearched() {
		long zhang = add(Contacts.named("张三", "1"));
		add(Contacts.named("李四", "2"));
		add(Contacts.named("Tom", "3"));
		manager.reloadTasks();

		Cursor all = manager.queryAll();
		assertEquals(3, all.getCount());
		Cursor found = manager.queryRecords(null, "zhang");
		assertEquals(1, found.getCount());
		assertEquals(zhang, found.getLong(0));
		assertEquals("张三", found.getString(1));
		assertEquals("Z", found.getString(2));
		assertEquals(1, manager.queryRecords(null, "to").getCount());
	}

	@Test
	public void groupIsCreatedRenamedFilledEmptiedAndDeleted() {
		long a = add(Contacts.named("A", "1"));
		long b = add(Contacts.named("B", "2"));
		long group = manager.addRecord("同事", account, type);
		assertTrue(manager.checkRecord(group, "朋友"));
		assertEquals("朋友", manager.getNameById(group));

		assertTrue(manager.removeRecord(new long[] { a, b }, group));
		assertEquals(2, manager.getCountById(group));
		assertArrayEquals(new long[] { a, b }, manager.getRecordsByKey(group));
		assertTrue(manager.removeLink(new long[] { a }, group));
		assertEquals(1, manager.getCountById(group));

		ContactIdName[] groups = manager.getAccountsByPair(account, type);
		assertEquals(1, groups.length);
		assertEquals("朋友", groups[0].name);
		assertTrue(manager.hasLinks(new long[] { group }));
		assertEquals(false, manager.isLinked(group));
		assertEquals(0, manager.getAccountsByPair(account, type).length);
	}

	@Test
	public void sameNameContactsAreFound() {
		long first = add(Contacts.named("王五", "1"));
		long second = add(Contacts.named("王五", "2"));
		add(Contacts.named("赵六", "3"));
		manager.reloadTasks();

		ContactIdGroup[] groups = manager.getSummaries();
		assertEquals(1, groups.length);
		assertEquals("王五", groups[0].name);
		assertArrayEquals(new long[] { first, second }, groups[0].ids);
	}

	@Test
	public void backupAndHistoryRowsAreStoredListedAndDeleted() {
		MessageRecord backup = new MessageRecord();
		backup.name = "2026-12-12 10:00";
		backup.kind = 3;
		backup.email = "/data/data/com.netease.ca/backup/1.csv";
		backup.note = account;
		backup.extra = type;
		long backupId = manager.addContact(backup);
		MessageRecord[] backups = manager.getContacts(account, type);
		assertEquals(1, backups.length);
		assertEquals(backup.email, backups[0].email);
		assertEquals(0, manager.getContacts("other", type).length);
		assertTrue(manager.hasRecords(new long[] { backupId }));
		assertEquals(0, manager.getContacts(account, type).length);

		SyncRecord record = new SyncRecord();
		record.timeText = "2026-12-12 10:00";
		record.time = 1234L;
		record.accountId = manager.ensureAccount().id;
		record.type = "Merge";
		record.downAdded = 2;
		record.upDeleted = 1;
		assertTrue(manager.saveLink(record));
		SyncRecord[] history = manager.getLinksAll();
		assertEquals(1, history.length);
		assertEquals(1234L, history[0].time);
		assertEquals(2, history[0].downAdded);
		assertEquals(1, history[0].upDeleted);
		assertEquals("Merge", history[0].type);
		assertTrue(manager.removeAll(new long[] { history[0].id }));
		assertEquals(0, manager.getLinksAll().length);
	}

	@Test
	public void serverLinksFollowAddAndDelete() {
		long id = add(Contacts.named("A", "1"));
		CallRecord link = new CallRecord();
		link.id = id;
		link.name = "server-1";
		link.type = (int) manager.getIdByKey(id);
		link.timestamp = manager.ensureAccount().id;
		assertTrue(manager.deleteProfiles(new CallRecord[] { link }));

		assertEquals("server-1", manager.getProfileById(id).name);
		assertEquals(id, manager.getProfileByName("server-1").id);
		assertArrayEquals(new long[] { id }, manager.getIdsByNames(new String[] { "server-1" }));
		assertEquals(1, manager.getAccountLinks().size());

		assertTrue(manager.isReady(new long[] { id }));
		assertNull(manager.getProfileById(id));
		assertNotNull(manager.ensureAccount());
	}

	@Test
	public void syncAndPolicyKeysAreStoredInTheirOwnColumns() {
		manager.ensureAccount();
		manager.setPolicyKey("17");
		manager.setGroup("policy-1");
		// another account, then this one again: read back from the database
		AppConfig.setDefaultSyncAccount(DeviceSetup.MAIL_ACCOUNT);
		manager.ensureAccount();
		AppConfig.setDefaultSyncAccount(account);
		assertEquals("17", manager.ensureAccount().company);
		assertEquals("policy-1", manager.ensureAccount().title);
	}
}
