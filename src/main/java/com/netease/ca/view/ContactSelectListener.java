/*
 * Callback that reports one contact's selected state by its id.
 */
package com.netease.ca.view;

interface ContactSelectListener {

	void onContactSelected(long contactId, boolean selected);

}
