package com.netease.ca.contact.model;

/**
 * A sync account row: the phone account (name and type) synced with a mail account, the device id
 * sent to the server, and the sync and policy keys it gave.
 */
public final class ContactDetail {
	public long id;
	public String accountName;
	public String syncKey;
	public String policyKey;
	public String mailAccount;
	public String accountType;
	public String deviceId;
}
