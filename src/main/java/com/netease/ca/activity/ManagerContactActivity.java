/*
 * Menu of contact tools. The backup button opens a chooser of backup types from an array resource,
 * and each of the other four buttons launches its screen through ActivityStack with the same
 * launch arguments.
 */
package com.netease.ca.activity;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.netease.ca.R;

/**
 * 通讯录管理: local backup and restore, batch delete, merging and groups of the phone's contacts.
 */
public class ManagerContactActivity extends BaseActivity implements OnClickListener {

	@Override
	public final void setupActivity() {
		super.setupActivity();
		setContentView(R.layout.manager_contact);
		int[] buttons = { R.id.manager_backup, R.id.manager_batch_delete, R.id.manager_custom_merge,
				R.id.manager_same_name, R.id.manager_groups };
		// This activity handles every button's click in onClick.
		for (int i = 0; i < buttons.length; i++) {
			findViewById(buttons[i]).setOnClickListener(this);
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.manager_backup:
				// The item chosen in the dialog is handled by BackupTypeDialogListener, which
				// holds this activity.
				new AlertDialog.Builder(this).setTitle(R.string.manager_backup)
					.setItems(R.array.backup_types, new BackupTypeDialogListener(this)).show();
				break;
			case R.id.manager_batch_delete:
				ActivityStack.getInstance().launchActivityWithOptions(BatchDeleteContactActivity.class, new LaunchArgs((byte) 0));
				break;
			case R.id.manager_custom_merge:
				ActivityStack.getInstance().launchActivityWithOptions(CustomMergeContactActivity.class, new LaunchArgs((byte) 0));
				break;
			case R.id.manager_same_name:
				ActivityStack.getInstance().launchActivityWithOptions(SearchSameNameContactActivity.class, new LaunchArgs((byte) 0));
				break;
			case R.id.manager_groups:
				ActivityStack.getInstance().launchActivityWithOptions(GroupManagerActivity.class, new LaunchArgs((byte) 0));
				break;
		}
	}
}
