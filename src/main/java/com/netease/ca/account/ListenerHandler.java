package com.netease.ca.account;

import android.os.Handler;
import android.os.Message;

/**
 * Runs on the listener's looper and maps a message kind and task code in arg1 to a callback. Codes
 * not listed are ignored.
 */
final class ListenerHandler extends Handler {
  private TaskListener listener;

  ListenerHandler(TaskListener listener) {
    this.listener = listener;
  }

  @Override
  public final void handleMessage(Message msg) {
    switch (msg.what) {
    case 1:
      TaskListener progressListener = listener;
      // The progress value is unboxed for every progress message, even when the code does not use
      // it. A non-array obj would throw here.
      int progress = ((Integer) ((Object[]) msg.obj)[1]).intValue();
      switch (msg.arg1) {
      case 1010:
        progressListener.onRetry();
        break;
      case 1011:
        progressListener.onBegin();
        break;
      case 1012:
        progressListener.onEnd();
        break;
      case 1008:
        progressListener.onRefresh();
        break;
      case 1014:
        progressListener.onResume();
        break;
      case 1020:
        progressListener.onStart();
        break;
      case 1017:
        progressListener.onReset();
        break;
      case 1019:
        progressListener.onDestroy();
        break;
      case 1013:
        progressListener.onPause();
        break;
      case 1015:
        progressListener.onTimeout();
        break;
      case 1001:
        progressListener.onProgress(progress);
        break;
      case 1016:
        progressListener.onOpen();
        break;
      }
      break;
    case 2:
      TaskListener resultListener = listener;
      // The same code can map to different callbacks than in progress messages; for example, 1015
      // is onTimeout for progress but onLoad for a result.
      switch (msg.arg1) {
      case 1015:
        resultListener.onLoad(msg.obj);
        break;
      case 1012:
        resultListener.onAdd(msg.obj);
        break;
      case 1014:
        resultListener.onError(msg.obj);
        break;
      case 1008:
        resultListener.onFinish();
        break;
      case 1019:
        resultListener.onDone();
        break;
      case 1016:
        resultListener.onClose();
        break;
      case 1001:
        resultListener.onStop();
        break;
      case 1010:
        resultListener.onRemove(msg.obj);
        break;
      case 1020:
        resultListener.onResult(msg.obj);
        break;
      case 1013:
        resultListener.onCancel();
        break;
      case 1017:
        resultListener.onSync(msg.obj);
        break;
      case 1011:
        resultListener.onUpdate(msg.obj);
        break;
      }
      break;
    }
    super.handleMessage(msg);
  }
}
