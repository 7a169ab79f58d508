/*
 * Enables the merge button on CustomMergeContactActivity only while more than one contact is
 * selected. It also switches the button's text colour between the active and inactive colours.
 */
package com.netease.ca.activity;

import com.netease.ca.R;
import com.netease.ca.view.SelectionListener;

/**
 * 自定义合并联系人选择监听
 */
final class CustomMergeCountListener implements SelectionListener {
    private CustomMergeContactActivity activity;

    CustomMergeCountListener(CustomMergeContactActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.netease.ca.view.SelectionListener#onSelectionChanged()
     */
    @Override
    public final void onSelectionChanged() {
        // A merge needs at least two contacts. With 1 selected the button stays disabled, and with
        // 2 it turns on.
        if (activity.contactAdapter.getSelectedCount() > 1) {
            activity.mergeButton.setEnabled(true);
            activity.mergeButton.setTextColor(activity.getResources()
                    .getColor(R.color.mergecon_active_text));
        } else {
            activity.mergeButton.setEnabled(false);
            activity.mergeButton.setTextColor(activity.getResources().getColor(
                    R.color.mergecon_inactive_text));
        }
    }
}
