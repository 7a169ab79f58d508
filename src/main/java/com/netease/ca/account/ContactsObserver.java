/*
 * Keeps a volatile flag that onChange sets and only clearChanged resets, so repeated notifications
 * collapse into one pending change.
 */
package com.netease.ca.account;

import android.database.ContentObserver;

public final class ContactsObserver extends ContentObserver {
  private volatile boolean changed;

  public ContactsObserver() {
    // No handler is given, so onChange runs directly on the thread that delivers the notification.
    super(null);
  }

  public final boolean isChanged() {
    return changed;
  }
  public final void clearChanged() {
    this.changed = false;
  }

  @Override
  public final void onChange(boolean selfChange) {
    super.onChange(selfChange);
    changed = true;
  }
}
