package com.netease.ca.activity;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.netease.ca.R;
import com.netease.ca.app.CaApp;

/**
 * 首次启动的使用引导: shown once, then the home screen.
 */
public class NewGuidelinesActivity extends BaseActivity implements OnClickListener {

	@Override
	public final void setupActivity() {
		super.setupActivity();
		setContentView(R.layout.new_guidelines);
		findViewById(R.id.guide_start).setOnClickListener(this);
	}

	public void onClick(View v) {
		// AppConfig.isFirstLaunch reads this flag: the guide is not shown again.
		CaApp.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE)
			.edit().putBoolean("isfirst", false).commit();
		// commit() writes the flag synchronously, so it is stored before the home screen opens.
		ActivityStack.getInstance().launchActivityWithOptions(MainChooseActivity.class, new LaunchArgs());
	}
}
