/*
 * Routes typing in the group contacts search box to the right list. In mode 1003 the whole text
 * goes to groupSearch after each change; otherwise it goes to contactSearch.
 */
package com.netease.ca.activity;

import android.text.Editable;
import android.text.TextWatcher;
import com.netease.ca.view.ContactSearchView;

/**
 * 分组搜索监听
 */
final class GroupContactsSearchWatcher implements TextWatcher {

    private GroupContactsManagerActivity activity;

    GroupContactsSearchWatcher(GroupContactsManagerActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    public final void afterTextChanged(Editable s) {
        // 确定搜索哪个Adapter
        ContactSearchView contactSearch = null;
        // The mode is read on every change, so switching mode sends later keystrokes to the other
        // list.
        if (activity.mode == 1003) {
            contactSearch = activity.groupSearch;
        } else {
            contactSearch = activity.contactSearch;
        }

        // A null search view is skipped, so typing while that view is unset does nothing.
        if (contactSearch != null) {
            contactSearch.search(s.toString());
        }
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
