/*
 * Plain holder for one postal address of a contact: the full text, its type and label, and the
 * address parts.
 */
package com.netease.ca.contact.model;

/**
 * 地址.
 */
public final class AddressEntry {
	/** 完整地址 */
	public String value;
	/** 类型 */
	public int type;
	/** 其他类型描述 */
	public String label;
	public String street;
	public String poBox;
	public String neighborhood;
	public String city;
	public String region;
	public String postcode;
	public String country;
}
