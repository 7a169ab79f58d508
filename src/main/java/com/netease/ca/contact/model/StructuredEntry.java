/*
 * Public value, int type and label fields, with no methods.
 */
package com.netease.ca.contact.model;

public final class StructuredEntry {
	public String value;
	public int type;
	public String label;
}
