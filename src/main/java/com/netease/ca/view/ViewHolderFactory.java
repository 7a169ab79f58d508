/*
 * Contract for making a row holder from a view and binding a row position.
 */
package com.netease.ca.view;

import android.view.View;

interface ViewHolderFactory {
	public abstract BaseViewHolder createHolder(View view);

	public abstract void bindView(int position);
}
