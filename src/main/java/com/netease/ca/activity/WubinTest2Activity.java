/*
 * Test screen that shows a title-less layout and logs the default display's height and width in
 * pixels.
 */
package com.netease.ca.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.netease.ca.R;

public class WubinTest2Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content is set, which is why this call
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test2_layout);
		
		WindowManager wm = getWindowManager();
		Display d = wm.getDefaultDisplay();
		int height = d.getHeight();
		int width = d.getWidth();
		Log.d(getClass().getName(), "height: " + height);
		Log.d(getClass().getName(), "width: " + width);
	}

}
