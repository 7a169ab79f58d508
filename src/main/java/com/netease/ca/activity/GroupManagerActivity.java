/*
 * Screen listing the default sync account's contact groups, with buttons to create, edit and
 * delete groups. setMode switches among normal, edit and select modes: it shows the matching
 * button bar and rebuilds the rows through loadGroups. Every rebuild clears the checked state and
 * resets the delete count. Long press on any row opens the rename dialog in every mode. Entering
 * edit mode first reloads pinyin under a non-cancelable dialog, and editListener receives the
 * result. Deletion goes through a confirmation dialog handled by ConfirmGroupDeleteListener.
 */
package com.netease.ca.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;
import com.netease.ca.app.AppConfig;
import com.netease.ca.contact.model.ContactIdName;
import com.netease.ca.view.LoadingDialog;

import java.util.Vector;

/**
 * 分组管理: the default account's groups with their member counts. Normal mode creates a group and
 * renames one (long press); edit mode (1001) opens a group's members; select mode (1002) deletes the
 * checked groups.
 */
public class GroupManagerActivity extends BaseActivity implements OnClickListener {
	static final int MODE_NORMAL = 1000;
	static final int MODE_EDIT = 1001;
	static final int MODE_SELECT = 1002;

	/**
	 * Starts in normal mode.
	 */
	int mode = MODE_NORMAL;
	/**
	 * Each element's position equals the item id set on its row, so a click can map back to its
	 * group.
	 */
	Vector<GroupItemView> items = new Vector<GroupItemView>();
	/**
	 * Reset to zero by each loadGroups, since every rebuilt row starts unchecked.
	 */
	int checkedCount;
	LoadingDialog loadingDialog;
	View normalBar;
	View editBar;
	View selectBar;
	/**
	 * syncListener and deleteListener are separate instances of the same callback class, one per
	 * kind of run.
	 */
	TaskListener syncListener = new GroupManagerCallback(this);
	TaskListener deleteListener = new GroupManagerCallback(this);
	private TaskListener editListener = new GroupEditCallback(this);
	/**
	 * One click listener is shared by all rows; it tells them apart by item id.
	 */
	private OnClickListener itemClickListener = new GroupItemClickListener(this);
	private LinearLayout container;
	private Button deleteButton;

	@Override
	public final void setupActivity() {
		super.setupActivity();
		setContentView(R.layout.group_manager);
		container = (LinearLayout) findViewById(R.id.group_container);
		normalBar = findViewById(R.id.group_normal_bar);
		editBar = findViewById(R.id.group_edit_bar);
		selectBar = findViewById(R.id.group_select_bar);
		deleteButton = (Button) findViewById(R.id.group_delete);
		// Each of these buttons is handled by onClick below.
		int[] buttons = { R.id.group_create, R.id.group_edit, R.id.group_select, R.id.group_edit_done,
				R.id.group_delete, R.id.group_select_cancel };
		for (int i = 0; i < buttons.length; i++) {
			findViewById(buttons[i]).setOnClickListener(this);
		}
		// The groups are read once the phone's contacts have been reloaded.
		new Handler().post(new GroupSyncTask(this));
	}

	/**
	 * One row per group of the default account; a row's id is its index in items.
	 */
	final void loadGroups() {
		container.removeAllViews();
		items.clear();
		ContactIdName[] groups = AccountManager.getInstance().loadGroups(
				AppConfig.getDefaultSyncAccount(), AppConfig.getDefaultSyncAccountType());
		for (int i = 0; i < groups.length; i++) {
			final GroupItemView item = new GroupItemView(this, groups[i], getLayoutInflater(), this);
			// The index i is the row's id, matching its position in items.
			item.setItemId(i);
			item.setItemClickListener(itemClickListener);
			item.setChecked(false);
			// Check icons appear only in select mode.
			item.setIconVisible(mode == MODE_SELECT);
			// Long press renames the row's group whatever the current mode is.
			item.rootView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					showNameDialog(item.entry);
					return true;
				}
			});
			items.add(item);
			container.addView(item.rootView);
		}
		checkedCount = 0;
		// The delete button starts at "(0)" and disabled after a rebuild.
		updateCount(0);
		// The empty-state view appears only when the account has no groups.
		findViewById(R.id.group_empty).setVisibility(groups.length == 0 ? View.VISIBLE : View.GONE);
	}

	final void updateCount(int count) {
		deleteButton.setText(getString(R.string.delete) + "(" + count + ")");
		// Deleting is possible only with at least one group checked; e.g. 2 checked shows the
		// label with "(2)" and enables the button.
		deleteButton.setEnabled(count > 0);
	}

	private void setMode(int newMode) {
		mode = newMode;
		normalBar.setVisibility(mode == MODE_NORMAL ? View.VISIBLE : View.GONE);
		editBar.setVisibility(mode == MODE_EDIT ? View.VISIBLE : View.GONE);
		selectBar.setVisibility(mode == MODE_SELECT ? View.VISIBLE : View.GONE);
		// Rebuilding on every mode change clears checks. Cancelling select mode with 3 groups
		// checked leaves all rows unchecked and the count at 0.
		loadGroups();
	}

	/**
	 * Asks for a group's name: a new group when group is null, else the group's new name.
	 */
	private void showNameDialog(final ContactIdName group) {
		final EditText nameEdit = new EditText(this);
		nameEdit.setSingleLine(true);
		if (group != null) {
			nameEdit.setText(group.name);
		}
		new AlertDialog.Builder(this).setTitle(group == null ? R.string.group_create : R.string.group_rename)
			.setView(nameEdit)
			.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String name = nameEdit.getText().toString().trim();
					// A blank or all-space name closes the dialog with nothing created or renamed.
					if (name.length() == 0) {
						return;
					}
					if (group == null) {
						AccountManager.getInstance().createGroup(name, AppConfig.getDefaultSyncAccount(),
								AppConfig.getDefaultSyncAccountType());
					} else {
						AccountManager.getInstance().renameGroup(group.id, name);
					}
					// The rows are rebuilt so the new or renamed group shows at once.
					loadGroups();
				}
			})
			.setNegativeButton(R.string.btn_cancel, new CancelDialogListener(this))
			.show();
		// The keyboard is brought up 200 ms later, after the dialog has been shown.
		new Handler().postDelayed(new ShowGroupKeyboardTask(this), 200L);
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.group_create:
				showNameDialog(null);
				break;
			case R.id.group_edit:
				loadingDialog = new LoadingDialog(this);
				loadingDialog.setTitle(R.string.please_wait);
				loadingDialog.setMessage(getString(R.string.sync_contact_groups));
				// The pinyin reload cannot be cancelled from the dialog; editListener ends it when
				// the run reports back.
				loadingDialog.setCancelable(false);
				loadingDialog.show();
				// The listener is registered before the reload starts so its result is not missed.
				AccountManager.getInstance().addListener(editListener);
				AccountManager.getInstance().startReloadPinyin();
				break;
			case R.id.group_select:
				setMode(MODE_SELECT);
				break;
			case R.id.group_delete:
				new AlertDialog.Builder(this).setTitle(R.string.dialog_tip).setMessage(R.string.delete_groups_confirm)
					.setPositiveButton(R.string.btn_ok, new ConfirmGroupDeleteListener(this))
					.setNegativeButton(R.string.btn_cancel, new CancelDialogListener(this))
					.show();
				break;
			case R.id.group_edit_done:
			case R.id.group_select_cancel:
				// Both the done and cancel buttons return to normal mode, which also rebuilds the
				// rows.
				setMode(MODE_NORMAL);
				break;
		}
	}

	/**
	 * Back from a group's members: its count may have changed.
	 */
	@Override
	public final void onReturnFromActivity(@SuppressWarnings("rawtypes") Class activityClass, Bundle data) {
		loadGroups();
	}

	@Override
	public void onBackPressed() {
		// Back first leaves edit or select mode; only in normal mode does it leave the screen.
		if (mode != MODE_NORMAL) {
			setMode(MODE_NORMAL);
		} else {
			super.onBackPressed();
		}
	}
}
