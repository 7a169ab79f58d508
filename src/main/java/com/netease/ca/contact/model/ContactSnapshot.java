package com.netease.ca.contact.model;

/**
 * The group is fixed at construction and has no accessor.
 */
public final class ContactSnapshot {

	public String name;
	public String phone;
	public String email;
	public String address;
	private ContactGroup group;

	public ContactSnapshot(ContactGroup group) {
		this.group = group;
	}

}
