package com.netease.ca.contact.model;

/**
 * 具有具体类型、描述标签和内容的条目.
 */
public final class PhoneValue {

	/** 号码. */
	public String value;

	/** 号码类型. */
	public int type;

	/** 号码标签. */
	public String label;
}
