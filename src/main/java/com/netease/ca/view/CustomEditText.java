/*
 * EditText that hands back key presses to a listener before the input method sees them.
 */
package com.netease.ca.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {

	public BackPressListener backPressListener;

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// Intercept the back key before the IME consumes it
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_UP
				&& backPressListener != null) {
			// Only the key release calls the listener, and returning true ends handling. The
			// press, and every key when no listener is set, go through normal dispatch.
			backPressListener.onBackPressed();
			return true;
		}
		return super.dispatchKeyEventPreIme(event);
	}

}
