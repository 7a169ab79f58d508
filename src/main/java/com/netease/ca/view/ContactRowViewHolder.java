/*
 * Binds one contact row. It shows a section header only on the first row of each section, reads
 * the contact's name from the parent view's cursor, and shows a check mark that reflects the
 * item's selected flag while multi-select is on. The instance built with the parent and item list
 * acts as a prototype. createHolder makes a fresh holder for each inflated row; that holder shares
 * the same parent, context and items and caches the row's child views.
 */
package com.netease.ca.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.ca.R;

import java.util.List;
import java.util.Map;

final class ContactRowViewHolder extends BaseViewHolder {
    private ImageView checkBox;
    private View headerView;
    private TextView nameText;
    private ImageView photoView;
    private TextView sectionText;
    private ContactListView parent;

    public ContactRowViewHolder(ContactListView parent, Context context, List<Map<String, Object>> items) {
        super(context, items);
        this.parent = parent;
    }

    @Override // com.netease.ca.view.BaseViewHolder
    public final BaseViewHolder createHolder(View rowView) {
        // Each row gets its own holder so the cached views belong to that row alone. The
        // prototype's view fields stay null.
        ContactRowViewHolder holder = new ContactRowViewHolder(this.parent, this.context, this.items);
        holder.headerView = rowView.findViewById(R.id.cmnls_rcl_top);
        holder.sectionText = (TextView) rowView.findViewById(R.id.cmnls_rcl_txt_title);
        holder.photoView = (ImageView) rowView.findViewById(R.id.cmnls_rcl_img_head);
        holder.nameText = (TextView) rowView.findViewById(R.id.cmnls_rcl_txt_name);
        holder.checkBox = (ImageView) rowView.findViewById(R.id.cmnls_ral_img_check);
        return holder;
    }

    @Override // com.netease.ca.view.BaseViewHolder
    public final void bindView(int position) {
        // Without an indexer the row keeps whatever header, name and checkbox it was last bound
        // with.
        if (this.parent.indexer == null) {
            return;
        }
        int sectionIndex = this.parent.indexer.getSectionForPosition(position);
        // A header shows only where its section starts. For example, if section 2 starts at
        // position 5, row 5 shows the header and the later rows of that section hide it.
        if (this.parent.indexer.getPositionForSection(sectionIndex) == position) {
            String sectionName = this.parent.indexer.getSections()[sectionIndex].toString().trim();
            // A blank section title hides the header rather than showing an empty strip.
            if (sectionName == null || sectionName.length() == 0) {
                this.headerView.setVisibility(View.GONE);
            } else {
                this.sectionText.setText(sectionName);
                this.headerView.setVisibility(View.VISIBLE);
            }
        } else {
            this.headerView.setVisibility(View.GONE);
        }
        // The shared cursor is moved to this row's position, so its row order must match the items
        // list. It is left at this row afterwards.
        this.parent.cursor.moveToPosition(position);
        String name = this.parent.cursor.getString(this.parent.cursor.getColumnIndex("name"));
        // Null or whitespace-only names fall back to the unknownName string.
        if (name == null || name.trim().length() == 0) {
            name = this.context.getString(R.string.unknownName);
        }
        this.nameText.setText(name);
        // The checkbox is INVISIBLE, not GONE, outside multi-select so the row width stays the
        // same.
        if (((Boolean) this.items.get(position).get("contactMultiSelect")).booleanValue()) {
            this.checkBox.setVisibility(View.VISIBLE);
            // Both flags are unboxed directly, so every item needs Boolean "contactMultiSelect"
            // and "selected" entries or binding throws.
            if (((Boolean) this.items.get(position).get("selected")).booleanValue()) {
                this.checkBox.setImageResource(R.drawable.check_small_dark_pitch);
                return;
            } else {
                this.checkBox.setImageResource(R.drawable.check_small_dark_false);
                return;
            }
        }
        this.checkBox.setVisibility(View.INVISIBLE);
    }
}
