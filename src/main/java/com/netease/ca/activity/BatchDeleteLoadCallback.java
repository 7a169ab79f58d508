/*
 * Finishes the data load started for BatchDeleteContactActivity. On success it closes
 * deleteDialog, counts every contact returned by queryAllPinyin, tints the content background when
 * that count is above zero, and fills the list. On failure it only detaches and closes the dialog,
 * leaving the list unloaded.
 */
package com.netease.ca.activity;

import android.database.Cursor;
import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;

/**
 * 删除联系人数据加载回调
 */
final class BatchDeleteLoadCallback extends TaskListener {

    /*
     * 删除联系人界面
     */
    private BatchDeleteContactActivity activity;

    BatchDeleteLoadCallback(BatchDeleteContactActivity activity) {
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
        activity.deleteDialog.dismiss();
        activity.deleteDialog = null;

        // The cursor is used only for its row count and is closed right away. initialCount keeps
        // that number for the activity.
        final Cursor cursor = AccountManager.getInstance().queryAllPinyin();
        activity.initialCount = cursor.getCount();
        cursor.close();
        if (activity.initialCount > 0) {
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
        activity.deleteDialog.dismiss();
        activity.deleteDialog = null;
    }
}
