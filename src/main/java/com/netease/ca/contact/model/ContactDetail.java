package com.netease.ca.contact.model;

/**
 * Single-valued contact fields keyed by id.
 */
public final class ContactDetail {
	public long id;
	public String name;
	public String company;
	public String title;
	public String phone;
	public String email;
	public String address;
}
