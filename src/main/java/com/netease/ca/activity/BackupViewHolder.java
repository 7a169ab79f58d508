/*
 * Binds one row of the backup list. createHolder looks up the name, count and icon views in an
 * inflated row, and bindView fills them from the map stored at that position in items. The icon
 * depends on the owning BackupActivity's mode and on the row's check flag.
 */
package com.netease.ca.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.ca.R;
import com.netease.ca.contact.model.MessageRecord;
import com.netease.ca.view.BaseViewHolder;

import java.util.List;
import java.util.Map;

final class BackupViewHolder extends BaseViewHolder {

	/*
	 * 组名称
	 */
	private TextView nameView;
	/*
	 * 计数
	 */
	private TextView countView;
	/*
	 * 图标
	 */
	public ImageView avatarView;

	private BackupActivity activity;

	public BackupViewHolder(BackupActivity activity, Context context, List items) {
		super(context, items);
		this.activity = activity;
	}

	@Override
	public final BaseViewHolder createHolder(View convertView) {
		// A fresh holder is returned rather than this one. It shares this holder's activity,
		// context and item list.
		final BackupViewHolder holder = new BackupViewHolder(activity, context,
				items);
		holder.nameView = (TextView) convertView.findViewById(R.id.contact_bkp_group_item_name);
		holder.countView = (TextView) convertView.findViewById(R.id.contact_bkp_group_item_count);
		holder.avatarView = (ImageView) convertView.findViewById(R.id.contact_bkp_group_item_avatar);
		return holder;
	}

	/*
	 * (non-Javadoc)
	 * @see com.netease.ca.view.BaseViewHolder#bindView(int)
	 */
	@Override
	public final void bindView(int position) {
		// Each item is a Map whose "item" entry is a MessageRecord and whose "check" entry is an
		// Integer. If the check entry is missing, the intValue calls below throw.
		final Map map = (Map) items.get(position);
		final MessageRecord group = (MessageRecord) map.get("item");
		nameView.setText(group.title);
		// The count is wrapped in parentheses with a suffix, so count 5 gives "(5个联系人)".
		countView.setText("(" + group.count + "个联系人)");

		Integer checkIndex = (Integer) map.get("check");
		// Mode 0 draws group icons and mode 1 draws record icons, and a check value of 0 picks the
		// _select variant. In any other mode the icon is left as it was, so a reused row keeps its
		// old image.
		if (activity.mode == 0) {
			if (checkIndex.intValue() != 0) {
				avatarView.setImageDrawable(activity.getResources().getDrawable(
						R.drawable.ic_group_avatar));
			} else {
				avatarView.setImageDrawable(activity.getResources().getDrawable(
						R.drawable.ic_group_avatar_select));
			}
		} else if (activity.mode == 1) {
			if (checkIndex.intValue() != 0) {
				avatarView.setImageDrawable(activity.getResources().getDrawable(
						R.drawable.ic_record_select));
			} else {
				avatarView.setImageDrawable(activity.getResources().getDrawable(
						R.drawable.ic_record_select_select));
			}
		}

	}
}
