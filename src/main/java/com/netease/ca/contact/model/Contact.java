package com.netease.ca.contact.model;

/**
 * 联系人: one raw contact of the phone with all its data rows, or one vCard of the server.
 */
public final class Contact {
	/** 手机上的联系人id (raw contact id). */
	public long id;
	/** 手机上的版本. */
	public int version;
	/** 服务器上的id (vCard UID). */
	public String serverId;
	/** 同步操作: "Add", "Delete" or "Change" (vCard X-OP). */
	public String action;
	/**
	 * Name parts; displayName is the full name as shown.
	 */
	public String displayName;
	public String givenName;
	public String familyName;
	public String namePrefix;
	public String middleName;
	public String nameSuffix;
	public String phoneticGivenName;
	public String phoneticMiddleName;
	public String phoneticFamilyName;
	/**
	 * One array per kind of data row, since a contact may have several rows of each kind.
	 */
	public ValueLabel[] phones;
	public TypedValue[] emails;
	public ExtendedEntry[] ims;
	public AddressEntry[] postals;
	public OrgEntry[] organizations;
	public LabeledValue[] events;
	public StructuredEntry[] relations;
	public String[] notes;
	public PhoneValue[] nicknames;
	public WebsiteEntry[] websites;
}
