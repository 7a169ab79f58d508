/*
 * Closes the search mode of the group contacts screen on a back press, by calling hideSearch on
 * GroupContactsManagerActivity.
 */
package com.netease.ca.activity;

import com.netease.ca.view.BackPressListener;

/**
 * 分组联系人搜索返回回调
 */
final class GroupContactsCallback implements BackPressListener {
    private GroupContactsManagerActivity activity;

    GroupContactsCallback(GroupContactsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackPressed() {
        activity.hideSearch();
    }
}
