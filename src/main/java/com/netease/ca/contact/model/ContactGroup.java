package com.netease.ca.contact.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommended-app list: its version, the address of its icon zip, and its apps (a raw List
 * that starts empty, never null).
 */
public final class ContactGroup {

	public int version;
	public String resUrl;
	public List apps = new ArrayList();
}
