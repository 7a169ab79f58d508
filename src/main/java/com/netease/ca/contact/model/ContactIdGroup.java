/*
 * Public name and array of long ids, both null until set.
 */
package com.netease.ca.contact.model;

public final class ContactIdGroup {
	public long[] ids;
	public String name;
}
