/*
 * Public id with name, email and phone strings; no behavior.
 */
package com.netease.ca.contact.model;

public final class ContactRecord {
	public long id;
	public String name;
	public String email;
	public String phone;
}
