/*
 * Leaves search mode on the custom merge screen when back is pressed, by calling hideSearch on the
 * activity.
 */
package com.netease.ca.activity;

import com.netease.ca.view.BackPressListener;

/**
 * 自定义合并联系人搜索返回回调
 */
final class CustomMergeRefreshCallback implements BackPressListener {
    private CustomMergeContactActivity activity;

    CustomMergeRefreshCallback(CustomMergeContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackPressed() {
        activity.hideSearch();
    }
}
