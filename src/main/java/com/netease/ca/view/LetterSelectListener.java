/*
 * Callback that receives the index of a selected letter.
 */
package com.netease.ca.view;

public interface LetterSelectListener {

	public void onLetterSelected(int index);

}
