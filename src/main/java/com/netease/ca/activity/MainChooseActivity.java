package com.netease.ca.activity;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;
import com.netease.ca.app.AppConfig;
import com.netease.ca.contact.model.KeyValuePair;
import com.netease.ca.view.LoadingDialog;

/**
 * 首页: opens the sync, contact tools, settings, feedback and recommended-app screens, and lets the user choose the
 * phone account whose contacts are synced.
 */
public class MainChooseActivity extends BaseActivity implements OnClickListener {
	/**
	 * Filled by chooseAccount. key is the account name and value is its type.
	 */
	KeyValuePair[] accounts;
	/**
	 * selectedIndex is the current pick in the dialog. currentIndex is the saved default's index,
	 * or -1 when that account is not on the phone.
	 */
	int selectedIndex;
	int currentIndex;
	LoadingDialog loadingDialog;
	TaskListener callback = new MainChooseCallback(this);

	@Override
	public final void setupActivity() {
		super.setupActivity();
		setContentView(R.layout.main_choose);
		int[] buttons = { R.id.choose_sync, R.id.choose_manager, R.id.choose_set, R.id.choose_feedback,
				R.id.choose_apps, R.id.choose_account };
		for (int i = 0; i < buttons.length; i++) {
			findViewById(buttons[i]).setOnClickListener(this);
		}
	}

	/**
	 * Shows the default account, which another screen may have changed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showDefaultAccount();
	}

	/**
	 * Shows the default account on its line; the account chooser calls it when it saves a new one.
	 */
	void showDefaultAccount() {
		TextView account = (TextView) findViewById(R.id.choose_account);
		account.setText(getString(R.string.choose_account_text) + AppConfig.getDefaultSyncAccount());
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.choose_sync:
				ActivityStack.getInstance().launchActivityWithOptions(MainActivity.class, new LaunchArgs((byte) 0));
				break;
			case R.id.choose_manager:
				ActivityStack.getInstance().launchActivityWithOptions(ManagerContactActivity.class, new LaunchArgs((byte) 0));
				break;
			case R.id.choose_set:
				ActivityStack.getInstance().launchActivityWithOptions(SetActivity.class, new LaunchArgs((byte) 0));
				break;
			case R.id.choose_feedback:
				ActivityStack.getInstance().launchActivityWithOptions(FeedBackActivity.class, new LaunchArgs((byte) 0));
				break;
			case R.id.choose_apps:
				ActivityStack.getInstance().launchActivityWithOptions(OtherAppActivity.class, new LaunchArgs((byte) 0));
				break;
			case R.id.choose_account:
				chooseAccount();
				break;
		}
	}

	/**
	 * The phone's accounts with the default one checked; confirming another one resyncs.
	 */
	private void chooseAccount() {
		accounts = AccountManager.getInstance().getAccounts();
		String[] names = new String[accounts.length];
		// If no account matches, -1 stays, and the dialog opens with nothing checked.
		currentIndex = -1;
		for (int i = 0; i < accounts.length; i++) {
			names[i] = accounts[i].key;
			// Name and type must both match; the same name under another type is a different
			// account.
			if (accounts[i].key.equals(AppConfig.getDefaultSyncAccount())
					&& accounts[i].value.equals(AppConfig.getDefaultSyncAccountType())) {
				currentIndex = i;
			}
		}
		// The pick starts at the saved account until the user chooses another.
		selectedIndex = currentIndex;
		new AlertDialog.Builder(this).setTitle(R.string.choose_account_title)
			.setSingleChoiceItems(names, currentIndex, new MainChooseSelectListener(this))
			.setPositiveButton(R.string.btn_ok, new MainChooseConfirmListener(this))
			.setNegativeButton(R.string.btn_cancel, new CancelClickListener(this))
			.show();
	}

	@Override
	public void onBackPressed() {
		// Leaving home asks whether to quit the app.
		new AlertDialog.Builder(this).setTitle(R.string.dialog_tip).setMessage(R.string.exit_confirm)
			.setPositiveButton(R.string.btn_ok, new ExitClickListener(this))
			.setNegativeButton(R.string.btn_cancel, new DismissClickListener(this))
			.show();
	}
}
