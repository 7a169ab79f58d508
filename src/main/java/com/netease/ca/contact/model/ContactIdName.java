/*
 * Public long id and name string, with no methods or checks.
 */
package com.netease.ca.contact.model;

public final class ContactIdName {
	public long id;
	public String name;
}
