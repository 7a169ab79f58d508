/*
 * Tests the sync history list, its detail screen, and a restore started from a record. record()
 * inserts a history row for the current account and creates a .vcf file, named by the record's
 * time, under the recover path; deleting a record can then be checked by that file disappearing.
 * The restore test runs real logins and syncs through Tasks against DeviceSetup.server, restores
 * from a listed record, and checks the contact counts on both the phone and the server.
 */
package com.netease.ca.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.Tasks;
import com.netease.ca.app.AppConfig;
import com.netease.ca.app.CaApp;
import com.netease.ca.contact.model.Contact;
import com.netease.ca.contact.model.SyncRecord;

import device.DeviceSetup;
import device.Screens;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryScreensTest {
	private AccountManager manager;

	@Before
	public void setUp() throws Exception {
		DeviceSetup.setUp();
		manager = AccountManager.getInstance();
		manager.refresh();
	}

	private SyncRecord record(String type, long time) throws Exception {
		SyncRecord record = new SyncRecord();
		record.type = type;
		record.time = time;
		// The last digit of time ends the text, so records 1001 and 1002 get texts that differ in
		// that digit.
		record.timeText = "2026-12-1" + time % 10 + " 10:00:00";
		record.accountId = manager.ensureAccount().id;
		// total 5, downAdded 3 and upAdded 4 are the numbers that detailShowsEachRecordType
		// expects, one per record type.
		record.total = 5;
		record.downAdded = 3;
		record.upAdded = 4;
		manager.insertHistory(record);
		// The file name is the record's time, so 1002 gives 1002.vcf.
		new File(CaApp.getInstance().getRecoverPath() + time + ".vcf").createNewFile();
		return record;
	}

	/** The message of the dialog shown last, "" when it has none. */
	static String message() {
		// Gives "" both when there is no dialog yet and when the dialog has no message, which the
		// await loops treat as not done.
		CharSequence message = ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
		return message == null ? "" : message.toString();
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void historyIsListedSelectedAndDeleted() throws Exception {
		record("Merge", 1001);
		record("Upload", 1002);
		record("Download", 1003);
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.historyListView);
		assertEquals(3, list.getAdapter().getCount());

		// Edit mode shows the bottom bar, and each picked row raises the count in the delete
		// button's label.
		history.findViewById(R.id.editButton).performClick();
		assertEquals(View.VISIBLE, history.findViewById(R.id.bottomBar).getVisibility());
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		assertEquals(history.getString(R.string.delete) + "(1)", text(history, R.id.cancelSelectBtn));
		history.findViewById(R.id.cancelSelectBtn).performClick();
		// Confirming deletes the one selected record.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.pass(0);

		// one press of select-all right after a delete ticks every row left
		history.findViewById(R.id.selectAllBtn).performClick();
		assertEquals(2, history.historyList.size());
		for (Map<String, Object> row : history.historyList) {
			// A check value of 1 marks a ticked row in historyList.
			assertEquals(1, row.get("check"));
		}
		shadowOf(list).populateItems();
		// Clicking row 1 unticks it, so the second delete removes one record and leaves one.
		shadowOf(list).performItemClick(1);
		history.findViewById(R.id.cancelSelectBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.pass(0);

		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, manager.loadHistory().length);
		// The record left is 1001, and 1002's file was removed together with its record.
		assertEquals(1001, manager.loadHistory()[0].time);
		assertFalse(new File(CaApp.getInstance().getRecoverPath() + "1002.vcf").exists());
		// Reverse selection ticks the one row left, shown as (1).
		history.findViewById(R.id.reverseSelectBtn).performClick();
		assertEquals(history.getString(R.string.delete) + "(1)", text(history, R.id.cancelSelectBtn));
	}

	@Test
	public void detailShowsEachRecordType() throws Exception {
		String[] types = { "Merge", "Download", "Upload" };
		int[] kinds = { R.string.history_type_merge, R.string.history_type_download, R.string.history_type_upload };
		int[] totals = { 5, 3, 4 };
		for (int i = 0; i < types.length; i++) {
			// Record i has time 2000 + i and opens its own detail screen, with the record passed
			// as the "item" extra.
			SyncRecord record = record(types[i], 2000 + i);
			Intent intent = new Intent(CaApp.getInstance(), HistoryDetailActivity.class).putExtra("item", record);
			HistoryDetailActivity detail = Robolectric.buildActivity(HistoryDetailActivity.class, intent).setup().get();
			assertEquals(detail.getString(kinds[i], record.timeText), text(detail, R.id.restoreTime));
			// textLayout is hidden only for Upload and textLayout2 only for Download, so Merge
			// shows both.
			assertEquals(!types[i].equals("Upload"), detail.findViewById(R.id.textLayout).getVisibility() == View.VISIBLE);
			assertEquals(!types[i].equals("Download"), detail.findViewById(R.id.textLayout2).getVisibility() == View.VISIBLE);
			// Upload shows its count in downloadCount, the others in localCount. The expected 5, 3
			// and 4 are the total, downAdded and upAdded set by record(), matching Merge, Download
			// and Upload.
			String counts = types[i].equals("Upload") ? text(detail, R.id.downloadCount) : text(detail, R.id.localCount);
			assertEquals(detail.getString(R.string.history_item_record_count, totals[i]), counts);
			if (types[i].equals("Merge")) {
				// the total, then each side's added count
				assertEquals(counts, text(detail, R.id.downloadCount));
				// localNew shows downAdded (3) and downloadNew shows upAdded (4).
				assertEquals(detail.getString(R.string.history_detail_contact_merge_new, 3), text(detail, R.id.localNew));
				assertEquals(detail.getString(R.string.history_detail_contact_merge_new, 4), text(detail, R.id.downloadNew));
			}
		}
	}

	@Test
	public void restoreFromARecordPutsTheContactsBack() throws Exception {
		SyncScreensTest.addContacts("Anna", "Bob");
		SyncScreensTest.loggedIn();
		Tasks tasks = new Tasks();
		tasks.run(() -> manager.startLogin(SyncScreensTest.USER, SyncScreensTest.PASSWORD));
		// Each sync runs with the given arguments, and run waits until Tasks records its first
		// report.
		tasks.run(() -> manager.startSync(1012, SyncScreensTest.PASSWORD, 2));
		tasks.run(() -> manager.startSync(1010, SyncScreensTest.PASSWORD, 2));
		// The first contact listed is deleted; the sync that follows leaves the server with one
		// contact.
		Contact anna = manager.loadContacts(AppConfig.getDefaultSyncAccount(), AppConfig.getDefaultSyncAccountType())[0];
		manager.batchDeleteRawContacts(new long[] { anna.id });
		tasks.run(() -> manager.startSync(1010, SyncScreensTest.PASSWORD, 1));
		assertEquals(1, DeviceSetup.server.contacts(SyncScreensTest.USER).size());

		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.historyListView);
		shadowOf(list).populateItems();
		// Row 1 of the history list opens its detail screen; the end of the test checks that it is
		// a Merge record.
		shadowOf(list).performItemClick(1);
		HistoryDetailActivity detail = (HistoryDetailActivity) Screens.next(history, 1000);
		detail.findViewById(R.id.restoreBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for any dialog message, then requires the history-restore success text.
		Screens.await("restore", () -> message().length() > 0);
		assertEquals("历史还原成功！", message());
		// Both the phone and the server hold two contacts again after the restore.
		assertEquals(2, manager.countRawContacts(AppConfig.getDefaultSyncAccount(), AppConfig.getDefaultSyncAccountType()));
		assertEquals(2, DeviceSetup.server.contacts(SyncScreensTest.USER).size());
		assertTrue(detail.record.type.equals("Merge"));
	}
}
