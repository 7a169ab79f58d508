/*
 * Runnable posted by ContactListView that makes its letter overlay invisible again while leaving
 * it attached to the window.
 */
package com.netease.ca.view;

import android.view.View;

final class HideOverlayTask implements Runnable {

	private ContactListView owner;

	HideOverlayTask(ContactListView owner) {
		this.owner = owner;
	}

	public final void run() {
		if (owner.overlayVisible) {
			owner.overlayVisible = false;
			owner.overlayView.setVisibility(View.INVISIBLE);
		}
	}
}
