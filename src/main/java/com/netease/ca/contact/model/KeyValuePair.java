/*
 * Two public strings, key and value, with no methods or checks.
 */
package com.netease.ca.contact.model;

public final class KeyValuePair {
	public String key;
	public String value;
}
