package com.netease.ca.contact.model;

/**
 * Id, name and email, with kind, extra and note.
 */
public final class MessageRecord {
	public long id;
	public String name;
	public String email;
	public int kind;
	public String extra;
	public String note;
}
