/*
 * Builds one row for a contact group, showing its name, its member count and a check icon, and
 * holds its checked state. The count is fetched from AccountManager once in the constructor and is
 * not refreshed by later calls. setChecked swaps the icon image, and setIconVisible shows or hides
 * the icon.
 */
package com.netease.ca.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.contact.model.ContactIdName;
import com.netease.ca.util.CommonUtils;

final class GroupItemView {
    /**
     * Group id and name: the id is used to count members, and the name fills the label.
     */
    ContactIdName entry;
    boolean checked;
    View rootView;
    TextView nameText;
    TextView countText;
    private ImageView iconView;
    private GroupManagerActivity activity;

    public GroupItemView(GroupManagerActivity activity, ContactIdName
            group, LayoutInflater inflater, Context context) {
        this.activity = activity;
        entry = group;
        rootView = inflater.inflate(R.layout.group_row, null);
        // The row height is 44 dp converted to pixels for the given context, so it scales with
        // screen density.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(context, 44F));
        rootView.setLayoutParams(layoutParams);
        nameText = (TextView) rootView.findViewById(R.id.group_item_name);
        nameText.setText(entry.name);
        int memberCount = AccountManager.getInstance().countGroupMembers(entry.id);
        countText = (TextView) rootView.findViewById(R.id.group_item_count);
        // Shown in parentheses, so a count of 5 reads "(5)".
        countText.setText((new StringBuilder("(")).append(memberCount).append(")").toString());
        iconView = (ImageView) rootView.findViewById(R.id.group_item_icon);
    }

    public final void setItemId(int id) {
        rootView.setId(id);
    }

    public final void setItemClickListener(android.view.View.OnClickListener
                                                   listener) {
        rootView.setOnClickListener(listener);
    }

    /**
     * Keeps the flag and the icon image in step; true maps to the checked image.
     */
    public final void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            iconView.setImageResource(R.drawable.checked);
        } else {
            iconView.setImageResource(R.drawable.unchecked);
        }
    }

    public final void setIconVisible(boolean visible) {
        if (visible) {
            iconView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, so the row keeps its layout when the icon is hidden.
            iconView.setVisibility(View.INVISIBLE);
        }
    }
}
