package com.netease.ca.contact.model;

import java.util.ArrayList;
import java.util.List;

/**
 * members is a raw List that starts empty, never null.
 */
public final class ContactGroup {

	public int code;
	public String name;
	public List members = new ArrayList();
}
