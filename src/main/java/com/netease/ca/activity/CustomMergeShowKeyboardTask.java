/*
 * Asks the input method manager to show the soft keyboard for the custom merge screen's
 * searchEdit, with no flags.
 */
package com.netease.ca.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * 自定义合并联系人展示键盘任务
 */
final class CustomMergeShowKeyboardTask implements Runnable {
    private CustomMergeContactActivity activity;

    CustomMergeShowKeyboardTask(CustomMergeContactActivity activity) {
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
        // Flag 0 makes this a plain request rather than a forced one.
        imm.showSoftInput(activity.searchEdit, 0);
    }
}
