/*
 * Home screen with three sync entries, a history button and an account label. Each sync entry
 * builds a Bundle with "preactivity" set to "mainactivity" and its own "synctype" code. It sends
 * that Bundle to LogInActivitiy when CaApp is not initialized, and to SyncActivity when it is.
 * Tapping the account label opens the login screen with "preactivity" set to "change". The label
 * is the main_account_text prefix followed by the stored username, or by a placeholder when none
 * is stored. It is refreshed when an activity returns and when the activity restarts.
 */
package com.netease.ca.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.ca.R;
import com.netease.ca.app.AppConfig;
import com.netease.ca.app.CaApp;
import com.netease.ca.log.Logger;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private TextView accountView;

    @Override
    public final void setupActivity() {

        super.setupActivity();

        setContentView(R.layout.main);
        ((LinearLayout)findViewById(R.id.mainbutton1)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.mainbutton2)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.mainbutton3)).setOnClickListener(this);
        accountView = (TextView)findViewById(R.id.maintext);
        ((ImageButton)findViewById(R.id.historyButton)).setOnClickListener(this);
        accountView.setOnClickListener(this);

        String recentUser = AppConfig.getUsername();
        // An empty stored username shows the placeholder text after the prefix instead.
        if (recentUser.length() > 0) {
            accountView.setText(new StringBuilder(String.valueOf(getResources().getString(R.string.main_account_text))).append(recentUser).toString());
        } else {
            accountView.setText((new StringBuilder(String.valueOf(getResources().getString(R.string.main_account_text)))).append(getResources().getString(R.string.init_app_toprow_text)).toString());
        }
    }

    @Override
    public final void onReturnFromActivity(Class return_class, Bundle bundle) {

        // Updates the label only for a non-empty username; otherwise the current text stays.
        String currUser = AppConfig.getUsername();
        if (currUser.length() > 0) {
            accountView.setText((new StringBuilder(String.valueOf(getResources().getString(R.string.main_account_text)))).append(currUser).toString());
        }
    }

    @Override
    public final void unregister() {
        super.unregister();
        // Logged at error level when the activity unregisters.
        Logger.error("MainActivity", "PrevDestroyActivity");
    }

    public void onClick(View view) {

        Bundle bundle = null;
        LaunchArgs params = null;
        switch (view.getId()) {

            case R.id.mainbutton1:
                bundle = new Bundle();
                bundle.putString("preactivity", "mainactivity");
                bundle.putInt("synctype", 1010);
                params = new LaunchArgs(false, Intent.FLAG_ACTIVITY_NEW_TASK, bundle);
                // The same Bundle goes to either screen, so the login screen gets the "synctype"
                // and "preactivity" keys its setup reads, and "mainactivity" lets it auto-login.
                if (!CaApp.getInstance().isInitialized()) {
                    ActivityStack.getInstance().launchActivityWithOptions(LogInActivitiy.class, params);
                    return;
                }
                ActivityStack.getInstance().launchActivityWithOptions(SyncActivity.class, params);
                break;

            case R.id.mainbutton2:
                bundle = new Bundle();
                bundle.putString("preactivity", "mainactivity");
                bundle.putInt("synctype", 1012);
                params = new LaunchArgs(false, Intent.FLAG_ACTIVITY_NEW_TASK, bundle);
                if (!CaApp.getInstance().isInitialized()) {
                    ActivityStack.getInstance().launchActivityWithOptions(LogInActivitiy.class, params);
                    return;
                }
                ActivityStack.getInstance().launchActivityWithOptions(SyncActivity.class, params);
                break;

            case R.id.mainbutton3:
                bundle = new Bundle();
                bundle.putString("preactivity", "mainactivity");
                bundle.putInt("synctype", 1011);
                params = new LaunchArgs(false, Intent.FLAG_ACTIVITY_NEW_TASK, bundle);
                if (!CaApp.getInstance().isInitialized()) {
                    ActivityStack.getInstance().launchActivityWithOptions(LogInActivitiy.class, params);
                    return;
                }
                ActivityStack.getInstance().launchActivityWithOptions(SyncActivity.class, params);
                break;

            case R.id.historyButton:
                // History needs no extras, so a null Bundle is passed.
                params = new LaunchArgs(false, Intent.FLAG_ACTIVITY_NEW_TASK, null);
                ActivityStack.getInstance().launchActivityWithOptions(HistoryActivity.class, params);
                break;

            case R.id.maintext:
                bundle = new Bundle();
                bundle.putString("preactivity", "change");
                bundle.putInt("synctype", 1011);
                // Launched with -1 as the flags value, and "change" is not "mainactivity", so the
                // login screen does not auto-login and the user can enter another account.
                params = new LaunchArgs(false, -1, bundle);
                ActivityStack.getInstance().launchActivityWithOptions(LogInActivitiy.class, params);
                break;
			default:
				break;
        }
    }

    protected void onRestart() {
        super.onRestart();

        // After a restart the label is refreshed from AppConfig the same way as in
        // onReturnFromActivity.
        String currUser = AppConfig.getUsername();
        if (currUser.length() > 0)
            accountView.setText((new StringBuilder(String.valueOf(getResources().getString(R.string.main_account_text)))).append(currUser).toString());
    }
}
