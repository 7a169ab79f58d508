/*
 * When run, requests the soft keyboard for the batch-delete screen's search field, passing no
 * flags.
 */
package com.netease.ca.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class ShowSoftInputRunnable implements Runnable {
    private BatchDeleteContactActivity activity;

    ShowSoftInputRunnable(BatchDeleteContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(activity.searchEdit, 0);
    }
}
