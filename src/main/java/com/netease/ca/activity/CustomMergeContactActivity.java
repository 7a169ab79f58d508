/*
 * Lets the user pick several contacts from a searchable multi-select ContactSearchView and passes
 * their ids to MergeContactActivity. setupActivity either posts the load to CustomMergeLoadTask
 * when AccountManager reports a change or counts the contacts and loads them at once. The merge
 * button starts disabled, and selectionCallback is attached to every view loadContacts builds.
 * When a launched screen returns, onReturnFromActivity disables the button and rebuilds the list.
 */
package com.netease.ca.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;
import com.netease.ca.view.ContactSearchView;
import com.netease.ca.view.CustomEditText;
import com.netease.ca.view.LoadingDialog;
import com.netease.ca.view.SelectionListener;

/**
 * 自定义合并联系人
 */
public class CustomMergeContactActivity extends BaseActivity implements OnClickListener {

  ContactSearchView contactAdapter;
  Button mergeButton;
  RelativeLayout contentLayout;
  /**
   * Filled only when no reload is pending; above zero the body_bg background is applied.
   */
  int totalCount;
  LoadingDialog selectionCallbackHolder;
  CustomEditText searchEdit;
  private LinearLayout listContainer;
  private ImageButton searchButton;
  private TextView hintView;
  /**
   * Attached to each new ContactSearchView so its selection changes reach this screen.
   */
  private SelectionListener selectionCallback = new CustomMergeCountListener(this);
  TaskListener contactsListener = new CustomMergeLoadCallback(this);
  private TextWatcher searchWatcher = new CustomMergeSearchWatcher(this);

  @Override
  protected void onDestroy() {
    if (contactAdapter != null) {
      contactAdapter.close();
    }
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    if (contactAdapter != null) {
      contactAdapter.hideOverlay();
    }
    super.onPause();
  }

  /**
   * Hides the keyboard, shows the hint and hides the field; clearing the text fires searchWatcher.
   */
  final void hideSearch() {
    InputMethodManager imm = (InputMethodManager) this
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    hintView.setVisibility(View.VISIBLE);
    searchEdit.setVisibility(View.GONE);
    searchEdit.setText("");
    searchButton.setBackgroundDrawable(null);
  }

  /**
   * Every call yields a new view over a fresh cursor, so the selection is empty after each reload.
   */
  final void loadContacts() {
    Cursor c = AccountManager.getInstance().queryAllPinyin();
    if (contactAdapter == null) {
      contactAdapter = new ContactSearchView(this, c);
      listContainer.addView(contactAdapter);
      contactAdapter.setMultiSelect(true);
      contactAdapter.setSelectionListener(selectionCallback);
    } else {
      // As on the batch delete screen, the previous view is closed before a new one replaces it
      // so its cursor is released.
      contactAdapter.close();
      contactAdapter = new ContactSearchView(this, c);
      listContainer.removeAllViews();
      listContainer.addView(contactAdapter);
      contactAdapter.setMultiSelect(true);
      contactAdapter.setSelectionListener(selectionCallback);
    }
  }

  @Override
  public final void setupActivity() {
    super.setupActivity();
    setContentView(R.layout.custom_merge_contact);
    listContainer = (LinearLayout) findViewById(R.id.list_container);
    contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
    mergeButton = (Button) findViewById(R.id.btn_merge);
    mergeButton.setOnClickListener(this);
    mergeButton.setEnabled(false);
    searchButton = (ImageButton) findViewById(R.id.btn_search);
    searchButton.setBackgroundDrawable(null);
    searchButton.setOnClickListener(this);
    hintView = (TextView) findViewById(R.id.merge_hint_view);
    searchEdit = (CustomEditText) findViewById(R.id.text_search);
    searchEdit.backPressListener = new CustomMergeRefreshCallback(this);
    searchEdit.addTextChangedListener(searchWatcher);

    // The change flag is cleared and CustomMergeLoadTask loads 200 ms later; otherwise a
    // short-lived cursor gives totalCount before loadContacts opens its own.
    if (AccountManager.getInstance().isChanged()) {
      AccountManager.getInstance().clearChanged();
      Handler mHandler = new Handler();
      mHandler.postDelayed(new CustomMergeLoadTask(this), 200L);
    } else {
      Cursor countCursor = AccountManager.getInstance().queryAllPinyin();
      totalCount = countCursor.getCount();
      countCursor.close();
      if (totalCount > 0) {
        contentLayout.setBackgroundColor(this.getResources().getColor(
            R.color.body_bg));
      }
      loadContacts();
    }
  }

  @Override
  public final void onReturnFromActivity(
      @SuppressWarnings("rawtypes") Class activityClass, Bundle data) {
    // Disabled before the reload because the rebuilt view starts with nothing selected.
    mergeButton.setEnabled(false);
    loadContacts();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.btn_search: {
      if (hintView.getVisibility() == View.GONE) {
        hideSearch();
      } else {
        hintView.setVisibility(View.GONE);
        searchEdit.setVisibility(View.VISIBLE);
        searchButton.setBackgroundResource(R.drawable.btn_cross);
        searchEdit.requestFocus();
        Handler mHandler = new Handler();
        mHandler.postDelayed(new CustomMergeShowKeyboardTask(this), 500L);
      }
      break;
    }
    case R.id.btn_merge: {
      // An open search is closed first so the keyboard does not stay up.
      if (hintView.getVisibility() == View.GONE) {
        hideSearch();
      }
      // The selected ids travel under "ids"; LaunchArgs pairs them with FLAG_ACTIVITY_NEW_TASK for
      // ActivityStack to start MergeContactActivity.
      long ids[] = contactAdapter.getSelectedIds();
      Bundle data = new Bundle();
      data.putLongArray("ids", ids);
      LaunchArgs args = new LaunchArgs(false,
          Intent.FLAG_ACTIVITY_NEW_TASK, data);
      ActivityStack.getInstance().launchActivityWithOptions(
          MergeContactActivity.class, args);
      break;
    }
    default:
      break;
    }
  }
}
