package com.netease.ca.contact.model;

/**
 * A row of the pinyin table: a contact's name with its index letter and pinyin.
 */
public final class PinyinEntry {
	/**
	 * The phone's raw contact that this name row belongs to.
	 */
	public long rawContactId;
	public String name;
	public String firstLetter;
	public String pinyin;
}
