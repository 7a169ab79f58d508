/*
 * Plain holder for one organization entry of a contact: the company, its type and label, the job
 * title and other details.
 */
package com.netease.ca.contact.model;

/**
 * 公司.
 */
public final class OrgEntry {
	public String company;
	/** 类型 */
	public int type;
	/** 其他类型描述 */
	public String label;
	public String title;
	public String department;
	public String jobDescription;
	public String symbol;
	public String phoneticName;
	public String officeLocation;
	public String phoneticNameStyle;
	public String extra;
}
