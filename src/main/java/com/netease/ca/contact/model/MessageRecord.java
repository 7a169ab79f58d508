package com.netease.ca.contact.model;

/**
 * A local backup: its title, the path of its file, how many contacts it holds, and the phone
 * account (name and type) it was made from.
 */
public final class MessageRecord {
	public long id;
	public String title;
	public String path;
	public int count;
	public String accountType;
	public String accountName;
}
