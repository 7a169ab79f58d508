/*
 * Handles confirmation of a batch contact delete. It resets the activity's progress count, shows a
 * cancelable progress dialog, registers the reload listener, then starts deleting the adapter's
 * selected ids and stores the returned value in searchMode.
 */
package com.netease.ca.activity;

import android.content.DialogInterface;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.view.LoadingDialog;

final class ConfirmDeleteListener implements DialogInterface.OnClickListener
{
    private BatchDeleteContactActivity activity;
    
    ConfirmDeleteListener(final BatchDeleteContactActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.activity.totalCount = 0;
        this.activity.loadingDialog = new LoadingDialog(this.activity);
        this.activity.loadingDialog.setTitle(R.string.deleting_title);
        // Replaces "x%" with done/selected, so twelve selected contacts read "0/12".
        final String s = this.activity.getString(R.string.deleted_progress)
                .replace("x%", String.valueOf(this.activity.totalCount) + "/" + this.activity.selectedCount);
        this.activity.loadingDialog.setMessage(s);
        this.activity.loadingDialog.setCancelable(true);
        this.activity.loadingDialog.setOnCancelListener(new GroupContactsCancelListener(this.activity));
        this.activity.loadingDialog.show();
        // Registered before the delete starts, so it is in place for the delete's reports.
        AccountManager.getInstance().addListener(this.activity.reloadListener);
        this.activity.searchMode = AccountManager.getInstance().startDeleteContacts(this.activity.contactAdapter.getSelectedIds());
    }
}
