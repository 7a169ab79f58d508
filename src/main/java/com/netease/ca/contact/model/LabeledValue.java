/*
 * Public value string, int type and label string; no behavior.
 */
package com.netease.ca.contact.model;

public final class LabeledValue {
	public String value;
	public int type;
	public String label;
}
