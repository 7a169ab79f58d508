/*
 * Tests the group screens reached from the contact tools: a group created, renamed, filled,
 * emptied and deleted, and an add of members stopped partway. setUp seeds four contacts, rebuilds
 * pinyin, opens GroupManagerActivity and waits for its first load. The helpers read group rows,
 * type names into dialogs, open the first group's members and pick rows. The second test holds the
 * background run inside a ContentObserver with two latches, so the progress dialog is cancelled at
 * a known point: after exactly one member has been added.
 */
package com.netease.ca.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.ContentObserver;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.app.CaApp;

import device.DeviceSetup;
import device.Screens;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {
	private GroupManagerActivity groups;

	@Before
	public void setUp() throws Exception {
		DeviceSetup.setUp();
		AccountManager.getInstance().refresh();
		SyncScreensTest.addContacts("Anna", "Bob", "Carl", "Dora");
		AccountManager.getInstance().reloadPinyin();
		ManagerContactActivity tools = Robolectric.buildActivity(ManagerContactActivity.class).setup().get();
		tools.findViewById(R.id.manager_groups).performClick();
		groups = (GroupManagerActivity) Screens.next(tools, 1000);
		// Each test starts only after the group screen's loadingDialog has become null.
		Screens.await("groups", () -> groups.loadingDialog == null);
	}

	private ViewGroup rows() {
		return (ViewGroup) groups.findViewById(R.id.group_container);
	}

	/**
	 * Returns the text of the view with the given id in row i of the group list.
	 */
	private String row(int i, int id) {
		return ((TextView) rows().getChildAt(i).findViewById(id)).getText().toString();
	}

	/** Types the name into the group-name dialog and confirms it. */
	private static void name(String name) {
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(name);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.pass(0);
	}

	/** Opens the members of the first group, in edit mode. */
	private GroupContactsManagerActivity members() throws Exception {
		// Edit mode is switched on only when the screen is not already in it. The wait needs both
		// the mode and a null loadingDialog before any row is clicked.
		if (groups.mode != GroupManagerActivity.MODE_EDIT) {
			groups.findViewById(R.id.group_edit).performClick();
			Screens.await("edit mode", () -> groups.mode == GroupManagerActivity.MODE_EDIT && groups.loadingDialog == null);
		}
		// In edit mode, a click on the first row opens that group's member screen.
		rows().getChildAt(0).performClick();
		return (GroupContactsManagerActivity) Screens.next(groups, 1000);
	}

	/**
	 * The list is populated once, then each given position is clicked in turn.
	 */
	private static void pick(GroupContactsManagerActivity members, int... positions) {
		ListView list = ContactToolsScreensTest.list(members.findViewById(R.id.list_container));
		shadowOf(list).populateItems();
		for (int position : positions) {
			shadowOf(list).performItemClick(position);
		}
	}

	private void createGroup() throws Exception {
		groups.findViewById(R.id.group_create).performClick();
		name("同事");
	}

	@Test
	public void groupIsCreatedRenamedFilledEmptiedAndDeleted() throws Exception {
		createGroup();
		assertEquals("同事", row(0, R.id.group_item_name));
		// A long press on a row opens the rename dialog, which name answers.
		rows().getChildAt(0).performLongClick();
		name("朋友");
		assertEquals("朋友", row(0, R.id.group_item_name));

		GroupContactsManagerActivity members = members();
		// btn_switch_mode shows the contacts that can be added. Picking three of them and applying
		// adds them, and the row count then reads (3).
		members.findViewById(R.id.btn_switch_mode).performClick();
		pick(members, 0, 1, 2);
		members.findViewById(R.id.btn_apply).performClick();
		Screens.await("members added", members::isFinishing);
		assertEquals("(3)", row(0, R.id.group_item_count));

		// Without the mode switch, the member screen lists current members. Picking one and
		// applying asks to remove it, which leaves (2).
		members = members();
		pick(members, 0);
		members.findViewById(R.id.btn_apply).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GroupContactsManagerActivity removing = members;
		Screens.await("member removed", removing::isFinishing);
		assertEquals("(2)", row(0, R.id.group_item_count));

		// Leaving edit mode and entering select mode makes a row click select the group for
		// deletion.
		groups.findViewById(R.id.group_edit_done).performClick();
		groups.findViewById(R.id.group_select).performClick();
		rows().getChildAt(0).performClick();
		groups.findViewById(R.id.group_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion is complete once loading ends and no rows remain; the empty view then shows.
		Screens.await("group deleted", () -> groups.loadingDialog == null && rows().getChildCount() == 0);
		assertEquals(View.VISIBLE, groups.findViewById(R.id.group_empty).getVisibility());
	}

	@Test
	public void addingMembersStopsWhenCancelledPartWay() throws Exception {
		createGroup();
		// The id of the group just created, used to count its members at the end.
		long group = AccountManager.getInstance().loadGroups(
				com.netease.ca.app.AppConfig.getDefaultSyncAccount(),
				com.netease.ca.app.AppConfig.getDefaultSyncAccountType())[0].id;
		GroupContactsManagerActivity members = members();
		members.findViewById(R.id.btn_switch_mode).performClick();
		pick(members, 0, 1, 2, 3);
		CountDownLatch added = new CountDownLatch(1);
		CountDownLatch cancelled = new CountDownLatch(1);
		// holds the run after its first member, while the progress dialog is cancelled
		CaApp.getInstance().getContentResolver().registerContentObserver(ContactsContract.Data.CONTENT_URI, true,
				new ContentObserver(null) {
					// Counts down added on the first data change, then blocks the changing thread
					// until cancelled is released.
					public void onChange(boolean selfChange) {
						added.countDown();
						try {
							cancelled.await();
						} catch (InterruptedException e) {
							throw new IllegalStateException(e);
						}
					}
				});
		members.findViewById(R.id.btn_apply).performClick();
		// Waits for the first member to be written before cancelling.
		added.await();
		// The dialog is cancelled while the run is held. Only then is the run released, so it must
		// see the cancel and stop.
		members.loadingDialog.cancel();
		Screens.pass(0);
		cancelled.countDown();
		Screens.await("run stopped", members::isFinishing);
		// Only the member added before the cancel remains: 1 of the 4 picked.
		assertEquals(1, AccountManager.getInstance().countGroupMembers(group));
	}
}
