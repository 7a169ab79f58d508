/*
 * Turns messages posted by ListenerDispatcher back into TaskListener callbacks on the thread whose
 * Looper this handler was created on. what 1 selects a failure callback and what 2 a result
 * callback, and arg1, the task code, picks which one; a code with no case, or any other what,
 * calls nothing.
 */
package com.netease.ca.account;

import android.os.Handler;
import android.os.Message;

final class ListenerHandler extends Handler {
  /**
   * The listener that owns this handler and receives each callback.
   */
  private TaskListener listener;

  ListenerHandler(TaskListener listener) {
    this.listener = listener;
  }

  @Override
  public final void handleMessage(Message msg) {
    switch (msg.what) {
    case 1:
      TaskListener failureListener = listener;
      // The failure code is unboxed for every failure message, even when the callback does not use
      // it. A non-array obj would throw here.
      int code = ((Integer) ((Object[]) msg.obj)[1]).intValue();
      // Maps the task code to its failure callback; only login failure, 1001, receives the
      // unpacked code.
      switch (msg.arg1) {
      case 1010:
        failureListener.onMergeFailed();
        break;
      case 1011:
        failureListener.onDownloadFailed();
        break;
      case 1012:
        failureListener.onUploadFailed();
        break;
      case 1008:
        failureListener.onInitFailed();
        break;
      case 1014:
        failureListener.onCountFailed();
        break;
      case 1020:
        failureListener.onAppListFailed();
        break;
      case 1017:
        failureListener.onExportFailed();
        break;
      case 1019:
        failureListener.onFeedbackFailed();
        break;
      case 1013:
        failureListener.onRecoverFailed();
        break;
      case 1015:
        failureListener.onContactTaskFailed();
        break;
      case 1001:
        failureListener.onLoginFailed(code);
        break;
      case 1016:
        failureListener.onImportFailed();
        break;
      }
      break;
    case 2:
      TaskListener resultListener = listener;
      // Maps the task code to its result callback; upload, merge and download progress, count, app
      // list, export and contact task results receive msg.obj, while the rest take no data.
      // Example: what 2 with arg1 1014 calls onCount(msg.obj).
      switch (msg.arg1) {
      case 1015:
        resultListener.onContactTaskDone(msg.obj);
        break;
      case 1012:
        resultListener.onUploadProgress(msg.obj);
        break;
      case 1014:
        resultListener.onCount(msg.obj);
        break;
      case 1008:
        resultListener.onInitDone();
        break;
      case 1019:
        resultListener.onFeedbackSent();
        break;
      case 1016:
        resultListener.onImported();
        break;
      case 1001:
        resultListener.onLoggedIn();
        break;
      case 1010:
        resultListener.onMergeProgress(msg.obj);
        break;
      case 1020:
        resultListener.onAppList(msg.obj);
        break;
      case 1013:
        resultListener.onRecovered();
        break;
      case 1017:
        resultListener.onExported(msg.obj);
        break;
      case 1011:
        resultListener.onDownloadProgress(msg.obj);
        break;
      }
      break;
    }
    // The base Handler handling runs after the callback for every message.
    super.handleMessage(msg);
  }
}
