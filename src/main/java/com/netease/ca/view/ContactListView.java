/*
 * Lists contacts with an A to Z index strip and a floating letter overlay, and keeps each
 * contact's selection. Every cursor row becomes a map holding an id, a multi-select flag and a
 * selected flag. The id table and the row list hold the same map objects, so a change made through
 * either shows in both. Strip touches and list scrolls both update the overlay, which a delayed
 * HideOverlayTask hides again. close releases the cursor and the overlay window.
 */
package com.netease.ca.view;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.ca.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ContactListView extends LinearLayout implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		ContactSelectListener, LetterIndexListener {

	/**
	 * Section letters in index order; they must match the indexer's alphabet so that a section
	 * number maps to the same letter.
	 */
	private static final String[] letters = new String[] { "#", "A", "B", "C",
			"D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private long[] contactIds;

	private ListView listView;

	private ContactRowAdapter listAdapter;

	private ContactRowViewHolder contactAdapter;

	Cursor cursor;

	AlphabetIndexer indexer;

	/**
	 * Maps each contact id, as a Long, to the same item map held in the row list.
	 */
	private HashMap contactMaps;

	private SelectionListener selectionListener;

	// Cleared when the list is scrolled by the letter index, so that scroll
	// event does not update the overlay
	private boolean suppressScroll = true;

	private HideOverlayTask hideOverlayTask = new HideOverlayTask(this);

	private Handler handler = new Handler();

	private WindowManager windowManager;

	TextView overlayView;

	boolean overlayVisible;

	/**
	 * True while the overlay view is attached to the window; overlayVisible only tracks whether it
	 * is shown.
	 */
	private boolean overlayAdded;

	/**
	 * Last letter put on the overlay; scrolling refreshes the overlay only when the letter
	 * differs.
	 */
	private char lastLetter = 0x00;

	/**
	 * Number of item maps whose selected flag is true; getSelectedIds relies on this staying
	 * exact.
	 */
	private int selectedCount;

	public ContactListView(Context context, Cursor cursor) {
		super(context);

		this.cursor = cursor;
		setupContacts();
	}

	/**
	 * Expects the cursor on its first row: the loop reads from the current row until past the end,
	 * then moves back to the first row.
	 */
	private void setupContacts() {
		indexer = new AlphabetIndexer(cursor, cursor
				.getColumnIndex("first_letter"),
				"#ABCDEFGHIJKLMNOPQRSTUVWXYZ");

		setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		RelativeLayout layout = (RelativeLayout) ((LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_contact_list, null);

		listView = (ListView) layout.findViewById(R.id.lv_container);
		contactIds = new long[cursor.getCount()];
		contactMaps = new HashMap();
		List list = new ArrayList();
		for (int idx = 0; !cursor.isAfterLast(); idx++) {
			HashMap map = new HashMap();
			long contactId = cursor.getLong(cursor
					.getColumnIndex("raw_contact_id"));
			map.put("contactId", contactId);
			contactIds[idx] = contactId;
			map.put("contactMultiSelect", false);
			map.put("selected", false);
			contactMaps.put(contactId, map);
			list.add(map);
			cursor.moveToNext();
		}
		cursor.moveToFirst();

		contactAdapter = new ContactRowViewHolder(this, getContext(), list);
		listAdapter = new ContactRowAdapter(contactAdapter,
				R.layout.view_contact_item);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setAdapter(listAdapter);

		LetterIndexView letterIndexView = (LetterIndexView) layout
				.findViewById(R.id.liv_letter_group);
		letterIndexView.setListener(this);

		addView(layout);
	}

	/**
	 * Creates the window manager and overlay view once, then attaches the view whenever it is
	 * detached. hideOverlay and close detach it, so a later scroll or letter touch re-attaches the
	 * same view.
	 */
	private void addOverlay() {
		if (!overlayAdded) {
			if (windowManager == null) {
				windowManager = (WindowManager) getContext().getSystemService(
						Context.WINDOW_SERVICE);
				overlayView = (TextView) ((LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.view_contact_overlay, null);
				overlayView.setVisibility(View.INVISIBLE);
			}

			overlayAdded = true;
			android.view.WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					-2, -2, 2, 24, -3);
			windowManager.addView(overlayView, params);
		}
	}

	/**
	 * Jumps to the first contact of the touched letter and ignores letters with no contacts. For
	 * example, with no B names the indexer points at a C row, whose section is 3 rather than 2, so
	 * the method returns.
	 */
	public final void onLetterSelected(int selectedIndex) {
		if (indexer != null) {
			int pos = indexer.getPositionForSection(selectedIndex);
			try {
				if (selectedIndex != indexer.getSectionForPosition(pos))
					return;

				addOverlay();

				if (overlayAdded) {
					char letter = letters[selectedIndex].charAt(0);
					lastLetter = letter;
					if (!overlayVisible) {
						overlayVisible = true;
						overlayView.setVisibility(View.VISIBLE);
					}
					overlayView.setText(Character.valueOf(letter).toString());
					// Removing the pending hide first restarts the 1.5 second timer, so the
					// overlay stays up while letters keep changing.
					handler.removeCallbacks(hideOverlayTask);
					handler.postDelayed(hideOverlayTask, 1500L);
				}

				// Set just before setSelection so that onScroll skips the scroll this causes.
				suppressScroll = false;
				listView.setSelection(pos);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reports a change made elsewhere, such as in search results. The id must be a loaded contact,
	 * and the count moves by one on every call, so callers report only real changes; no redraw
	 * happens here.
	 */
	public final void onContactSelected(long contactId, boolean selected) {
		Map contactMap = (Map) contactMaps.get(Long.valueOf(contactId));
		contactMap.put("selected", selected);
		if (selected) {
			selectedCount++;
		} else {
			selectedCount--;
		}
	}

	public final void setSelectionListener(SelectionListener listener) {
		selectionListener = listener;
	}

	public final void setMultiSelect(boolean multiSelect) {
		if (multiSelect) {
			// Existing "selected" flags are kept when multi-select turns on, and the count
			// restarts from them.
			selectedCount = 0;
			for (int i = 0; i < contactAdapter.items.size(); i++) {
				Map contactMap = (Map) contactAdapter.items.get(i);
				contactMap.put("contactMultiSelect", true);
				if ((Boolean) contactMap.get("selected"))
					selectedCount++;
			}
		} else {
			// Leaving multi-select clears every selected flag as well as the count.
			for (int i = 0; i < contactAdapter.items.size(); i++) {
				Map contactMap = (Map) contactAdapter.items.get(i);
				contactMap.put("contactMultiSelect", false);
				contactMap.put("selected", false);
			}
			selectedCount = 0;
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns the field's own array; ContactSearchView passes it to the pinyin query to limit
	 * search to these contacts.
	 */
	public final long[] getContactIds() {
		return contactIds;
	}

	public final int getContactCount() {
		if (contactIds != null) {
			return contactIds.length;
		}
		return 0;
	}

	public final int getSelectedCount() {
		return selectedCount;
	}

	/**
	 * Copies the ids with a set flag in list order; the array length comes from selectedCount, so
	 * the two must agree.
	 */
	public final long[] getSelectedIds() {
		long[] selectedIds = new long[selectedCount];
		for (int i = 0, j = 0; i < contactAdapter.items.size(); i++) {
			Map contactMap = (Map) contactAdapter.items.get(i);
			if ((Boolean) contactMap.get("selected")) {
				selectedIds[j] = ((Long) contactMap.get("contactId"))
						.longValue();
				j++;
			}
		}
		return selectedIds;
	}

	public final void selectAll() {
		for (int i = 0; i < contactAdapter.items.size(); i++) {
			Map contactMap = (Map) contactAdapter.items.get(i);
			boolean selected = (Boolean) contactMap.get("selected");
			if (!selected) {
				contactMap.put("selected", true);
			}
		}
		selectedCount = contactAdapter.items.size();
		listAdapter.notifyDataSetChanged();
	}

	public final void deselectAll() {
		for (int i = 0; i < contactAdapter.items.size(); i++) {
			Map contactMap = (Map) contactAdapter.items.get(i);
			boolean selected = (Boolean) contactMap.get("selected");
			if (selected) {
				contactMap.put("selected", false);
			}
		}
		selectedCount = 0;
		listAdapter.notifyDataSetChanged();
	}

	public final void invertSelection() {
		for (int i = 0; i < contactAdapter.items.size(); i++) {
			Map contactMap = (Map) contactAdapter.items.get(i);
			boolean selected = (Boolean) contactMap.get("selected");
			contactMap.put("selected", !selected);
		}
		// Every flag flips, so the counts swap: with 10 contacts and 3 selected, 7 are selected
		// afterwards.
		selectedCount = contactAdapter.items.size() - selectedCount;
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * A null indexer makes later scroll and letter callbacks do nothing; nulling the cursor lets a
	 * second call skip it.
	 */
	public final void close() {
		indexer = null;
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		if (overlayAdded) {
			windowManager.removeView(overlayView);
			overlayAdded = false;
		}
	}

	public final void hideOverlay() {
		if (overlayAdded) {
			windowManager.removeView(overlayView);
			overlayAdded = false;
		}
	}

	/**
	 * In multi-select mode a click toggles the row and moves the count by one; in either mode the
	 * listener is told afterwards.
	 */
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		Map contactMap = (Map) contactAdapter.items.get(position);
		if ((Boolean) contactMap.get("contactMultiSelect")) {
			boolean selected = (Boolean) contactMap.get("selected");
			if (selected) {
				contactMap.put("selected", false);
				selectedCount--;
			} else {
				contactMap.put("selected", true);
				selectedCount++;
			}
			listAdapter.notifyDataSetChanged();
		}
		if (selectionListener != null) {
			selectionListener.onSelectionChanged();
		}
	}

	/**
	 * Shows the current letter on the overlay for scrolls not caused by the index strip.
	 */
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (indexer != null) {
			if (!suppressScroll) {
				suppressScroll = true;
				return;
			}

			addOverlay();

			// Reads the row after the first visible one except at the top; for example, first
			// visible row 5 reads row 6's section.
			int firstItem = firstVisibleItem == 0 ? 0 : firstVisibleItem + 1;

			if (overlayAdded) {
				int section = indexer.getSectionForPosition(firstItem);
				char letter = letters[section].charAt(0);
				if (letter != lastLetter) {
					lastLetter = letter;
					if (!overlayVisible) {
						overlayVisible = true;
						overlayView.setVisibility(View.VISIBLE);
					}
					overlayView.setText(Character.valueOf(letter).toString());
					handler.removeCallbacks(hideOverlayTask);
					handler.postDelayed(hideOverlayTask, 1500L);
				}
			}
		}
	}

	public final void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
