/*
 * Base class for task callbacks: every method is an empty default, so a subclass overrides only
 * the outcomes it needs and registers itself through AccountManager.addListener.
 */
package com.netease.ca.account;

import android.os.Handler;

public class TaskListener {
  /**
   * Built during construction with no Looper argument, so it binds to the constructing thread's
   * Looper; create listeners on a thread that has one, such as the main thread.
   */
  Handler handler = new ListenerHandler(this);
  public void onAppListFailed() {}

  public void onLoginFailed(int code) {}

  public void onAppList(Object data) {}

  public void onLoggedIn() {}

  public void onCount(Object message) {}

  public void onRecovered() {}

  public void onDownloadProgress(Object message) {}

  public void onRecoverFailed() {}

  public void onUploadProgress(Object message) {}

  public void onCountFailed() {}

  public void onMergeProgress(Object message) {}

  public void onInitDone() {}

  public void onContactTaskDone(Object message) {}

  public void onInitFailed() {}

  public void onExported(Object message) {}

  public void onDownloadFailed() {}

  public void onUploadFailed() {}

  public void onMergeFailed() {}

  public void onContactTaskFailed() {}

  public void onImported() {}

  public void onImportFailed() {}

  public void onExportFailed() {}

  public void onFeedbackSent() {}

  public void onFeedbackFailed() {}
}
