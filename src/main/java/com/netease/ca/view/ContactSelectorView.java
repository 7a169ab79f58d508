/*
 * Builds a vertical layout holding a contact list above a divider. Each cursor row, from the
 * current position to the end, becomes an item map keyed by contactId, contactMultiSelect and
 * selected. Items whose id appears in the given selected ids start selected. Select-all,
 * deselect-all, invert and row clicks change items through setItemSelected, which reports each
 * change to callback; setMultiSelectMode writes the maps directly. Each of these methods updates
 * selectedCount itself and calls notifyDataSetChanged so the rows rebind. The cursor stays open
 * until closeCursor is called.
 */
package com.netease.ca.view;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.ca.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ContactSelectorView extends LinearLayout implements AdapterView.OnItemClickListener {
    Cursor cursor;
    SelectionListener listener;
    ContactSelectListener callback;
    /**
     * Raw contact ids in cursor order, in an array sized to the cursor's full count.
     */
    private long[] contactIds;
    private ContactItemViewHolder rowList;
    private ContactRowAdapter listAdapter;
    /**
     * Field initializers run after super(context) and before the constructor body, so
     * createListView can already hide this view when the cursor is empty.
     */
    private ImageView dividerView = new ImageView(getContext());
    /**
     * Kept in step by each operation rather than recounted from the maps. For example, after
     * selectAll on 4 items it is 4, and invertSelection then sets it to 4 − 4 = 0.
     */
    private int selectedCount;
    /**
     * Ids to preselect; when null, nothing starts selected.
     */
    private long[] selectedIds;

    public ContactSelectorView(Context context, Cursor cursor, long[] selectedContactIds) {
        super(context);
        this.cursor = cursor;
        this.selectedIds = selectedContactIds;
        // 1 is LinearLayout.VERTICAL; -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        setOrientation(1);
        setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        // createListView also sets rowList and listAdapter, which every other method relies on.
        // The list is added first so the divider sits below it.
        addView(createListView());
        this.dividerView.setImageResource(R.drawable.list_divider);
        this.dividerView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        addView(this.dividerView);
    }

    /**
     * Writes the flag and passes the item's contactId to callback. It changes neither
     * selectedCount nor the list display, so callers handle both.
     */
    private void setItemSelected(boolean selected, int position) {
        boolean z = true;
        Map<String, Object> item = this.rowList.items.get(position);
        item.put("selected", Boolean.valueOf(selected));
        if (this.callback != null) {
            ContactSelectListener contactSelectListener = this.callback;
            Long l = (Long) item.get("contactId");
            if (!selected) {
                z = false;
            }
            contactSelectListener.onContactSelected(l.longValue(), z);
        }
    }

    private ListView createListView() {
        ListView listView = new ListView(getContext());
        listView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        listView.setDivider(getResources().getDrawable(R.drawable.list_divider));
        List<Map<String, Object>> items = new ArrayList<>();
        this.contactIds = new long[this.cursor.getCount()];
        // An empty cursor hides the divider and switches to the empty background.
        if (this.contactIds.length == 0) {
            this.dividerView.setVisibility(View.GONE);
            setBackgroundResource(R.drawable.ll_empty_bg);
        }
        int index = 0;
        while (true) {
            int i = index;
            if (!this.cursor.isAfterLast()) {
                Map<String, Object> aMap = new HashMap<>();
                // Each row needs a raw_contact_id column. The scan of selectedIds stops at the
                // first matching id.
                long currContactId = this.cursor.getLong(this.cursor.getColumnIndex("raw_contact_id"));
                aMap.put("contactId", Long.valueOf(currContactId));
                this.contactIds[i] = currContactId;
                aMap.put("contactMultiSelect", false);
                aMap.put("selected", false);
                if (this.selectedIds != null) {
                    for (int j = 0; j < this.selectedIds.length; j++) {
                        if (this.selectedIds[j] == currContactId) {
                            aMap.put("selected", true);
                            break;
                        }
                    }
                }
                items.add(aMap);
                this.cursor.moveToNext();
                index = i + 1;
            } else {
                // Once the cursor passes its last row, the maps are wrapped in a holder, and the
                // adapter renders that holder's items with the large row layout.
                this.rowList = new ContactItemViewHolder(this, getContext(), items);
                this.listAdapter = new ContactRowAdapter(this.rowList, R.layout.contact_row_large);
                listView.setAdapter(this.listAdapter);
                listView.setOnItemClickListener(this);
                return listView;
            }
        }
    }

    /**
     * Only unselected items go through setItemSelected, so callback fires only for real changes.
     */
    public final void selectAll() {
        for (int i = 0; i < this.rowList.items.size(); i++) {
            if (!((Boolean) this.rowList.items.get(i).get("selected")).booleanValue()) {
                setItemSelected(true, i);
            }
        }
        this.selectedCount = this.rowList.items.size();
        this.listAdapter.notifyDataSetChanged();
    }

    public final void setMultiSelectMode(boolean enable) {
        if (enable) {
            // Entering multi-select leaves existing selected flags in place and counts them.
            this.selectedCount = 0;
            for (int i = 0; i < this.rowList.items.size(); i++) {
                this.rowList.items.get(i).put("contactMultiSelect", true);
                if (((Boolean) this.rowList.items.get(i).get("selected")).booleanValue())
                    this.selectedCount++;
            }
        } else {
            // Leaving multi-select clears every selected flag directly, without calling callback.
            for (int i2 = 0; i2 < this.rowList.items.size(); i2++) {
                Map<String, Object> item = this.rowList.items.get(i2);
                item.put("contactMultiSelect", false);
                item.put("selected", false);
            }
            this.selectedCount = 0;
        }
        this.listAdapter.notifyDataSetChanged();
    }

    public final void deselectAll() {
        for (int i = 0; i < this.rowList.items.size(); i++) {
            if (((Boolean) this.rowList.items.get(i).get("selected")).booleanValue()) {
                setItemSelected(false, i);
            }
        }
        this.selectedCount = 0;
        this.listAdapter.notifyDataSetChanged();
    }

    /**
     * Every item flips and reports to callback. The new count relies on selectedCount being
     * accurate: with 10 items and 3 selected it becomes 7.
     */
    public final void invertSelection() {
        boolean z;
        for (int i = 0; i < this.rowList.items.size(); i++) {
            if (((Boolean) this.rowList.items.get(i).get("selected")).booleanValue()) {
                z = false;
            } else {
                z = true;
            }
            setItemSelected(z, i);
        }
        this.selectedCount = this.rowList.items.size() - this.selectedCount;
        this.listAdapter.notifyDataSetChanged();
    }

    public final void closeCursor() {
        if (this.cursor != null) {
            this.cursor.close();
            // Nulling the field makes a second call do nothing.
            this.cursor = null;
        }
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        Map<String, Object> item = this.rowList.items.get(i);
        if (((Boolean) item.get("contactMultiSelect")).booleanValue()) {
            if (((Boolean) item.get("selected")).booleanValue()) {
                setItemSelected(false, i);
                this.selectedCount--;
            } else {
                setItemSelected(true, i);
                this.selectedCount++;
            }
            this.listAdapter.notifyDataSetChanged();
        }
        if (this.listener != null) {
            this.listener.onSelectionChanged();
        }
    }
}
