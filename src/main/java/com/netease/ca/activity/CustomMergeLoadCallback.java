/*
 * Completes the pinyin reload started by CustomMergeLoadTask. On success it dismisses and clears
 * the loading dialog held in selectionCallbackHolder, records the row count from queryAllPinyin as
 * totalCount, sets the list background when that count is above zero, and loads the contacts. On
 * failure it only detaches and closes the dialog.
 */
package com.netease.ca.activity;

import android.database.Cursor;
import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;

/**
 * 自定义合并联系人加载回调
 */
final class CustomMergeLoadCallback extends TaskListener {
    private CustomMergeContactActivity activity;

    CustomMergeLoadCallback(CustomMergeContactActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.netease.ca.account.TaskListener#onContactTaskDone(java.lang.Object)
     */
    @Override
    public final void onContactTaskDone(Object result) {
        AccountManager.getInstance().removeListener(this);
        activity.selectionCallbackHolder.dismiss();
        activity.selectionCallbackHolder = null;

        // The cursor is used only for its count and is closed before loadContacts runs.
        final Cursor cursor = AccountManager.getInstance().queryAllPinyin();
        activity.totalCount = cursor.getCount();
        cursor.close();
        if (activity.totalCount > 0) {
            activity.contentLayout.setBackgroundColor(activity.getResources().getColor(R.color.mergecon_list_bg));
        }
        activity.loadContacts();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.netease.ca.account.TaskListener#onContactTaskFailed()
     */
    @Override
    public final void onContactTaskFailed() {
        AccountManager.getInstance().removeListener(this);
        activity.selectionCallbackHolder.dismiss();
        activity.selectionCallbackHolder = null;
    }
}
