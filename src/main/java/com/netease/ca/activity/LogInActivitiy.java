/*
 * Logs in with a mail account. The form is prefilled from the username and password stored in
 * AppConfig. When the launcher was "mainactivity" and both fields are filled, it logs in
 * automatically after a short delay. login() accepts the username only if it contains "@" and one
 * of EMAIL_SUFFIXES. It then shows a loading dialog the user cannot cancel, registers syncListener
 * with AccountManager and starts the login. The focus handlers and text watchers show or hide the
 * clear buttons, and the launch Bundle must carry "synctype" and "preactivity".
 */
package com.netease.ca.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;
import com.netease.ca.app.AppConfig;
import com.netease.ca.view.LoadingDialog;

import java.util.LinkedList;

public class LogInActivitiy extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    AutoCompleteTextView usernameInput;
    EditText passwordInput;
    ImageView clearUsernameButton;
    ImageView clearPasswordButton;
    Button loginButton;
    LinkedList recentItems;
    String username;
    String password;
    LoadingDialog loadingDialog;
    /**
     * syncType and preActivity are copied from the launching Bundle in setupActivity.
     */
    int syncType;
    String preActivity;
    /**
     * A username is accepted when it contains any of these anywhere, not only at the end.
     */
    public static final String[] EMAIL_SUFFIXES = {"@163.com", "@126.com", "@yeah.net"
                                           , "@vip.163.com", "@vip.126.com", "@188.com"};
    private TextView forgotPasswordView;
    private TextView registerView;

    private TextWatcher usernameWatcher = new LogInTextWatcher(this);
    private TextWatcher passwordWatcher = new LogInPasswordWatcher(this);
    TaskListener syncListener;

    public LogInActivitiy() {
        recentItems = new LinkedList();
        syncListener = new LogInCallback(this);
    }

    // True if the text starts with "1" and consists only of digits
    static boolean isPhoneNumber(String text) {
        if (text != null && text.startsWith("1")) {
            Log.d("yes", new StringBuilder("msg:").append(text).toString());
            // Every character must be a digit: "1234" gives true, "12a" gives false, and an empty
            // string fails the startsWith check and gives false.
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                if (ch < '0' || ch > '9') {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    final void login() {
        boolean isEmail = false;
        username = usernameInput.getText().toString().trim();
        // With no "@" only a prompt toast is shown, isEmail stays false and no login starts.
        if (username.indexOf("@") >= 0) {
            int i = 0;
            do {
                if (i >= EMAIL_SUFFIXES.length) {
                    Toast.makeText(this, R.string.net163_email_error, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (username.indexOf(EMAIL_SUFFIXES[i]) >= 0) {
                    isEmail = true;
                    break;
                }
                i++;
            } while (true);
        } else {
            Toast.makeText(this, R.string.net163_email_empty_prompt, Toast.LENGTH_SHORT).show();
        }
        if (isEmail) {
            // Both fields are read again, trimmed, so the password loses leading and trailing
            // spaces too.
            username = usernameInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setTitle(R.string.check_loading_title);
            // Not cancelable, so the dialog stays up until code elsewhere closes it.
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(getText(R.string.check_loading_text));
            loadingDialog.show();
            // The listener is added before startLogin so that it is already registered when the
            // login reports back.
            AccountManager.getInstance().addListener(syncListener);
            AccountManager.getInstance().startLogin(username, password);
        }
    }

    @Override
    public final void setupActivity() {
        super.setupActivity();

        Bundle bundle = getIntent().getExtras();
        // getExtras() must not be null here, and "preactivity" must be present because preActivity
        // is compared with equals below.
        syncType = bundle.getInt("synctype");
        preActivity = bundle.getString("preactivity");
        setContentView(R.layout.login);
        loginButton = (Button)this.findViewById(R.id.loginButton);
        loginButton.setOnClickListener(this);
        loginButton.setOnFocusChangeListener(this);
        forgotPasswordView = (TextView)this.findViewById(R.id.forgot_password);
        forgotPasswordView.setOnClickListener(this);
        
        registerView = (TextView)this.findViewById(R.id.register);
        registerView.setOnClickListener(this);
        usernameInput = (AutoCompleteTextView)this.findViewById(R.id.usernameInput);
        String recentUser = AppConfig.getUsername();
        usernameInput.setText(recentUser);
        usernameInput.addTextChangedListener(usernameWatcher);
        usernameInput.setOnFocusChangeListener(this);
        passwordInput = (EditText)this.findViewById(R.id.passwordInput);
        passwordInput.addTextChangedListener(passwordWatcher);
        passwordInput.setOnFocusChangeListener(this);
        clearUsernameButton = (ImageView)this.findViewById(R.id.clearUsernameButton);
        clearUsernameButton.setOnClickListener(this);
        clearPasswordButton = (ImageView)this.findViewById(R.id.clearPasswordButton);
        clearPasswordButton.setOnClickListener(this);
        String pwd = AppConfig.getPassword();
        passwordInput.setText(pwd);
        usernameInput.setSelection(usernameInput.length());
        // Automatically login
        if (preActivity.equals("mainactivity") && usernameInput.length() != 0 && passwordInput.length() != 0) {
            // Closes any suggestion list that setting the text may have opened, then runs
            // LogInCheckTask 50 ms later on this thread's Handler.
            usernameInput.dismissDropDown();
            (new Handler()).postDelayed(new LogInCheckTask(this), 50L);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.loginButton:
                login();
                break;
            case R.id.clearUsernameButton:
                // Clearing the username also clears the password.
                usernameInput.setText("");
                passwordInput.setText("");
                clearUsernameButton.setVisibility(View.INVISIBLE);
                break;
            case R.id.clearPasswordButton:
                passwordInput.setText("");
                clearPasswordButton.setVisibility(View.INVISIBLE);
                break;
            case R.id.forgot_password:
            	onForgotPasswordClicked();
            	break;
            case R.id.register:
            	onRegisterClicked();
            	break;
        }
    }
    
    /**
     * Opens the password-recovery page in whatever app handles ACTION_VIEW for the URL.
     */
    private void onForgotPasswordClicked() {
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://passport.example/RecoverPasswd1.shtml"));
    	this.startActivity(intent);
    }
    
    /**
     * Opens the registration page the same way.
     */
    private void onRegisterClicked() {
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://signup.example/waptools/regist/regUrs"));
    	this.startActivity(intent);
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()) {
            case R.id.usernameInput:
                // The clear button shows only while the field has focus and holds non-blank text;
                // losing focus always hides it.
                if (usernameInput.getText().toString().trim().length() != 0 && b) {
                    clearUsernameButton.setVisibility(View.VISIBLE);
                } else {
                    clearUsernameButton.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.passwordInput:
                if (passwordInput.getText().toString().trim().length() != 0 && b) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }
}
