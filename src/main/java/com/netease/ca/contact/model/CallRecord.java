package com.netease.ca.contact.model;

/**
 * A contact's link to the server: its raw contact id, its server id, the version last synced and
 * the sync account it belongs to.
 */
public final class CallRecord {
	public long rawContactId;
	public String serverId;
	public int version;
	public long syncAccountId;
}
