/*
 * Registration and dispatch share this object's lock. Each callback copies the registered
 * listeners into a snapshot list, posts one Message per listener from it and then empties it, so
 * the listener callbacks run later on each handler's thread, not inside this lock.
 */
package com.netease.ca.account;

import com.netease.ca.log.Logger;
import com.netease.ca.framework.transaction.TransactionListener;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Forwards task failures and results to registered TaskListeners by posting messages to each
 * listener's own handler.
 */
public final class ListenerDispatcher implements TransactionListener {
  /**
   * Registered listeners in the order they were added, created on the first add; addListener keeps
   * the list free of duplicates.
   */
  private List listeners;
  /**
   * Reused scratch copy, filled by syncActiveListeners and emptied after each dispatch.
   */
  private List activeListeners;

  private void syncActiveListeners() {
    synchronized (this) {
      if (activeListeners == null) {
        activeListeners = new LinkedList();
      }
      activeListeners.clear();
      if (listeners != null && listeners.size() != 0) {
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
          activeListeners.add(iterator.next());
        }
      }
    }
  }

  private void clearActiveListeners() {
    if (activeListeners != null) {
      activeListeners.clear();
    }
  }

  @Override
  public final void onFailure(int code, int what, int serial) {
    synchronized (this) {
      syncActiveListeners();
      Iterator iterator = activeListeners.iterator();
      while (iterator.hasNext()) {
        TaskListener listener = (TaskListener) iterator.next();
        // Message what 1 means a failure. The code is boxed at index 1 of the array, which
        // ListenerHandler unpacks. The task code travels in arg1.
        listener.handler.obtainMessage(1, what, serial,
                                       new Object[] { null, code }).
          sendToTarget();
      }
      clearActiveListeners();
    }
  }

  @Override
  public final void onTransactionMessage(int what, int serial, Object data) {
    synchronized (this) {
      // Logs at error level, with a timestamp, for every result message.
      Logger.error("onTransactionMessage",
                   "callSuccess" + System.currentTimeMillis());
      syncActiveListeners();
      Iterator iterator = activeListeners.iterator();
      while (iterator.hasNext()) {
        TaskListener listener = (TaskListener) iterator.next();
        // what 2 marks a result; data goes through unchanged as obj, for the handler to pass to
        // the callback.
        listener.handler.obtainMessage(2, what, serial, data).sendToTarget();
      }
      clearActiveListeners();
    }
  }

  public final void addListener(TaskListener listener) {
    synchronized (this) {
      if (listeners == null) {
        listeners = new LinkedList();
      }
      if (!listeners.contains(listener)) {
        listeners.add(listener);
      }
    }
  }

  public final void removeListener(TaskListener listener) {
    synchronized (this) {
      if (listeners != null) {
        listeners.remove(listener);
      }
    }
  }
}
