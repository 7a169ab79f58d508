package com.netease.ca.contact.model;

/**
 * A contact's website, with its type and label.
 */
public final class WebsiteEntry {

	/**
	 * The website's address; type and label say what kind it is.
	 */
	public String value;
	/** 类型 */
	public int type;
	/** 其他类型描述 */
	public String label;

}
