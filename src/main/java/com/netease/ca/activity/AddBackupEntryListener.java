/*
 * Handles the OK button of the backup-success dialog. It wraps the new backup record in a list row
 * and puts that row at the top of the backup list.
 */
package com.netease.ca.activity;

import android.content.DialogInterface;

import com.netease.ca.contact.model.MessageRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加新备份条目监听
 */
final class AddBackupEntryListener implements DialogInterface.OnClickListener {
	private BackupCallback owner;
	private final MessageRecord backupEntry;
	
	AddBackupEntryListener(BackupCallback owner, MessageRecord backupEntry) {
		this.owner = owner;
		this.backupEntry = backupEntry;
	}
		
	public void onClick(DialogInterface dialog, int which) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("check", 0);
		map.put("item", backupEntry);
		// Index 0 puts the newest backup first. A check value of 0 makes the row start unselected.
		owner.activity.items.add(0, map);
		owner.activity.adapter.notifyDataSetChanged();
	}			
}
