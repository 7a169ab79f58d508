/*
 * A confirm button that shows a loading dialog, registers the activity's taskListener and starts
 * removing the selected contacts from groupId.
 */
package com.netease.ca.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import com.netease.ca.account.AccountManager;

/**
 * 确认启动任务
 */
final class GroupContactsStartListener implements OnClickListener {

    private GroupContactsManagerActivity activity;

    GroupContactsStartListener(GroupContactsManagerActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.DialogInterface.OnClickListener#onClick(android.
     * content.DialogInterface, int)
     */
    public final void onClick(DialogInterface dialog, int which) {
        activity.createLoadingDialog().show();
        AccountManager.getInstance().addListener(activity.taskListener);
        // The returned id is stored in taskId. GroupContactsDismissListener passes taskId to
        // cancelTask when the dialog is cancelled.
        activity.taskId = AccountManager.getInstance().startRemoveGroupMembers(activity.contactSearch.getSelectedIds(),
                activity.groupId);
    }
}
