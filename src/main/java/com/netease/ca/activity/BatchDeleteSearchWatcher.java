/*
 * Keeps the batch delete list filtered as the user types. After every edit, the whole current text
 * of the search box is handed to contactAdapter.search. The before-change and on-change hooks do
 * nothing.
 */
package com.netease.ca.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 批量删除搜索监听
 */
final class BatchDeleteSearchWatcher implements TextWatcher {

    /*
     * 批量删除界面
     */
    private BatchDeleteContactActivity activity;

    BatchDeleteSearchWatcher(BatchDeleteContactActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    public final void afterTextChanged(Editable s) {
        // The full text is sent each time rather than just the changed range, so each search
        // stands on its own.
        activity.contactAdapter.search(s.toString());
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
     * int, int, int)
     */
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int,
     * int, int)
     */
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
