/*
 * Handles the login result. A failure closes the loading dialog and shows an alert whose message
 * depends on the error code. A success saves the username and password to the config preferences,
 * reloads the account, marks the app initialized, notifies the previous activity and opens the
 * next screen based on where login started.
 */
package com.netease.ca.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.netease.ca.R;
import com.netease.ca.app.CaApp;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;

final class LogInCallback extends TaskListener {
	final LogInActivitiy activity;
	
	LogInCallback(LogInActivitiy activity) {
		this.activity = activity;
	}
	
	@Override
	public void onLoginFailed(int code) {
		activity.loadingDialog.dismiss();
		AccountManager.getInstance().removeListener(activity.syncListener);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setTitle(R.string.login_fail);
		String failContent = null;
		// Code 202 selects the bad-username message, 204 the bad-password message, and any other
		// code the generic message.
		if (code == 202) {
			failContent = activity.getResources().getString(R.string.login_fail_bad_username);
		} else if (code == 204) {
			failContent = activity.getResources().getString(R.string.login_fail_bad_password);
		} else {
			failContent = activity.getResources().getString(R.string.login_fail_unknown_reason);
		}
		builder.setMessage(failContent);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.gb_confirm, new SourceDialogListener(this));
		builder.create().show();
	}
	
	@Override
	public void onLoggedIn() {
		
		AccountManager.getInstance().removeListener(activity.syncListener);
		// Each value is committed in its own edit, and commit writes synchronously before
		// returning.
		CaApp.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE)
			.edit().putString("username", activity.username).commit();
		
		CaApp.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE)
			.edit().putString("password", activity.password).commit();
		
		AccountManager.getInstance().reloadAccount();
		
		CaApp.getInstance().markInitialized();
		
		ActivityStack.getInstance().notifyPreviousActivity(null);
		
		// 根据不同的情况跳转
		LaunchArgs args;
		//如果是从首页跳转过来的，就先跳转到同步界面
		if (activity.preActivity.equals("mainactivity")) {
			
			Bundle bundle = new Bundle();
			//将同步方式传递到同步界面
	        bundle.putInt("synctype", activity.syncType);
	        bundle.putString("preactivity", "loginactivity");
	        args = new LaunchArgs(true, -1, bundle);
	        
	        ActivityStack.getInstance().launchActivityWithOptions(SyncActivity.class, args);
		} else if (activity.preActivity.equals("setactivity")) {
			 args = new LaunchArgs();
		     ActivityStack.getInstance().launchActivityWithOptions(SetActivity.class, args);
		} else {
			//其他情况跳转到首页
			args = new LaunchArgs();
			ActivityStack.getInstance().launchActivityWithOptions(MainChooseActivity.class, args);
		}
		
		// The loading dialog closes only after the next screen has been launched.
		activity.loadingDialog.dismiss();
	}
}
