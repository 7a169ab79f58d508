package com.netease.ca.account;

import android.os.Handler;

/**
 * Base class for task callbacks; every method does nothing, so subclasses override only what they
 * need. The handler is created with the object, so it binds to the looper of the constructing
 * thread.
 */
public class TaskListener {
  Handler handler = new ListenerHandler(this);
  public void onStart() {}

  public void onProgress(int data) {}

  public void onResult(Object data) {}

  public void onStop() {}

  public void onError(Object message) {}

  public void onCancel() {}

  public void onUpdate(Object message) {}

  public void onPause() {}

  public void onAdd(Object message) {}

  public void onResume() {}

  public void onRemove(Object message) {}

  public void onFinish() {}

  public void onLoad(Object message) {}

  public void onRefresh() {}

  public void onSync(Object message) {}

  public void onBegin() {}

  public void onEnd() {}

  public void onRetry() {}

  public void onTimeout() {}

  public void onClose() {}

  public void onOpen() {}

  public void onReset() {}

  public void onDone() {}

  public void onDestroy() {}
}
