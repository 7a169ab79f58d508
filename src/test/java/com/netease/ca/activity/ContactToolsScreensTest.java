/*
 * Drives the contact tool screens through Robolectric: backups made, restored and deleted; batch
 * delete from a search; custom merge; and same-name merge. Each test seeds contacts with
 * SyncScreensTest.addContacts, opens a screen, and clicks its views. Dialogs are answered through
 * ShadowAlertDialog, and Screens.await waits for background work before counts in the default sync
 * account are checked. The list, pick, confirm and awaitMessage helpers are shared by all four
 * tests, and list is also used by GroupScreensTest.
 */
package com.netease.ca.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.Contacts;
import com.netease.ca.app.AppConfig;
import com.netease.ca.contact.model.Contact;
import com.netease.ca.contact.model.MessageRecord;

import device.DeviceSetup;
import device.Screens;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactToolsScreensTest {
	private AccountManager manager;

	@Before
	public void setUp() throws Exception {
		DeviceSetup.setUp();
		manager = AccountManager.getInstance();
		manager.refresh();
	}

	/**
	 * Counts raw contacts in whichever account AppConfig names at the moment of the call.
	 */
	private int count() {
		return manager.countRawContacts(AppConfig.getDefaultSyncAccount(), AppConfig.getDefaultSyncAccountType());
	}

	/** Opens the backups screen from the contact tools: 0 to back up, 1 to restore. */
	private BackupActivity backups(int type) throws Exception {
		// setup() runs the activity through create, start and resume, so its views exist before
		// the click.
		ManagerContactActivity tools = Robolectric.buildActivity(ManagerContactActivity.class).setup().get();
		tools.findViewById(R.id.manager_backup).performClick();
		// The item picked in the backup list dialog decides the mode in which BackupActivity
		// opens; Screens.next returns the activity that this starts.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
		return (BackupActivity) Screens.next(tools, 1000);
	}

	/**
	 * Presses the positive button on the newest dialog, so tests call it right after the click
	 * that opens a confirmation.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.pass(0);
	}

	private static void awaitMessage(String message) throws Exception {
		Screens.await(message, () -> HistoryScreensTest.message().equals(message));
		// Once the awaited message shows, the dialog is closed with its negative button so it is
		// gone before the next click.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.pass(0);
	}

	@Test
	public void backupsAreMadeRestoredAndDeleted() throws Exception {
		SyncScreensTest.addContacts("Anna", "Bob");
		BackupActivity backup = backups(0);
		// Method 0 writes a .csv file and method 1 a .vcf file, so the loop leaves two backups of
		// two contacts each.
		for (int method = 0; method < 2; method++) {
			backup.findViewById(R.id.btn_backup).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(method);
			awaitMessage("备份成功！");
			assertTrue(backup.backupPath.endsWith(method == 0 ? ".csv" : ".vcf"));
		}
		MessageRecord[] made = manager.loadBackups(AppConfig.getDefaultSyncAccount(), AppConfig.getDefaultSyncAccountType());
		assertEquals(2, made.length);
		assertEquals(2, made[0].count);

		// One contact is deleted so that the restore has something to bring back. The count
		// afterwards is 3, not 2: with 1 contact left, the restore added both backed-up contacts
		// beside it.
		manager.batchDeleteRawContacts(new long[] { manager.loadContacts(AppConfig.getDefaultSyncAccount(),
				AppConfig.getDefaultSyncAccountType())[0].id });
		BackupActivity restore = backups(1);
		// The restore screen's OK button asks for confirmation first, which confirm answers.
		restore.findViewById(R.id.btn_alter_ok).performClick();
		confirm();
		awaitMessage("还原成功！");
		assertEquals(3, count());

		backup = backups(0);
		ListView list = (ListView) backup.findViewById(R.id.list_view);
		shadowOf(list).populateItems();
		// Clicking the first row selects it, and the bottom bar with the delete button appears.
		shadowOf(list).performItemClick(0);
		assertEquals(View.VISIBLE, backup.findViewById(R.id.bottom_bar).getVisibility());
		backup.findViewById(R.id.btn_delete_backup).performClick();
		confirm();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, manager.loadBackups(AppConfig.getDefaultSyncAccount(), AppConfig.getDefaultSyncAccountType()).length);
		// The delete removed the list row, the stored backup and its file; made[0].path no longer
		// existing shows that the backup deleted was made[0].
		assertFalse(new File(made[0].path).exists());
		pick(list, 0);
		// With the one remaining row picked, the delete button shows its label followed by the
		// count (1).
		assertEquals(backup.getString(R.string.delete_backup) + "(1)",
				((TextView) backup.findViewById(R.id.btn_delete_backup)).getText().toString());
	}

	/** The list a contact picker shows: the first list view under the view. */
	static ListView list(View view) {
		// Searches depth first in child order and returns the first ListView found, or null when
		// there is none under the view.
		if (view instanceof ListView) {
			return (ListView) view;
		}
		// The instanceof test in the loop condition lets a plain View end the loop before any cast
		// to ViewGroup.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = list(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	/**
	 * populateItems lays out the adapter's rows, so performItemClick has a row to click.
	 */
	private static void pick(ListView list, int position) {
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
	}

	@Test
	public void batchDeleteRemovesTheContactsChosenInASearch() throws Exception {
		SyncScreensTest.addContacts("Anna", "Bob", "Carl");
		manager.reloadPinyin();
		BatchDeleteContactActivity delete = Robolectric.buildActivity(BatchDeleteContactActivity.class).setup().get();
		delete.findViewById(R.id.btn_search).performClick();
		((EditText) delete.findViewById(R.id.text_search)).setText("bo");
		ListView found = list(delete.findViewById(R.id.list_container));
		assertEquals(1, found.getAdapter().getCount());
		pick(found, 0);
		delete.findViewById(R.id.btn_delete_contact).performClick();
		confirm();
		// Counts are read only after the screen's loadingDialog has become null.
		Screens.await("batch delete", () -> delete.loadingDialog == null);

		assertEquals(2, count());
		// After the delete, the list shows the two remaining contacts and is no longer filtered by
		// the search.
		assertEquals(2, list(delete.findViewById(R.id.list_container)).getAdapter().getCount());
	}

	@Test
	public void customMergeJoinsTheChosenContactsIntoOne() throws Exception {
		// Four named contacts and two unnamed ones make six raw contacts.
		SyncScreensTest.addContacts("Anna", "Anna", "Bob", "Carl");
		manager.batchAddContacts(new Contact[] { Contacts.named(null, "2"), Contacts.named(null, "3") },
				AppConfig.getDefaultSyncAccount(), AppConfig.getDefaultSyncAccountType());
		manager.reloadPinyin();
		// Finds Bob's raw id by display name; the loop keeps the last match, and there is exactly
		// one Bob.
		long bob = 0;
		for (Contact c : manager.loadContacts(AppConfig.getDefaultSyncAccount(), AppConfig.getDefaultSyncAccountType())) {
			bob = "Bob".equals(c.displayName) ? c.id : bob;
		}
		// Bob joins a group so that the second merge can show the kept contact still holds the
		// membership.
		long group = manager.createGroup("同事", AppConfig.getDefaultSyncAccount(), AppConfig.getDefaultSyncAccountType());
		manager.addGroupMemberships(new long[] { bob }, group);
		CustomMergeContactActivity merge = Robolectric.buildActivity(CustomMergeContactActivity.class).setup().get();
		// the two contacts without a name, listed first
		merge(merge, 0, 1, -1);
		// Merging two contacts into one leaves 5 of the 6.
		assertEquals(5, count());
		assertEquals(5, list(merge.findViewById(R.id.list_container)).getAdapter().getCount());

		// both Annas and Bob, under Bob's name, the second of the names shown: Bob's contact is kept
		merge(merge, 1, 3, 1);
		// Three contacts merged into one gives 5 - 3 + 1 = 3. Bob's id still loads, with his name
		// and his single group membership.
		assertEquals(3, count());
		assertEquals(3, list(merge.findViewById(R.id.list_container)).getAdapter().getCount());
		assertEquals("Bob", manager.loadContact(bob).displayName);
		assertEquals(1, manager.countGroupMembers(group));
	}

	/** Merges the listed contacts from first to last, choosing the given display name row (-1: as shown). */
	private static void merge(CustomMergeContactActivity merge, int first, int last, int name) throws Exception {
		// Runs from first to last inclusive, so (0, 1) picks two rows and (1, 3) picks three.
		for (int i = first; i <= last; i++) {
			pick(list(merge.findViewById(R.id.list_container)), i);
		}
		// Picking rows must have enabled the merge button before it is clicked.
		assertTrue(merge.findViewById(R.id.btn_merge).isEnabled());
		merge.findViewById(R.id.btn_merge).performClick();
		MergeContactActivity fields = (MergeContactActivity) Screens.next(merge, 1000);
		// A negative name leaves the display-name choice as the field screen first shows it.
		if (name >= 0) {
			((ContactFieldView) fields.displayNameItems.get(name)).rowView.performClick();
		}
		fields.findViewById(R.id.merge_button).performClick();
		confirm();
		// The field screen finishing marks the merge as done.
		Screens.await("merge", fields::isFinishing);
	}

	@Test
	public void sameNameContactsAreFoundAndOneGroupMerged() throws Exception {
		SyncScreensTest.addContacts("Anna", "Anna", "Bob");
		manager.reloadPinyin();
		manager.startObserving();
		ManagerContactActivity tools = Robolectric.buildActivity(ManagerContactActivity.class).setup().get();
		tools.findViewById(R.id.manager_same_name).performClick();
		SearchSameNameContactActivity same = (SearchSameNameContactActivity) Screens.next(tools, 1000);
		Screens.await("same names", () -> same.loadingDialog == null);
		ViewGroup rows = (ViewGroup) same.findViewById(R.id.same_name_container);
		// Only Anna has a duplicate, so there is one row and it reads Anna.
		assertEquals(1, rows.getChildCount());
		assertEquals("Anna", ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.same_name_text)).getText().toString());

		// Clicking the row opens the merge field screen for that name's contacts.
		rows.getChildAt(0).performClick();
		Activity fields = Screens.next(same, 1000);
		fields.findViewById(R.id.merge_button).performClick();
		confirm();
		// The wait covers the field screen finishing, the new search ending, and its rows dropping
		// to none.
		Screens.await("merge and new search", () -> fields.isFinishing() && same.loadingDialog == null && rows.getChildCount() == 0);
		// Three contacts, with the two Annas merged into one, leave 2, and the empty view is
		// shown.
		assertEquals(2, count());
		assertEquals(View.VISIBLE, same.findViewById(R.id.same_name_empty).getVisibility());
	}
}
