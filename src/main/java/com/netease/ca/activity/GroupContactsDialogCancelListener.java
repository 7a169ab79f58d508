/*
 * A dialog button handler that cancels the dialog rather than just dismissing it.
 */
package com.netease.ca.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * 对话框取消按钮监听
 */
final class GroupContactsDialogCancelListener implements OnClickListener {

    private GroupContactsManagerActivity activity;

    GroupContactsDialogCancelListener(GroupContactsManagerActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.DialogInterface.OnClickListener#onClick(android.
     * content.DialogInterface, int)
     */
    public final void onClick(DialogInterface dialog, int which) {
        // Because cancel is used rather than dismiss, any OnCancelListener set on the dialog also
        // runs.
        dialog.cancel();
    }
}
