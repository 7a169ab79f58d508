/*
 * Shows the soft keyboard for the group contacts screen's searchEdit through the input method
 * manager, with no flags, when run.
 */
package com.netease.ca.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * 显示输入法任务
 */
final class GroupContactsShowKeyboardRunnable implements Runnable {
    private GroupContactsManagerActivity activity;

    GroupContactsShowKeyboardRunnable(GroupContactsManagerActivity activity) {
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
        // Flag 0 requests a normal show rather than a forced one.
        imm.showSoftInput(activity.searchEdit, 0);
    }
}
