/*
 * Back-press callback for the batch-delete screen: pressing back closes that screen's search
 * through its hideSearch method.
 */
package com.netease.ca.activity;

import com.netease.ca.view.BackPressListener;

/**
 * 批量删除联系人搜索返回回调
 */
final class BatchDeleteBackListener implements BackPressListener {
    private BatchDeleteContactActivity activity;

    BatchDeleteBackListener(BatchDeleteContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackPressed() {
        activity.hideSearch();
    }
}
