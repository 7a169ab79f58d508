/*
 * Exposes a BaseViewHolder's item list to a list widget. The count and items come from the
 * holder's items, and item ids are just the positions. Each row view is inflated once from the
 * given layout and then reused. The holder passed to the constructor acts as a factory: it creates
 * a separate holder for each new row, that holder is kept in the row's tag, and binding is
 * delegated to it.
 */
package com.netease.ca.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public final class ContactRowAdapter extends BaseAdapter {
    private int layoutResId;
    private LayoutInflater inflater;
    private BaseViewHolder rowHolder = null;

    public ContactRowAdapter(BaseViewHolder handler, int layout) {
        this.layoutResId = layout;
        this.rowHolder = handler;
        this.inflater = LayoutInflater.from(this.rowHolder.context);
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        return this.rowHolder.items.size();
    }

    @Override // android.widget.Adapter
    public final Object getItem(int position) {
        // Positions at or past the end of the list return null instead of throwing.
        if (position < this.rowHolder.items.size()) {
            return this.rowHolder.items.get(position);
        }
        return null;
    }

    @Override // android.widget.Adapter
    public final long getItemId(int position) {
        return position;
    }

    @Override // android.widget.Adapter
    public final View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder viewHolder;
        View rowView;
        if (convertView == null) {
            rowView = this.inflater.inflate(this.layoutResId, parent, false);
            viewHolder = this.rowHolder.createHolder(rowView);
            // Keeping the holder as the tag lets the recycled branch below reuse it without
            // looking up the child views again.
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (BaseViewHolder) convertView.getTag();
            rowView = convertView;
        }
        viewHolder.bindView(position);
        return rowView;
    }
}
