/*
 * Shows the welcome screen's loading animation image, registers WelcomeLoadCallback and starts an
 * account refresh. About 50 ms later WelcomeStartRunnable runs on the UI thread's Handler. The
 * animation is only looked up here and kept in loadingAnimation, not started.
 */
package com.netease.ca.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.widget.ImageView;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;

public class WelcomeActivity extends BaseActivity {
	AnimationDrawable loadingAnimation;
	@Override
	public final void setupActivity() {
		super.setupActivity();
		setContentView( R.layout.welcome_layout );
		ImageView gridImage = (ImageView)findViewById( R.id.welcome_loading_image);
		gridImage.setImageResource( R.anim.welcome_loading );
		this.loadingAnimation = (AnimationDrawable)gridImage.getDrawable();
		AccountManager.getInstance().addListener( this.syncListener );
		AccountManager.getInstance().startRefreshAccounts();
			new Handler().postDelayed(new WelcomeStartRunnable( this ), 50 );
    }
	
	private TaskListener syncListener = new WelcomeLoadCallback( this );

}
