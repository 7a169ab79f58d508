/*
 * Runs one contact sync mode chosen by the "synctype" extra: 1010 by default, 1011 or 1012. Setup
 * shows a non-cancellable loading dialog and registers syncListener with AccountManager. When
 * opened from the main activity it logs in with the stored credentials; otherwise it starts a
 * count with the stored password. It then styles the mode's prompt. Pressing submit swaps to the
 * progress layout, starts the mode's grid animation and calls startSync, then sets syncing. While
 * syncing, back presses show a warning dialog instead of leaving. endSync clears the flag.
 */
package com.netease.ca.activity;

import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;
import com.netease.ca.app.AppConfig;
import com.netease.ca.view.LoadingDialog;

public class SyncActivity extends BaseActivity implements OnClickListener {
	
	LoadingDialog progressDialog;
	AnimationDrawable spinnerAnimation;
	/**
	 * Passed to startSync as is. It starts at 0 and nothing in this class changes it.
	 */
	int syncedCount;
	int contactCount;
	/**
	 * True from the moment a sync is started until endSync; it decides what the back button does.
	 */
	boolean syncing;
	AlertDialog alertDialog;
	/**
	 * Mode used when the activity is started without extras.
	 */
	private int syncType = 1010;
	private String previousActivity;
	@Override
	public final void setupActivity() {
		
		super.setupActivity();
		Bundle bundle = this.getIntent().getExtras();
		if( bundle != null ) {
		    // Bundle.getInt returns 0 for a missing key. Extras without "synctype" therefore give
		    // a mode that matches no case, so no prompt is styled and submit does nothing.
		    this.syncType = bundle.getInt("synctype" );
		    this.previousActivity = bundle.getString( "preactivity" );
		}
		
		setContentView( R.layout.sync_layout );
		alertDialog = null;
		syncing = false;
		progressDialog = new LoadingDialog( this );
		progressDialog.setTitle("请稍候...");
		progressDialog.setMessage("正在获取联系人数...");
		progressDialog.setCancelable( false );
		// The dialog cannot be dismissed by the user; it is closed elsewhere.
		progressDialog.show();

		// The comparison ignores case, and a missing "preactivity" goes to the count branch. The
		// listener is registered before either task starts, so its callbacks are in place for the
		// task's result.
		if( this.previousActivity != null && this.previousActivity.equalsIgnoreCase("mainactivity") ) {
		    AccountManager.getInstance().addListener( this.syncListener );
		    AccountManager.getInstance().startLogin(AppConfig.getUsername(), AppConfig.getPassword());
		}
		else {
		    AccountManager.getInstance().addListener( this.syncListener );
	        AccountManager.getInstance().startCount( AppConfig.getPassword() );
		}

		switch( this.syncType ) {
    		case 1010 :
    		{
    			TextView text = (TextView)findViewById( R.id.sync_password_text );
    			String fullText = this.getResources().getString( R.string.sync_login_type_text );
    			SpannableString spanText = new SpannableString(fullText);
    			ForegroundColorSpan black_span = new ForegroundColorSpan(this.getResources().getColor(R.color.black));
    			// Colours the text from the first '(' to the end black. The resource must contain
    			// '(', since a start of -1 makes setSpan throw.
    			spanText.setSpan(black_span, fullText.indexOf('('), fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    			text.setText( spanText );
    			break;
    		}
    		case 1011 :
    		{
    			// Mode 1011 switches the step image and marks the left comparison item completed,
    			// with green text.
    			ImageView image = (ImageView)findViewById( R.id.step_two_image );
    			image.setImageResource( R.drawable.step_two );
    			image = (ImageView)findViewById( R.id.compare_left_image );
    			image.setImageResource( R.drawable.completed_tip );
    			TextView text = (TextView)findViewById( R.id.compare_left_text );
    			text.setTextColor( this.getResources().getColor(R.color.green) );
    			TextView text2 = (TextView)findViewById( R.id.sync_password_text );
    			String fullText = this.getResources().getString( R.string.sync_backup_type_text );
    			SpannableString spanText = new SpannableString(fullText);
    			ForegroundColorSpan black_span = new ForegroundColorSpan(this.getResources().getColor(R.color.black));
    			spanText.setSpan(black_span, fullText.indexOf('('), fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    			text2.setText( spanText );
    			break;
    		}
    		case 1012 :
    		{
    			// Mode 1012 uses the restore step image and marks the right comparison item
    			// completed instead of the left.
    			ImageView image = (ImageView)findViewById( R.id.step_two_image );
    			image.setImageResource( R.drawable.step_two_restore );
    			image = (ImageView)findViewById( R.id.compare_right_image );
    			image.setImageResource( R.drawable.completed_tip );
    			TextView text = (TextView)findViewById( R.id.compare_right_text );
    			text.setTextColor( this.getResources().getColor(R.color.green) );
    			TextView text2 = (TextView)findViewById( R.id.sync_password_text );
    			String fullText = this.getResources().getString( R.string.sync_restore_type_text );
    			SpannableString spanText = new SpannableString(fullText);
    			ForegroundColorSpan black_span = new ForegroundColorSpan(this.getResources().getColor(R.color.black));
    			spanText.setSpan(black_span, fullText.indexOf('('), fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    			text2.setText( spanText );
    			break;
    		}
	    }
		
		Button submitBtn = (Button) this.findViewById( R.id.sync_submit );
	    submitBtn.setOnClickListener( this );
	}
	
	/**
	 * A run has ended: leaving the screen is allowed again.
	 */
	final void endSync() {
		// Clears the flag checked by onBackPressed, so back leaves the screen again.
		this.syncing = false;
	}

	@Override
    public void onBackPressed() {
        // While syncing, the press is absorbed: a dialog explains that the sync is running, and
        // its button is handled by SyncDialogListener.
        if( this.syncing ) {
            this.alertDialog = new AlertDialog.Builder(this).
            setTitle("提示").
            setMessage("正在进行同步，请不要进行其他操作").
            setPositiveButton("知道了", new SyncDialogListener(this)).show();
        }
        else {
            // When not syncing, AccountManager is disconnected before the activity closes.
            AccountManager.getInstance();
            AccountManager.disconnect();
            super.onBackPressed();
        }
    }
	
	public void onClick( View view ) {
	    switch( view.getId() ) {
	        case R.id.sync_submit :
	        {
	            switch( this.syncType ) {
	                case 1010 :
	                {
	                    // change layout
	                    LinearLayout layout = (LinearLayout)this.findViewById( R.id.sync_layout );
	                    layout.setVisibility( View.GONE );
	                    LinearLayout progress = (LinearLayout)this.findViewById( R.id.sync_progress_layout );
	                    progress.setVisibility( View.VISIBLE );
	                    
	                    // set dynamic text
	                    TextView progressText = (TextView) this.findViewById(R.id.sync_progress_text);
	                    // The progress text is formatted with 0 as its argument. Everything
	                    // between the first and last space is coloured green, so for "A 0 B" the
	                    // span covers just "0". The text needs two distinct spaces for that span
	                    // to be non-empty.
	                    String text = this.getResources().getString( R.string.sync_progress_text, 0 );
	                    SpannableString spanText = new SpannableString(text);
	                    ForegroundColorSpan span = new ForegroundColorSpan(0xFF449F11);
	                    spanText.setSpan(span, text.indexOf(' ')+1,text.lastIndexOf(' '), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	                    progressText.setText( spanText );
	                    
	                    // start animation
	                    ImageView gridImage = (ImageView)findViewById( R.id.step_two_image );
	                    // The resource must be an animation list, or the cast to AnimationDrawable
	                    // fails.
	                    gridImage.setImageResource( R.anim.loading_grid );
	                    this.spinnerAnimation = (AnimationDrawable)gridImage.getDrawable();
	                    this.spinnerAnimation.start();
	                    
	                    // start task
	                    AccountManager.getInstance().addListener( this.syncListener );
	                    // The listener is registered before the task starts so that its progress
	                    // and completion callbacks are received.
	                    AccountManager.getInstance().startSync( 1010, AppConfig.getPassword(), this.syncedCount );

	                    // Set only after startSync has been called, so the back button is blocked
	                    // from this point on.
	                    this.syncing = true;
	                    
	                    break;
	                }
	                // Same steps as mode 1010, except for the backup_grid animation and the mode
	                // code 1011.
	                case 1011 :
                    {
                        // change layout
                        LinearLayout layout = (LinearLayout)this.findViewById( R.id.sync_layout );
                        layout.setVisibility( View.GONE );
                        LinearLayout progress = (LinearLayout)this.findViewById( R.id.sync_progress_layout );
                        progress.setVisibility( View.VISIBLE );
                        
                        // set dynamic text
                        TextView progressText = (TextView) this.findViewById(R.id.sync_progress_text);
                        String text = this.getResources().getString( R.string.sync_progress_text, 0 );
                        SpannableString spanText = new SpannableString(text);
                        ForegroundColorSpan span = new ForegroundColorSpan(0xFF449F11);
                        spanText.setSpan(span, text.indexOf(' ')+1,text.lastIndexOf(' '), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        progressText.setText( spanText );
                        
                        // start animation
                        ImageView gridImage = (ImageView)findViewById( R.id.step_two_image );
                        gridImage.setImageResource( R.anim.backup_grid );
                        this.spinnerAnimation = (AnimationDrawable)gridImage.getDrawable();
                        this.spinnerAnimation.start();
                        
                        // start task
                        AccountManager.getInstance().addListener( this.syncListener );
                        AccountManager.getInstance().startSync( 1011, AppConfig.getPassword(), this.syncedCount );

                        this.syncing = true;
                        
                        break;
                    }
	                // Same steps again, with the restore_grid animation and the mode code 1012.
	                case 1012 :
	                {
	                    // change layout
                        LinearLayout layout = (LinearLayout)this.findViewById( R.id.sync_layout );
                        layout.setVisibility( View.GONE );
                        LinearLayout progress = (LinearLayout)this.findViewById( R.id.sync_progress_layout );
                        progress.setVisibility( View.VISIBLE );
                        
                        // set dynamic text
                        TextView progressText = (TextView) this.findViewById(R.id.sync_progress_text);
                        String text = this.getResources().getString( R.string.sync_progress_text, 0 );
                        SpannableString spanText = new SpannableString(text);
                        ForegroundColorSpan span = new ForegroundColorSpan(0xFF449F11);
                        spanText.setSpan(span, text.indexOf(' ')+1,text.lastIndexOf(' '), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        progressText.setText( spanText );
                        
                        // start animation
                        ImageView gridImage = (ImageView)findViewById( R.id.step_two_image );
                        gridImage.setImageResource( R.anim.restore_grid );
                        this.spinnerAnimation = (AnimationDrawable)gridImage.getDrawable();
                        this.spinnerAnimation.start();
                        
                        // start task
                        AccountManager.getInstance().addListener( this.syncListener );
                        AccountManager.getInstance().startSync( 1012, AppConfig.getPassword(), this.syncedCount );

                        this.syncing = true;
                        
                        break;
	                }
	            }
	            break;
	        }
	    }
	}

	TaskListener syncListener = new SyncCallback( this );
}
