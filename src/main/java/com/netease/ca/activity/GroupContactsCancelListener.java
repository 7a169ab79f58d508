package com.netease.ca.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import com.netease.ca.account.AccountManager;

/**
 * 任务取消监听
 */
final class GroupContactsCancelListener implements OnCancelListener {

    private BatchDeleteContactActivity activity;

    GroupContactsCancelListener(BatchDeleteContactActivity activity) {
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
        // Cancelling the dialog stops the task whose serial is kept in searchMode.
        AccountManager.cancelTask(activity.searchMode);
    }
}
