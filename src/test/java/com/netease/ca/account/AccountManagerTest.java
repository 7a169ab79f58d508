/*
 * Exercises AccountManager on the Robolectric device that DeviceSetup prepares. Each test
 * refreshes the manager, adds contacts to the default sync account through add, then checks what
 * comes back: whole contacts, pinyin search rows, server links and the stored sync and policy
 * keys. setUp reads account and type from AppConfig only after refresh, so the tests work in
 * whichever account refresh left as the default.
 */
package com.netease.ca.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.netease.ca.app.AppConfig;
import com.netease.ca.app.CaApp;
import com.netease.ca.contact.model.CallRecord;
import com.netease.ca.contact.model.Contact;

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
		// refresh runs before AppConfig is read because refresh can replace the default account,
		// as refreshKeepsOrReplacesTheDefaultAccount shows.
		manager.refresh();
		account = AppConfig.getDefaultSyncAccount();
		type = AppConfig.getDefaultSyncAccountType();
	}

	/**
	 * Adds one contact through the batch call and returns the first and only id that the call
	 * gives back.
	 */
	private long add(Contact contact) {
		return manager.batchAddContacts(new Contact[] { contact }, account, type)[0];
	}

	@Test
	public void refreshKeepsOrReplacesTheDefaultAccount() {
		// the settings row phones keep for contacts of no account
		ContentValues noAccount = new ContentValues();
		noAccount.putNull("account_name");
		noAccount.putNull("account_type");
		CaApp.getInstance().getContentResolver().insert(ContactsContract.Settings.CONTENT_URI, noAccount);
		// A default account whose type exists on the device is kept by refresh.
		AppConfig.setDefaultSyncAccount(DeviceSetup.MAIL_ACCOUNT);
		AppConfig.setDefaultSyncAccountType(DeviceSetup.MAIL_ACCOUNT_TYPE);
		manager.refresh();
		assertEquals(DeviceSetup.MAIL_ACCOUNT, AppConfig.getDefaultSyncAccount());

		// Only the type is changed. Once account and type no longer name an account together,
		// refresh falls back to the phone account and sets both its name and its type.
		AppConfig.setDefaultSyncAccountType("gone.type");
		manager.refresh();
		assertEquals(DeviceSetup.PHONE_ACCOUNT, AppConfig.getDefaultSyncAccount());
		assertEquals(DeviceSetup.PHONE_ACCOUNT_TYPE, AppConfig.getDefaultSyncAccountType());
	}

	@Test
	public void contactIsAddedReadWholeUpdatedAndDeleted() throws Exception {
		long id = add(Contacts.full());
		// describe skips id and version, so this compares every other field of full() with the
		// loaded copy: a round trip through the phone must lose nothing.
		assertEquals(Contacts.describe(Contacts.full()), Contacts.describe(manager.loadContact(id)));
		assertEquals(1, manager.countRawContacts(account, type));

		// The loaded copy is edited rather than full(), so it carries the id and version the phone
		// gave it.
		Contact changed = manager.loadContact(id);
		changed.displayName = "张三丰";
		assertTrue(manager.updateContact(changed));
		assertEquals("张三丰", manager.loadContact(id).displayName);

		assertTrue(manager.batchDeleteRawContacts(new long[] { id }));
		// After the delete, loadContact gives null rather than an empty contact, and the account
		// lists no contacts.
		assertNull(manager.loadContact(id));
		assertEquals(0, manager.loadContacts(account, type).length);
	}

	@Test
	public void pinyinRowsAreRebuiltAndSearched() {
		long zhang = add(Contacts.named("张三", "1"));
		add(Contacts.named("李四", "2"));
		add(Contacts.named("Tom", "3"));
		// The pinyin rows are only read after reloadPinyin has rebuilt them, one row per contact:
		// 3 here.
		manager.reloadPinyin();

		Cursor all = manager.queryAllPinyin();
		assertEquals(3, all.getCount());
		// The cursor columns are raw contact id, display name and index letter. "zhang" matches
		// only 张三, whose index letter is Z, and "to" matches only Tom.
		Cursor found = manager.queryPinyinMatches(null, "zhang");
		assertEquals(1, found.getCount());
		assertEquals(zhang, found.getLong(0));
		assertEquals("张三", found.getString(1));
		assertEquals("Z", found.getString(2));
		assertEquals(1, manager.queryPinyinMatches(null, "to").getCount());
	}

	@Test
	public void serverLinksFollowAddAndDelete() {
		long id = add(Contacts.named("A", "1"));
		CallRecord link = new CallRecord();
		link.rawContactId = id;
		link.serverId = "server-1";
		// getRawContactVersion returns a long, while the record keeps an int.
		link.version = (int) manager.getRawContactVersion(id);
		// syncAccountId ties the link to the account row that ensureAccount returns.
		link.syncAccountId = manager.ensureAccount().id;
		assertTrue(manager.insertServerRecords(new CallRecord[] { link }));

		assertEquals("server-1", manager.loadServerRecord(id).serverId);
		assertEquals(id, manager.findServerRecordByServerId("server-1").rawContactId);
		assertArrayEquals(new long[] { id }, manager.loadRawContactIdsByServerIds(new String[] { "server-1" }));
		assertEquals(1, manager.loadServerIds().size());

		// Deleting the links leaves the account row in place: ensureAccount still returns one.
		assertTrue(manager.deleteServerRecords(new long[] { id }));
		assertNull(manager.loadServerRecord(id));
		assertNotNull(manager.ensureAccount());
	}

	@Test
	public void syncAndPolicyKeysAreStoredInTheirOwnColumns() {
		manager.ensureAccount();
		manager.setSyncKey("17");
		manager.setPolicyKey("policy-1");
		// another account, then this one again: read back from the database
		AppConfig.setDefaultSyncAccount(DeviceSetup.MAIL_ACCOUNT);
		manager.ensureAccount();
		AppConfig.setDefaultSyncAccount(account);
		// syncKey and policyKey are checked separately, so values stored in swapped columns would
		// fail here.
		assertEquals("17", manager.ensureAccount().syncKey);
		assertEquals("policy-1", manager.ensureAccount().policyKey);
	}
}
