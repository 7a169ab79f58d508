/*
 * Lets the user tick contacts in a searchable multi-select ContactSearchView and delete them after
 * confirming. setupActivity either posts the load to ShowProgressRunnable when AccountManager
 * reports a change or loads at once with loadContacts. Selection changes from the view and from
 * the select-all and reverse buttons all end in updateButtons, which derives both labels from the
 * view's selected count. Delete stores that count in selectedCount and opens a confirmation whose
 * positive button goes to ConfirmDeleteListener.
 */
package com.netease.ca.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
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
import android.widget.Toast;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;
import com.netease.ca.log.Logger;
import com.netease.ca.view.ContactSearchView;
import com.netease.ca.view.CustomEditText;
import com.netease.ca.view.LoadingDialog;
import com.netease.ca.view.SelectionListener;

/**
 * 批量删除联系人
 */
public class BatchDeleteContactActivity extends BaseActivity implements
    OnClickListener, SelectionListener {

  ContactSearchView contactAdapter;
  LoadingDialog deleteDialog;
  LoadingDialog loadingDialog;
  RelativeLayout contentLayout;
  TextView hintView;
  CustomEditText searchEdit;
  private Button selectAllButton;
  /**
   * Holds the select bar, hidden in setupActivity until the first selection change reveals it.
   */
  View emptyView;
  int totalCount;
  /**
   * Set from the view's selected count each time delete is pressed.
   */
  int selectedCount;
  /**
   * Read only when no reload is pending; above zero it switches the background to body_bg.
   */
  int initialCount;
  short searchMode;
  private Button deleteButton;
  private LinearLayout listContainer;
  private ImageButton searchButton;
  private TextWatcher searchWatcher = new BatchDeleteSearchWatcher(this);
  TaskListener contactsListener = new BatchDeleteLoadCallback(this);
  TaskListener reloadListener = new BatchDeleteCallback(this);

  @Override
  protected void onDestroy() {
    if (contactAdapter != null) {
      contactAdapter.close();
    }
    super.onDestroy();
  }

  /**
   * Closes the search: keyboard hidden, hint shown, field hidden and its text cleared, which also
   * fires searchWatcher. The search button decides between opening and closing by the hint's
   * visibility.
   */
  final void hideSearch() {
    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    hintView.setVisibility(View.VISIBLE);
    searchEdit.setVisibility(View.GONE);
    searchEdit.setText("");
    searchButton.setBackgroundDrawable(null);
  }

  /**
   * Each call builds a fresh view over a new queryAllPinyin cursor; an existing view is closed and
   * removed first, so the container holds one list. An empty result switches the background to
   * bg_none.
   */
  final void loadContacts() {
    Cursor c = AccountManager.getInstance().queryAllPinyin();
    if (c.getCount() == 0) {
      contentLayout.setBackgroundResource(R.drawable.bg_none);
    }
    Logger.info(this.getClass().getName(), "count:" + c.getCount());
    if (contactAdapter == null) {
      contactAdapter = new ContactSearchView(this, c);
      contactAdapter.setMultiSelect(true);
      contactAdapter.setSelectionListener(this);
      listContainer.addView(contactAdapter);
    } else {
      contactAdapter.close();
      contactAdapter = new ContactSearchView(this, c);
      contactAdapter.setMultiSelect(true);
      contactAdapter.setSelectionListener(this);
      listContainer.removeAllViews();
      listContainer.addView(contactAdapter);
    }
  }

  @Override
  public final void onSelectionChanged() {
    if (emptyView.getVisibility() != View.VISIBLE) {
      emptyView.setVisibility(View.VISIBLE);
      selectAllButton.setText(R.string.select_all);
    }
    updateButtons(contactAdapter.getSelectedCount());
  }

  /**
   * A count of 0 resets both labels, a count equal to the view's contact count turns select-all
   * into reverse_select, and any other count is appended to the delete label: 3 of 10 gives "(3)".
   */
  private void updateButtons(int count) {
    if (count == 0) {
      selectAllButton.setText(R.string.select_all);
      deleteButton.setText(R.string.delete_backup);
    } else {
      if (count == contactAdapter.getContactCount()) {
        selectAllButton.setText(R.string.reverse_select);
      }
      deleteButton.setText(getString(R.string.delete_backup) + "(" + count
          + ")");
    }
  }

  @Override
  public final void setupActivity() {
    super.setupActivity();
    setContentView(R.layout.batch_delete_contact);
    emptyView = findViewById(R.id.select_bar);
    emptyView.setVisibility(View.GONE);
    selectAllButton = (Button) findViewById(R.id.btn_select_all);
    selectAllButton.setOnClickListener(this);
    contentLayout = (RelativeLayout) findViewById(R.id.body_layout);
    Button reverseSelectButton = (Button) findViewById(R.id.btn_reverse_select);
    reverseSelectButton.setOnClickListener(this);
    deleteButton = (Button) findViewById(R.id.btn_delete_contact);
    deleteButton.setOnClickListener(this);
    searchButton = (ImageButton) findViewById(R.id.btn_search);
    searchButton.setBackgroundDrawable(null);
    searchButton.setOnClickListener(this);
    hintView = (TextView) findViewById(R.id.hint_view);
    searchEdit = (CustomEditText) findViewById(R.id.text_search);
    searchEdit.backPressListener = new BatchDeleteBackListener(this);
    searchEdit.addTextChangedListener(searchWatcher);
    listContainer = (LinearLayout) findViewById(R.id.list_container);

    // The change flag is cleared and loading is handed to ShowProgressRunnable 200 ms later
    // instead of running here.
    if (AccountManager.getInstance().isChanged()) {
      AccountManager.getInstance().clearChanged();
      Handler handler = new Handler();
      handler.postDelayed(new ShowProgressRunnable(this), 200L);
    } else {
      // A short-lived cursor supplies the count and is closed at once; loadContacts opens its own.
      Cursor countCursor = AccountManager.getInstance().queryAllPinyin();
      initialCount = countCursor.getCount();
      countCursor.close();
      if (initialCount > 0) {
        contentLayout.setBackgroundColor(this.getResources().getColor(
            R.color.body_bg));
      }
      loadContacts();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.btn_select_all: {
      // The label serves as the state: select_all selects every contact, reverse_select clears
      // them, and updateButtons then sets the counts.
      if (selectAllButton.getText().equals(getString(R.string.select_all))) {
        contactAdapter.selectAll();
        selectAllButton.setText(R.string.reverse_select);
      } else if (selectAllButton.getText().equals(
          getString(R.string.reverse_select))) {
        contactAdapter.deselectAll();
        selectAllButton.setText(R.string.select_all);
      }
      updateButtons(contactAdapter.getSelectedCount());
      break;
    }
    case R.id.btn_reverse_select: {
      contactAdapter.invertSelection();
      updateButtons(contactAdapter.getSelectedCount());
      break;
    }
    case R.id.btn_search: {
      // A hidden hint means the field is open, so the button closes it; otherwise it opens the
      // field and ShowSoftInputRunnable shows the keyboard 500 ms later.
      if (hintView.getVisibility() == View.GONE) {
        hideSearch();
      } else {
        hintView.setVisibility(View.GONE);
        searchEdit.setVisibility(View.VISIBLE);
        searchButton.setBackgroundResource(R.drawable.btn_cross);
        searchEdit.requestFocus();
        new Handler().postDelayed(new ShowSoftInputRunnable(this), 500L);
      }
      break;
    }
    case R.id.btn_delete_contact: {
      selectedCount = contactAdapter.getSelectedCount();
      // With nothing selected only a toast appears and no dialog opens.
      if (selectedCount == 0) {
        Toast.makeText(this, R.string.select_hint, Toast.LENGTH_SHORT).show();
        break;
      }
      final int count = selectedCount;
      AlertDialog.Builder bd = new AlertDialog.Builder(this);
      bd.setTitle(R.string.delete_backup);
      // The x% placeholder in the confirm text is replaced by the count, so 3 selected contacts
      // put "3" in its place.
      bd.setMessage(getString(R.string.remove_contact_confirm).replace("x%",
          (new StringBuilder()).append(count).toString()));
      bd.setCancelable(true);
      bd.setPositiveButton(getString(R.string.positive),
          new ConfirmDeleteListener(this));
      bd.setNegativeButton(getString(R.string.negative),
          new BatchDeleteCancelListener(this));
      AlertDialog dialog = bd.create();
      dialog.show();
      break;
    }
    }
  }
}
