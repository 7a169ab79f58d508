/*
 * Binds rows of the sync-history list. bindView shows the entry's time text with every character
 * from index 11 onward in gray. In edit mode it also shows a check icon that reflects the row's
 * check flag; outside edit mode the icon is hidden but keeps its space.
 */
package com.netease.ca.activity;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.ca.R;
import com.netease.ca.contact.model.SyncRecord;
import com.netease.ca.view.BaseViewHolder;

import java.util.List;
import java.util.Map;

final class HistoryViewHolder extends BaseViewHolder {
	private TextView nameView;
	public ImageView checkIcon;
	
	private HistoryActivity activity;
	
	public HistoryViewHolder(HistoryActivity activity, Context context, List<Map<String, Object>> items) {
		super(context, items);
		this.activity = activity;
	}

	@Override
	public BaseViewHolder createHolder(View view) {
		// A fresh holder is made for each row view, so this instance only serves as the factory.
		HistoryViewHolder holder = new HistoryViewHolder(activity, context, items);
		holder.nameView = (TextView) view.findViewById(R.id.restore_item_name);
		holder.checkIcon = (ImageView) view.findViewById(R.id.restore_item_check_image);
		
		return holder;
	}

	@Override
	public void bindView(int position) {
		Map<String, Object> map = items.get(position);
		SyncRecord entry = (SyncRecord) map.get("item");
		SpannableString spannable = new SpannableString(entry.timeText);
		ForegroundColorSpan span = new ForegroundColorSpan(0xff999999);
	    // timeText must have at least 11 characters, or setSpan throws. For a 19-character text,
	    // characters 11 through 18 are shown in gray.
	    spannable.setSpan(span, 11, entry.timeText.length(), spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		nameView.setText(spannable);
		
		if (activity.editMode) {
			if(((Integer)map.get("check")).intValue() == 0) {
				checkIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.unchecked));
			} else {
				checkIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.checked));
			}
			checkIcon.setVisibility(View.VISIBLE);
		} else {
			checkIcon.setVisibility(View.INVISIBLE);
		}
	}

}
