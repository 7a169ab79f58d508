/*
 * Screen for changing one contact group's membership. It shows either the group's members, so
 * chosen ones can be removed, or the contacts outside it, so chosen ones can be added.
 * setupActivity reads the group id from the intent and builds the list through showList. showList
 * rebuilds a multi-select ContactSearchView from a pinyin cursor on each mode switch and closes
 * the previous view first. Adding starts a background run at once under a progress dialog.
 * Removing first asks for confirmation through GroupContactsStartListener. Progress goes to
 * taskListener, which is registered with AccountManager before the run starts.
 */
package com.netease.ca.activity;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;
import com.netease.ca.view.ContactSearchView;
import com.netease.ca.view.CustomEditText;
import com.netease.ca.view.LoadingDialog;

/**
 * A group's members (mode 1003, where chosen members are removed) and the contacts outside it
 * (mode 1002, where chosen contacts are added). Extras: contactGroupId, contactGroupName.
 */
public class GroupContactsManagerActivity extends BaseActivity implements OnClickListener {
	static final int MODE_ADD = 1002;
	static final int MODE_REMOVE = 1003;

	/**
	 * Starts in remove mode, so the screen opens on the group's current members.
	 */
	int mode = MODE_REMOVE;
	long groupId;
	/**
	 * Only the add branch of onClick sets this, from the value startAddGroupMembers returns.
	 */
	short taskId;
	int progressCount;
	int totalCount;
	LoadingDialog loadingDialog;
	/** The list chosen from: the members in mode 1003, the other contacts in mode 1002. */
	ContactSearchView contactSearch;
	/** The members' list, searched in mode 1003. */
	ContactSearchView groupSearch;
	CustomEditText searchEdit;
	/**
	 * Shared by the add run started here; a new callback is built for every activity instance.
	 */
	TaskListener taskListener = new GroupContactsProgressCallback(this);
	private LinearLayout listContainer;
	private TextView hintView;
	private ImageButton searchButton;
	private Button switchButton;
	private Button applyButton;

	@Override
	public final void setupActivity() {
		super.setupActivity();
		setContentView(R.layout.group_contacts_manager);
		// The launcher must pass extras, since getExtras() is dereferenced directly; a missing
		// contactGroupId reads as 0.
		groupId = getIntent().getExtras().getLong("contactGroupId");
		hintView = (TextView) findViewById(R.id.hint_view);
		hintView.setText(getIntent().getExtras().getString("contactGroupName"));
		listContainer = (LinearLayout) findViewById(R.id.list_container);
		searchEdit = (CustomEditText) findViewById(R.id.text_search);
		// Back pressed inside the search field closes the search instead of the screen.
		searchEdit.backPressListener = new GroupContactsCallback(this);
		// Typing in the field filters the current list through the watcher.
		searchEdit.addTextChangedListener(new GroupContactsSearchWatcher(this));
		searchButton = (ImageButton) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(this);
		switchButton = (Button) findViewById(R.id.btn_switch_mode);
		switchButton.setOnClickListener(this);
		applyButton = (Button) findViewById(R.id.btn_apply);
		applyButton.setOnClickListener(this);
		showList();
	}

	/**
	 * The list of the current mode, nothing chosen.
	 */
	private void showList() {
		// Membership is read again on every call, so after an add or a mode switch the lists
		// reflect the group's current state.
		long[] members = AccountManager.getInstance().loadRawContactIdsInGroup(groupId);
		Cursor cursor;
		if (mode == MODE_ADD) {
			// Add mode lists every pinyin row except the current members.
			cursor = AccountManager.getInstance().queryPinyinExcluding(members);
		} else {
			// no ids would select every contact
			cursor = AccountManager.getInstance().queryPinyinMatches(members.length == 0 ? new long[] { -1 } : members, null);
		}
		// The previous list is closed before it is replaced, so repeated mode switches do not
		// leave earlier lists open.
		if (contactSearch != null) {
			contactSearch.close();
		}
		contactSearch = new ContactSearchView(this, cursor);
		contactSearch.setMultiSelect(true);
		// groupSearch aliases the same view in remove mode and is null in add mode.
		groupSearch = mode == MODE_REMOVE ? contactSearch : null;
		listContainer.removeAllViews();
		listContainer.addView(contactSearch);
		// Each button names the other mode or the action of this one, e.g. in add mode the switch
		// button offers to show the members.
		switchButton.setText(mode == MODE_ADD ? R.string.group_show_members : R.string.group_add_members);
		applyButton.setText(mode == MODE_ADD ? R.string.group_add_chosen : R.string.group_remove_chosen);
	}

	final void hideSearch() {
		// The keyboard toggle is posted so it runs after the current event finishes, not in the
		// middle of the layout changes below.
		new Handler().post(new GroupContactsToggleKeyboardRunnable(this));
		hintView.setVisibility(View.VISIBLE);
		searchEdit.setVisibility(View.GONE);
		// Clearing the text also fires the search watcher, so the list returns to its unfiltered
		// state.
		searchEdit.setText("");
		searchButton.setBackgroundDrawable(null);
	}

	/**
	 * The progress dialog of a run; cancelling it stops the run.
	 */
	final LoadingDialog createLoadingDialog() {
		progressCount = 0;
		// The total is fixed from the selection at the moment the dialog is built.
		totalCount = contactSearch.getSelectedCount();
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setTitle(R.string.please_wait);
		// The placeholder "x%" becomes "0/total"; with 5 contacts chosen the message starts at
		// "0/5".
		loadingDialog.setMessage(getString(mode == MODE_ADD ? R.string.actv_contact_grp_pro_dial_add
				: R.string.actv_contact_grp_pro_dial_remove).replace("x%", "0/" + totalCount));
		loadingDialog.setCancelable(true);
		// Cancelling the dialog is handed to GroupContactsDismissListener, which holds this
		// activity.
		loadingDialog.setOnCancelListener(new GroupContactsDismissListener(this));
		return loadingDialog;
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_search:
				// A hidden hint means the search field is open, so the button acts as a close
				// button.
				if (hintView.getVisibility() == View.GONE) {
					hideSearch();
				} else {
					hintView.setVisibility(View.GONE);
					searchEdit.setVisibility(View.VISIBLE);
					searchButton.setBackgroundResource(R.drawable.btn_cross);
					searchEdit.requestFocus();
					// The keyboard is shown 500 ms later, after the field has become visible and
					// taken focus.
					new Handler().postDelayed(new GroupContactsShowKeyboardRunnable(this), 500L);
				}
				break;
			case R.id.btn_switch_mode:
				// Any open search is closed first so its text does not carry over to the new list.
				if (hintView.getVisibility() == View.GONE) {
					hideSearch();
				}
				// Flipping the mode and rebuilding the list drops every current selection.
				mode = mode == MODE_ADD ? MODE_REMOVE : MODE_ADD;
				showList();
				break;
			case R.id.btn_apply:
				// Nothing chosen: only a hint is shown and no run or dialog starts.
				if (contactSearch.getSelectedCount() == 0) {
					Toast.makeText(this, R.string.select_hint, Toast.LENGTH_SHORT).show();
				} else if (mode == MODE_ADD) {
					createLoadingDialog().show();
					// The listener is registered before the run starts so its first progress
					// report is not missed.
					AccountManager.getInstance().addListener(taskListener);
					taskId = AccountManager.getInstance().startAddGroupMembers(contactSearch.getSelectedIds(), groupId);
				} else {
					// Removal is confirmed first; the positive button's listener starts the
					// removal run.
					new AlertDialog.Builder(this).setTitle(R.string.dialog_tip).setMessage(R.string.group_remove_confirm)
						.setPositiveButton(R.string.btn_ok, new GroupContactsStartListener(this))
						.setNegativeButton(R.string.btn_cancel, new GroupContactsDialogCancelListener(this))
						.show();
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// The list is closed on destroy for the same reason as on replacement in showList.
		if (contactSearch != null) {
			contactSearch.close();
		}
		super.onDestroy();
	}
}
