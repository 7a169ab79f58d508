/*
 * Collects free-text feedback and submits it through AccountManager. ShowKeyboardTask brings up
 * the keyboard one second after setup. On submit a non-cancelable loading dialog appears,
 * resultListener is registered, and startFeedback gets the username, a receiver from resources,
 * the trimmed text, a device summary and a log archive name.
 */
package com.netease.ca.activity;

import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;
import com.netease.ca.app.AppConfig;
import com.netease.ca.util.CommonUtils;
import com.netease.ca.view.LoadingDialog;

/**
 * 反馈
 */
public class FeedBackActivity extends BaseActivity implements OnClickListener {
  LoadingDialog feedbackDialog;
  EditText contentEdit;
  Button submitButton;
  /**
   * Registered before startFeedback is called, so it is in place when the task reports.
   */
  private TaskListener resultListener = new FeedBackCallback(this);

  @Override
  public final void setupActivity() {
    super.setupActivity();
    setContentView(R.layout.feedback);
    submitButton = (Button) findViewById(R.id.btn_submit);
    submitButton.setOnClickListener(this);
    contentEdit = (EditText) findViewById(R.id.et_feedback);
    FeedBackTextWatcher watcher = new FeedBackTextWatcher(this);
    contentEdit.addTextChangedListener(watcher);
    Handler handler = new Handler();
    handler.postDelayed(new ShowKeyboardTask(this), 1000L);
  }

  public void onClick(View v) {
    if (v.getId() == R.id.btn_submit) {
      feedbackDialog = new LoadingDialog(this);
      feedbackDialog.setTitle(R.string.notice);
      feedbackDialog.setMessage(getString(R.string.sending_mail_hint));
      feedbackDialog.setCancelable(false);
      feedbackDialog.show();
      String username = AppConfig.getUsername();
      // An empty stored username is replaced by the anonymous_user string.
      if (username.equals("")) {
        username = getString(R.string.anonymous_user);
      }
      // Builds "screen size;android/release;contactAssist/1.9.0", with the screen size from
      // CommonUtils and the release from Build.
      StringBuffer sb = new StringBuffer();
      sb.append(CommonUtils.getScreenSize(this));
      sb.append(";");
      sb.append("android/" + Build.VERSION.RELEASE);
      sb.append(";");
      sb.append("contactAssist/");
      sb.append("1.9.0");
      AccountManager manager = AccountManager.getInstance();
      manager.addListener(resultListener);
      manager.startFeedback(username, getString(R.string.mail_receiver),
          contentEdit.getText().toString().trim(), sb.toString(),
          "contactAssist_log.zip");
    }
  }

}
