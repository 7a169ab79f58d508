/*
 * Callback run after each contact row click, in single- or multi-select mode.
 */
package com.netease.ca.view;

public interface SelectionListener {

	public void onSelectionChanged();

}
