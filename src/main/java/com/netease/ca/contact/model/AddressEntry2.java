package com.netease.ca.contact.model;

/**
 * Same shape as TypedValue.
 */
public final class AddressEntry2 {

	public String value;
	/** 类型 */
	public int type;
	/** 其他类型描述 */
	public String label;

}
