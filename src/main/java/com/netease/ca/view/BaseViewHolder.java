/*
 * Base for row holders that both create holders and bind rows, sharing one context and one list of
 * per-row maps.
 */
package com.netease.ca.view;

import android.content.Context;

import java.util.List;
import java.util.Map;

public abstract class BaseViewHolder implements ViewHolderFactory {

	public Context context;
	public List<Map<String, Object>> items;

	public BaseViewHolder(Context context, List<Map<String, Object>> items) {
		this.context = context;
		this.items = items;
	}
}
