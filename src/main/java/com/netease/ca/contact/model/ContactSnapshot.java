package com.netease.ca.contact.model;

/**
 * One recommended app: its name, download address, package name and icon file. The list it belongs
 * to is fixed at construction and has no accessor.
 */
public final class ContactSnapshot {

	public String name;
	public String url;
	public String packageName;
	public String icon;
	private ContactGroup group;

	public ContactSnapshot(ContactGroup group) {
		this.group = group;
	}

}
