/*
 * Shows one contact list and swaps it for search results as a key is typed. An empty cursor is
 * closed at once and replaced by a tip, which leaves contactList null, so every method then does
 * nothing or returns zero or null. While results show, the full list stays the store of selection.
 * It is set as the results view's callback, and selection counts and ids are always read from it.
 */
package com.netease.ca.view;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.util.CommonUtils;

public final class ContactSearchView extends LinearLayout {

	private ContactListView contactList;
	private ContactSelectorView searchView;
	private boolean multiSelectMode;
	private SelectionListener selectionListener;

	public ContactSearchView(Context context, Cursor cursor) {
		super(context);

		setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		if (cursor.getCount() == 0) {
			cursor.close();
			TextView placeholder = (TextView) ((LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.view_tip, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					-1, -2);
			// Left and top margins of 11 dp; right and bottom none.
			params.setMargins(CommonUtils.dpToPx(getContext(), 11.0F),
					CommonUtils.dpToPx(getContext(), 11.0F), 0, 0);
			placeholder.setLayoutParams(params);
			addView(placeholder);
		} else {
			contactList = new ContactListView(context, cursor);
			addView(contactList);
		}
	}

	public final int getContactCount() {
		if (contactList == null) {
			return 0;
		} else {
			return contactList.getContactCount();
		}
	}

	/**
	 * A non-blank key queries matches among the listed contact ids and shows them in a new
	 * ContactSelectorView seeded with the currently selected ids. A null or blank key puts the
	 * full list back and keeps the old results view until the next search or close.
	 */
	public final void search(String key) {
		if (contactList != null) {
			if (key != null && key.trim().length() > 0) {
				Cursor cursor = AccountManager.getInstance().queryPinyinMatches(
						contactList.getContactIds(), key);
				if (searchView != null) {
					// Closes the previous results' cursor before it is replaced.
					searchView.closeCursor();
				}
				searchView = new ContactSelectorView(getContext(), cursor,
						contactList.getSelectedIds());
				// The new view copies the current mode and listener, since setMultiSelect and
				// setSelectionListener reach only views that already exist.
				if (multiSelectMode) {
					searchView.setMultiSelectMode(true);
				}
				if (selectionListener != null) {
					searchView.listener = selectionListener;
				}
				searchView.callback = contactList;
				removeAllViews();
				addView(searchView);
			} else {
				removeAllViews();
				addView(contactList);
			}
		}
	}

	public final void setMultiSelect(boolean enabled) {
		multiSelectMode = enabled;
		if (multiSelectMode) {
			if (contactList != null) {
				contactList.setMultiSelect(true);
			}
			if (searchView != null) {
				searchView.setMultiSelectMode(true);
			}
		} else {
			if (contactList != null) {
				contactList.setMultiSelect(false);
			}
			if (searchView != null) {
				searchView.setMultiSelectMode(false);
			}
		}
	}

	public final int getSelectedCount() {
		if (contactList == null) {
			return 0;
		}
		return contactList.getSelectedCount();
	}

	/**
	 * Returns null when there is no list, unlike getSelectedCount, which returns 0.
	 */
	public final long[] getSelectedIds() {
		if (contactList == null) {
			return null;
		}
		return contactList.getSelectedIds();
	}

	// Acts on the search results while they replace the full list
	public final void selectAll() {
		if (contactList != null) {
			if (indexOfChild(contactList) < 0) {
				searchView.selectAll();
			} else {
				contactList.selectAll();
			}
		}
	}

	public final void deselectAll() {
		if (contactList != null) {
			// When the full list is not a child, search results are showing, so the change goes to
			// them.
			if (indexOfChild(contactList) < 0) {
				searchView.deselectAll();
			} else {
				contactList.deselectAll();
			}
		}
	}

	public final void invertSelection() {
		if (contactList != null) {
			if (indexOfChild(contactList) < 0) {
				searchView.invertSelection();
			} else {
				contactList.invertSelection();
			}
		}
	}

	public final void close() {
		if (contactList != null) {
			contactList.close();
		}
		if (searchView != null) {
			searchView.closeCursor();
		}
	}

	public final void hideOverlay() {
		if (contactList != null) {
			contactList.hideOverlay();
		}
	}

	public final void setSelectionListener(SelectionListener listener) {
		selectionListener = listener;
		if (contactList != null) {
			contactList.setSelectionListener(selectionListener);
		}
		if (searchView != null) {
			searchView.listener = selectionListener;
		}
	}

}
