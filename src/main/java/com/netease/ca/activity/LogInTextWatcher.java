/*
 * Keeps the login screen's username controls in step with what is typed and rebuilds the username
 * suggestion list on every change. After each edit, the clear-username button and the login button
 * are re-evaluated from the activity's username and password fields. While the text changes, the
 * activity's shared recentItems list is refilled from the typed text and
 * LogInActivitiy.EMAIL_SUFFIXES. That list is then wrapped in a fresh adapter on the username
 * field.
 */
package com.netease.ca.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;

import com.netease.ca.R;

final class LogInTextWatcher implements TextWatcher
{
	private LogInActivitiy activity;

	LogInTextWatcher(LogInActivitiy activity)
	{
		this.activity = activity;
	}

	/***
	 * 根据用户名是否为零
	 */
	public final void afterTextChanged(Editable editable)
	{
		// The clear button shows only while the username is non-empty and the field has focus; an
		// empty field or lost focus hides it.
		if((activity.usernameInput.getText().length() != 0) && activity.usernameInput.hasFocus())
		{
			activity.clearUsernameButton.setVisibility(View.VISIBLE);
		}
		else
		{
			activity.clearUsernameButton.setVisibility(View.INVISIBLE);
		}

		// Both fields are read on every call, whichever field changed, so login is enabled only
		// when username and password are both non-empty.
		if((activity.usernameInput.getText().length() != 0) && (activity.passwordInput.getText().length() != 0))
		{
			activity.loginButton.setEnabled(true);
		}
		else
		{
			activity.loginButton.setEnabled(false);
		}
	}

	public final void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3)
	{

	}

	/***
	 * 当用户名编辑框内容改变时
	 */
	public final void onTextChanged(CharSequence s, int arg1, int arg2, int arg3)
	{
		// The list is cleared first so suggestions are rebuilt from scratch on each keystroke,
		// with no stale entries left over.
		activity.recentItems.clear();
		String editString = s.toString();

		// With no '@', the typed text itself is offered if it passes isPhoneNumber, followed by
		// the text with each suffix appended.
		if(editString.indexOf("@") == -1)
		{
			if(LogInActivitiy.isPhoneNumber(editString))
			{
				activity.recentItems.add(editString);
			}
			for(String string : LogInActivitiy.EMAIL_SUFFIXES)
			{
				activity.recentItems.add(new StringBuilder(String.valueOf(editString)).append(string).toString());
			}
		}
		else
		{
			Log.d("@", new StringBuilder("s").append(s).toString());
			if(editString.indexOf(editString.length() - 1) == '@')
			{
				for(String string : LogInActivitiy.EMAIL_SUFFIXES)
				{
					activity.recentItems.add(new StringBuilder(String.valueOf(editString)).append(string).toString());
				}
			}
			else
			{
				// The text is split at the first '@'. For "bob@16", currentHost is "16" and
				// mainString is "bob", and each suffix containing "16" is appended to "bob".
				int index = editString.indexOf("@");
				String currentHost = editString.substring(index + 1);
				String mainString = editString.substring(0, index);
				for(String host : LogInActivitiy.EMAIL_SUFFIXES)
				{
					if(host.indexOf(currentHost) != -1)
					{
						activity.recentItems.add(new StringBuilder(String.valueOf(mainString)).append(host).toString());
					}
				}
			}
		}

		// A new adapter over recentItems replaces the old one on every change.
		ArrayAdapter arrayAdapter = new ArrayAdapter(activity, R.layout.simple_spinner_dropdown_item,
				activity.recentItems);
		Log.d("msg", "msg:");
		activity.usernameInput.setAdapter(arrayAdapter);
		activity.usernameInput.invalidate();
	}
}
