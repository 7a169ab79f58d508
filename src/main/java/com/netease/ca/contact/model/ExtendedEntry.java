/*
 * Value with int type and label, plus int flags and note.
 */
package com.netease.ca.contact.model;

public final class ExtendedEntry {
	public String value;
	public int type;
	public String label;
	public int flags;
	public String note;
}
