package com.netease.ca.contact.model;

/**
 * An entry with a name, an int type and a long timestamp.
 */
public final class CallRecord {
	public long id;
	public String name;
	public int type;
	public long timestamp;
}
