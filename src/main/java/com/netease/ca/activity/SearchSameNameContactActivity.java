/*
 * Screen that finds contacts sharing a name. refresh shows a non-cancelable loading dialog,
 * registers searchListener and starts the search for the default account. showResults builds one
 * row per returned group with its name and member count. A row's click goes to
 * SearchResultClickListener, which uses the row's id as an index into groups. Returning from
 * another screen posts a refresh.
 */
package com.netease.ca.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;
import com.netease.ca.app.AppConfig;
import com.netease.ca.contact.model.ContactIdGroup;
import com.netease.ca.view.LoadingDialog;

/**
 * 合并同名联系人: lists the names several contacts share; a row opens the merge screen with them.
 */
public class SearchSameNameContactActivity extends BaseActivity {
	/**
	 * Must be set before showResults runs; rows are built from it in order.
	 */
	ContactIdGroup[] groups;
	LoadingDialog loadingDialog;
	private TaskListener searchListener = new SearchSameNameCallback(this);
	private View.OnClickListener resultClickListener = new SearchResultClickListener(this);

	@Override
	public final void setupActivity() {
		super.setupActivity();
		setContentView(R.layout.search_same_name);
		refresh();
	}

	/**
	 * Searches the default account's contacts for shared names again.
	 */
	final void refresh() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setTitle(R.string.please_wait);
		loadingDialog.setMessage(getString(R.string.search_same_name));
		// The dialog cannot be cancelled, so it stays up until the search reports back.
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		// The listener is registered before the search starts so its result is not missed.
		AccountManager.getInstance().addListener(searchListener);
		AccountManager.getInstance().startFindSameNames(AppConfig.getDefaultSyncAccount(),
				AppConfig.getDefaultSyncAccountType());
	}

	/**
	 * One row per group; a row's id is its index in groups.
	 */
	static void showResults(SearchSameNameContactActivity activity) {
		LinearLayout container = (LinearLayout) activity.findViewById(R.id.same_name_container);
		// Old rows are removed so repeated refreshes do not stack results.
		container.removeAllViews();
		LayoutInflater inflater = activity.getLayoutInflater();
		for (int i = 0; i < activity.groups.length; i++) {
			View row = inflater.inflate(R.layout.same_name_row, container, false);
			((TextView) row.findViewById(R.id.same_name_text)).setText(activity.groups[i].name);
			((TextView) row.findViewById(R.id.same_name_count)).setText("(" + activity.groups[i].ids.length
					+ activity.getString(R.string.unit) + ")");
			// The row id is the index into groups, which the click listener uses to find the
			// group.
			row.setId(i);
			row.setOnClickListener(activity.resultClickListener);
			container.addView(row);
		}
		// With no shared names the empty view shows instead.
		activity.findViewById(R.id.same_name_empty).setVisibility(activity.groups.length == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Back from the merge screen: the names may have changed.
	 */
	@Override
	public final void onReturnFromActivity(@SuppressWarnings("rawtypes") Class activityClass, Bundle data) {
		// The search is posted instead of run at once, so it starts after the return has finished.
		new Handler().post(new SearchSameNameRefresher(this));
	}
}
