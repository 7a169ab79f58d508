/*
 * Binds contact rows for a ContactSelectorView. createHolder wraps an inflated row's views in a
 * new holder that shares the same owner, context and item list. bindView then fills that holder
 * for one position, reading the name from the owner's cursor and the check state from the matching
 * item map.
 */
package com.netease.ca.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.ca.R;

import java.util.List;
import java.util.Map;

final class ContactItemViewHolder extends BaseViewHolder {

	private View headerView;

	private ImageView avatarView;

	private TextView labelView;

	private TextView nameView;

	private ImageView checkView;

	private ContactSelectorView owner;

	public ContactItemViewHolder(ContactSelectorView owner, Context context,
			List list) {
		super(context, list);
		this.owner = owner;
	}

	public final BaseViewHolder createHolder(View view) {
		ContactItemViewHolder holder = new ContactItemViewHolder(owner, context,
				items);
		holder.headerView = view.findViewById(R.id.ll_text_container);
		holder.labelView = (TextView) view.findViewById(R.id.tv_label);
		holder.avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
		holder.nameView = (TextView) view.findViewById(R.id.tv_name);
		holder.checkView = (ImageView) view.findViewById(R.id.iv_check_box);
		return holder;
	}

	public final void bindView(int position) {
		headerView.setVisibility(View.GONE);

		// Cursor rows and item maps are matched by position, so both must keep the same order.
		owner.cursor.moveToPosition(position);

		String name = owner.cursor.getString(owner.cursor
				.getColumnIndex("name"));
		// A null or whitespace-only name shows the default contact name instead.
		if (name == null || name.trim().length() == 0) {
			name = context.getString(R.string.default_contact_name);
		}
		nameView.setText(name);

		// Outside multi-select mode the box is INVISIBLE, which still keeps its space in the row.
		if ((Boolean) ((Map) items.get(position)).get("contactMultiSelect")) {
			checkView.setVisibility(View.VISIBLE);
			if ((Boolean) ((Map) items.get(position)).get("selected"))
				checkView.setImageResource(R.drawable.ic_account_check_box_on);
			else
				checkView
						.setImageResource(R.drawable.ic_account_check_box_off);
		} else {
			checkView.setVisibility(View.INVISIBLE);
		}
	}
}
