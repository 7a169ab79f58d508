package com.netease.ca.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import com.netease.ca.account.AccountManager;

/**
 * 任务取消监听
 */
final class GroupContactsDismissListener implements OnCancelListener {

    private GroupContactsManagerActivity activity;

    GroupContactsDismissListener(GroupContactsManagerActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.DialogInterface.OnCancelListener#onCancel(android.
     * content.DialogInterface)
     */
    public final void onCancel(DialogInterface dialog) {
        // The instance call is kept only to create the manager; the cancel itself is static.
        AccountManager.getInstance();
        // Cancelling stops the task of the stored taskId, so taskId must be set before the dialog
        // can be cancelled.
        AccountManager.cancelTask(activity.taskId);
    }
}
