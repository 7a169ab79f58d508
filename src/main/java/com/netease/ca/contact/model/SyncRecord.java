package com.netease.ca.contact.model;

import java.io.Serializable;

/**
 * 同步历史: one sync run, with the counts of what changed on the phone (down) and on the server
 * (up). The run's contacts are kept as &lt;time&gt;.vcf under the recover path.
 */
public final class SyncRecord implements Serializable {
	/**
	 * Kept fixed so saved records stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public long id;
	public String timeText;
	/** 服务器时间. */
	public long time;
	public long accountId;
	public int total;
	/** "Merge", "Download" or "Upload". */
	public String type;
	/**
	 * Changes made on the phone in this run.
	 */
	public int downAdded;
	public int downChanged;
	public int downDeleted;
	/**
	 * Changes made on the server in this run.
	 */
	public int upAdded;
	public int upChanged;
	public int upDeleted;
}
