/*
 * Tracks a batch delete on BatchDeleteContactActivity. Each Long result advances the progress text
 * in loadingDialog, and any other result ends the task, closes the dialog and reloads the list. A
 * failure closes the dialog and shows a toast without reloading.
 */
package com.netease.ca.activity;

import android.view.View;
import android.widget.Toast;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;

final class BatchDeleteCallback extends TaskListener {
    private BatchDeleteContactActivity activity;

    BatchDeleteCallback(BatchDeleteContactActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onContactTaskDone(Object obj) {
        // A Long marks one finished deletion. For example, with totalCount 2 and selectedCount 10,
        // the count becomes 3 and "x%" in the template is replaced by "3/10".
        if (obj != null && (obj instanceof Long)) {
            activity.totalCount = 1 + activity.totalCount;
            String s = activity.getString(R.string.deleted_progress).replace("x%", (new
                    StringBuilder(String.valueOf(activity.totalCount))).append
                    ("/").append(activity.selectedCount).toString());
            activity.loadingDialog.setMessage(s);
        } else {
            // The listener is detached before the dialog is dismissed, because loadingDialog is
            // null from here on.
            AccountManager.getInstance().removeListener(this);
            activity.loadingDialog.dismiss();
            activity.loadingDialog = null;
            activity.emptyView.setVisibility(View.GONE);
            // The search bar is hidden only while the hint view is GONE.
            if (activity.hintView.getVisibility() == View.GONE) {
                activity.hideSearch();
            }
            activity.loadContacts();
        }
    }

    @Override
    public final void onContactTaskFailed() {
        AccountManager.getInstance().removeListener(this);
        activity.loadingDialog.dismiss();
        activity.loadingDialog = null;
        Toast.makeText(activity, R.string.delete_contacts_fail, Toast.LENGTH_SHORT).show();
    }
}
