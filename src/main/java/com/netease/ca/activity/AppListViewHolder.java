/*
 * Binds rows of the other-apps list. createHolder builds one holder per row view and finds its
 * name and icon views; bindView then fills them from the row map's "app" entry.
 */
package com.netease.ca.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.ca.R;
import com.netease.ca.app.CaApp;
import com.netease.ca.contact.model.ContactSnapshot;
import com.netease.ca.view.BaseViewHolder;

import java.util.List;
import java.util.Map;

final class AppListViewHolder extends BaseViewHolder {
	private TextView nameView;
	private ImageView iconView;
	
	private OtherAppActivity activity;
	
	public AppListViewHolder(OtherAppActivity activity, Context context, List<Map<String, Object>> items) {
		super(context, items);
		this.activity = activity;
	}

	@Override
	public BaseViewHolder createHolder(View view) {
		// Each row gets its own holder sharing the same activity, context and item list, so this
		// instance only serves as the factory.
		AppListViewHolder holder = new AppListViewHolder(activity, context, items);
		holder.nameView = (TextView) view.findViewById(R.id.app_name);
		holder.iconView = (ImageView) view.findViewById(R.id.app_icon);
		return holder;
	}

	@Override
	public void bindView(int position) {
		Map<String, Object> map = items.get(position);
		ContactSnapshot entry = (ContactSnapshot) map.get("app");
		nameView.setText(entry.name);
		// The icon file lives under the recommend path. If the file is missing or cannot be
		// decoded, decodeFile returns null and the icon view is cleared.
		Bitmap bitmap = BitmapFactory.decodeFile(CaApp.getInstance().getRecommendPath()+entry.icon);
		iconView.setImageBitmap(bitmap);
	}
}
