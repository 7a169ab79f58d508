/*
 * Toggles the soft keyboard on the group contacts screen when run, showing it if hidden and hiding
 * it if shown.
 */
package com.netease.ca.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * 输入法切换任务
 */
final class GroupContactsToggleKeyboardRunnable implements Runnable {
    private GroupContactsManagerActivity activity;

    GroupContactsToggleKeyboardRunnable(GroupContactsManagerActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS keeps a keyboard that the user opened explicitly.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
