/*
 * Follows an add or remove task on the group contacts screen. Each Long result is one processed
 * contact and updates the count in loadingDialog. Any other result ends the task, passes groupId
 * back to the previous activity and closes the screen. A failure closes the loading dialog and
 * shows a non-cancelable warning whose confirm button leaves through GroupContactsHomeListener.
 */
package com.netease.ca.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;

/**
 * 分组联系人任务进度回调
 */
final class GroupContactsProgressCallback extends TaskListener {

    private GroupContactsManagerActivity activity;

    GroupContactsProgressCallback(GroupContactsManagerActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.netease.ca.account.TaskListener#onContactTaskDone(java.lang.Object)
     */
    @Override
    public final void onContactTaskDone(Object result) {
        // A null or non-Long result is the completion signal. The return keeps the progress code
        // below from using the nulled dialog.
        if (result == null || !(result instanceof Long)) {
            AccountManager.getInstance().removeListener(this);
            activity.loadingDialog.dismiss();
            activity.loadingDialog = null;

            final Bundle bundle = new Bundle();
            bundle.putLong("contactGroupId", activity.groupId);
            ActivityStack.getInstance().notifyPreviousActivity(bundle);
            ActivityStack.getInstance().popActivity();
            return;
        }

        activity.progressCount++;

        String msg = null;
        // Mode 1002 uses the add template and every other mode uses the remove template. For
        // example, progressCount 4 of totalCount 12 replaces "x%" with "4/12".
        if (activity.mode == 1002) {
            msg = activity.getString(R.string.actv_contact_grp_pro_dial_add);
        } else {
            msg = activity.getString(R.string.actv_contact_grp_pro_dial_remove);
        }
        msg = msg.replace("x%", new StringBuilder().append(activity.progressCount).append("/")
                .append(activity.totalCount).toString());
        activity.loadingDialog.setMessage(msg);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.netease.ca.account.TaskListener#onContactTaskFailed()
     */
    @Override
    public final void onContactTaskFailed() {
        AccountManager.getInstance().removeListener(this);
        activity.loadingDialog.dismiss();
        activity.loadingDialog = null;

        String titleStr = null;
        // Modes 1003 and 1002 each get their own message. For any other mode titleStr stays null,
        // and the alert shows no message text.
        if (activity.mode == 1003) {
            titleStr = activity.getString(R.string.actv_contact_grp_edin_toast);
        } else if (activity.mode == 1002) {
            titleStr = activity.getString(R.string.actv_contact_grp_pro_dial_add_timeout);
        }

        GroupContactsManagerActivity context = activity;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.warning);
        builder.setMessage(titleStr);
        builder.setCancelable(false);
        // Confirming the alert reports a contactGroupId of -1 rather than groupId, then pops the
        // screen.
        builder.setPositiveButton(context.getString(R.string.confirm), new GroupContactsHomeListener(context));
        final Dialog dialog = builder.create();
        dialog.show();
    }
}
