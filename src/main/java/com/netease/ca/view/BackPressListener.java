/*
 * Callback for a back key press caught by a view such as CustomEditText.
 */
package com.netease.ca.view;

public interface BackPressListener {

	public void onBackPressed();

}
