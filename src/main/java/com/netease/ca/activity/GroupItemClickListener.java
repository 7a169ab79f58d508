/*
 * Handles taps on group rows, choosing its behavior from the activity's mode. In mode 1001 it
 * opens the contacts screen for the tapped group, passing the group's id and name. In any other
 * mode it toggles the row's check mark and updates the checked count the activity displays.
 */
package com.netease.ca.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 分组点击监听
 */
final class GroupItemClickListener implements View.OnClickListener {
	
	private GroupManagerActivity activity;
	
	GroupItemClickListener(GroupManagerActivity activity) {
		this.activity = activity;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View view) {
		        
        //编辑分组，直接跳转进分组管理联系人界面
		if (activity.mode == 1001) {
        	// The view id doubles as the row's index into items, so each row view must have an id
        	// equal to its position.
        	int position = view.getId();
        	
        	GroupItemView item = activity.items.elementAt(position);
        	
        	Bundle bundle = new Bundle();
        	bundle.putLong("contactGroupId", item.entry.id);
	    	bundle.putString("contactGroupName", item.entry.name);
	    	
        	LaunchArgs args = new LaunchArgs(false, Intent.FLAG_ACTIVITY_NEW_TASK, bundle);
	    	ActivityStack.getInstance().launchActivityWithOptions(GroupContactsManagerActivity.class, args);
        } else {
        	//普通的分组列表
        	
        	int position = view.getId();
        	
        	GroupItemView item = activity.items.elementAt(position);
	        if (item.checked) {
	    	    item.setChecked(false);
	    	    activity.checkedCount--;
	        } else {
		        item.setChecked(true);
		        activity.checkedCount++;
	        }
	        activity.updateCount(activity.checkedCount);
        }
	}
}
