/*
 * Builds the settings screen. It adds one row per contact account from AccountManager, or a single
 * placeholder row when there are none. Each row shows the account name, its raw contact count and
 * a radio button, and the default sync account saved in AppConfig is marked. Two more radios store
 * whether phone or email comes first, as 1 or 0 in AppConfig. A button shows the logged-in user
 * and opens LogInActivitiy, and returning from another screen refreshes that user label. Row
 * clicks go to SetAccountClickListener, which shares itemViews, selectedIndex and accounts with
 * this class.
 */
package com.netease.ca.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;
import com.netease.ca.app.AppConfig;
import com.netease.ca.contact.model.KeyValuePair;
import com.netease.ca.util.CommonUtils;
import com.netease.ca.view.LoadingDialog;

import java.util.Vector;

public class SetActivity extends BaseActivity implements OnClickListener {

    /**
     * Row radio buttons in the same order as accounts, so a row's index selects both its account
     * and its radio.
     */
    Vector<ImageView> itemViews;
    /**
     * Index of the row treated as the default sync account after setup.
     */
    int selectedIndex;
    /**
     * key holds the account name and value its type, as the matching against the saved default
     * shows.
     */
    KeyValuePair[] accounts;
    LoadingDialog loadingDialog;
    private ImageView firstRadio;
    private ImageView secondRadio;
    private TextView accountNameView;
    private Button   actionButton;
    
    @Override
	public final void setupActivity() {
		super.setupActivity();
		setContentView( R.layout.set_layout );

		this.itemViews = new Vector<ImageView>();

		LinearLayout container = (LinearLayout) this.findViewById( R.id.set_account_container );
		this.accounts = AccountManager.getInstance().getAccounts();

		LayoutInflater inflater = this.getLayoutInflater();

		// With no accounts, a placeholder labelled def_account is used. Only its key is set, so
		// its value stays null.
		if( this.accounts.length == 0 ) {
			this.accounts = new KeyValuePair[1];
			KeyValuePair def = new KeyValuePair();
			def.key = this.getString( R.string.def_account );
			this.accounts[0] = def;
		}

		for( int i = 0; i < this.accounts.length ; ++i ) {
			View child = inflater.inflate( R.layout.account_single, null );
			child.setLayoutParams( new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, CommonUtils.dpToPx(this, 60)) );

			TextView text = (TextView) child.findViewById( R.id.account_name_text );
			text.setText( this.accounts[i].key );

			// For the placeholder row value is null, so countRawContacts receives a null type.
			int count = AccountManager.getInstance().countRawContacts( this.accounts[i].key, this.accounts[i].value );
			text = (TextView) child.findViewById( R.id.account_count_text );
			text.setText(  "(" + count + this.getString( R.string.unit )+ ")");

			ImageView radio = (ImageView) child.findViewById( R.id.account_select_radio );
			this.itemViews.add(radio);

			// The row's view id is its index into accounts and itemViews.
			child.setId( i );
			child.setOnClickListener( this.itemClickListener );

			String name = AppConfig.getDefaultSyncAccount();
			String type = AppConfig.getDefaultSyncAccountType();
			// When neither a name nor a type is saved, every row's radio is set checked and
			// selectedIndex ends at the last row; with 3 accounts it is 2.
			if( name.equals("") && type.equals("") ) {
				radio.setImageResource( R.drawable.radiobox_checked);
				this.selectedIndex = i;
			}
			else {
				// Both name and type must match. The placeholder's null type never equals the
				// saved type, so it stays unchecked here.
				if( name.equals(this.accounts[i].key) && type.equals(this.accounts[i].value) ) {
					radio.setImageResource( R.drawable.radiobox_checked );
					this.selectedIndex = i;
				}
				else {
					radio.setImageResource( R.drawable.radiobox);
				}
			}
			container.addView( child );

			// add an image view
			if( i != this.accounts.length-1 ) {
				ImageView split = new ImageView( this );
				split.setImageResource( R.drawable.problem_split_bar);
				split.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
				container.addView( split );
			}
		}

		RelativeLayout item1 = (RelativeLayout) this.findViewById( R.id.set_account_phone_first );
		item1.setOnClickListener(this);
		RelativeLayout item2 = (RelativeLayout) this.findViewById( R.id.set_account_email_first );
		item2.setOnClickListener(this);

		this.firstRadio = (ImageView) this.findViewById( R.id.set_account_phone_radio );
		this.secondRadio = (ImageView) this.findViewById( R.id.set_account_email_radio );
		// 1 shows phone first; any other stored value shows email first.
		if( AppConfig.getRetainEmailOrPhone() == 1 ) {
		    // first is phone
		    this.firstRadio.setImageResource( R.drawable.radiobox_checked );	
		    this.secondRadio.setImageResource( R.drawable.radiobox );
		}
		else {
		    // first is email
		    this.firstRadio.setImageResource( R.drawable.radiobox );               
		    this.secondRadio.setImageResource( R.drawable.radiobox_checked );
		}
		
		this.accountNameView = (TextView)this.findViewById( R.id.set_account_name );
		this.actionButton = (Button)this.findViewById( R.id.set_account_log_btn );
		this.actionButton.setOnClickListener(this);
		
		String username = AppConfig.getUsername();
		// An empty stored username means nobody is logged in, so the button offers login instead
		// of switching account.
		if (username.equals("")) {
			accountNameView.setText(R.string.log_in_hint3);
			actionButton.setText(R.string.log_in);
		} else {
			accountNameView.setText(username);
			actionButton.setText(R.string.switch_account);
		}
		
		TextView version = (TextView) findViewById(R.id.set_version);
		String versionName;
		try {
			versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Fallback text used only when the package lookup fails.
			versionName = "1.9.0";
		}
		
		// Produces the title followed by ":v" and the version, for example title ":v1.9.0".
		version.setText(new StringBuilder(getString(R.string.current_version_title)).append(":v").append(versionName).toString());
		
	}

	/**
	 * Only a non-empty username updates the labels; returning with an empty one leaves them as
	 * they were.
	 */
	@Override
	public final void onReturnFromActivity(Class activityClass,
			Bundle datas) {
		String newUsername = AppConfig.getUsername();
		if (!newUsername.equals("")) {
			accountNameView.setText(newUsername);
			actionButton.setText(R.string.switch_account);
		}
	}
	
	public void onClick( View view ) {
	    switch( view.getId() ) {
	    	case R.id.set_account_log_btn :
	    	{
	    		Bundle bundle = new Bundle();
	    		// Marks this screen as the caller in the launched activity's extras.
	    		bundle.putString("preactivity", "setactivity");
	    		
	    		LaunchArgs launchArgs = new LaunchArgs(false, -1, bundle);
	    		ActivityStack.getInstance().launchActivityWithOptions(LogInActivitiy.class, launchArgs);
	    		break;
	    	}
            case R.id.set_account_phone_first:
            {
                // The setting and radios change only when the value actually changes; tapping the
                // already chosen option does nothing.
                if( AppConfig.getRetainEmailOrPhone() != 1 ) {
                    AppConfig.setRetainEmailOrPhone( 1 );
                    this.firstRadio.setImageResource( R.drawable.radiobox_checked );    
                    this.secondRadio.setImageResource( R.drawable.radiobox );
                }
                break;
            }
            case R.id.set_account_email_first:
            {
                if( AppConfig.getRetainEmailOrPhone() != 0 ) {
                    AppConfig.setRetainEmailOrPhone( 0 );
                    this.firstRadio.setImageResource( R.drawable.radiobox );    
                    this.secondRadio.setImageResource( R.drawable.radiobox_checked );
                }
                break;
            }
	    }
	}

	private OnClickListener itemClickListener = new SetAccountClickListener( this );

	TaskListener accountListener = new SetCallback( this );
}
