/*
 * Public value, type and label fields, starting as null or 0.
 */
package com.netease.ca.contact.model;

/**
 * 联系人信息中带标注字段的内容.
 */
public final class ValueLabel {
	public String value;
	public int type;
	public String label;
}
