/*
 * Filters the custom merge contact list as the user types. After each change it passes the search
 * box's whole text to contactAdapter.search. The other two TextWatcher hooks are empty.
 */
package com.netease.ca.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 自定义合并联系人搜索监听
 */
final class CustomMergeSearchWatcher implements TextWatcher {
    private CustomMergeContactActivity activity;

    CustomMergeSearchWatcher(CustomMergeContactActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    public final void afterTextChanged(Editable s) {
        // Every edit triggers a new search with the complete text, so the adapter need not track
        // earlier queries.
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
