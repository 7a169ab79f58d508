/*
 * Callback that receives the index of the letter touched on the index strip.
 */
package com.netease.ca.view;

public interface LetterIndexListener {

	public void onLetterSelected(int index);

}
