/*
 * Shows a non-cancelable loading dialog on the batch-delete screen, then registers
 * contactsListener and starts the pinyin reload.
 */
package com.netease.ca.activity;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.view.LoadingDialog;

final class ShowProgressRunnable implements Runnable
{
    private BatchDeleteContactActivity activity;
    
    ShowProgressRunnable(final BatchDeleteContactActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.deleteDialog = new LoadingDialog(this.activity);
        this.activity.deleteDialog.setTitle(R.string.deleting_title);
        this.activity.deleteDialog.setMessage(this.activity.getString(R.string.loading_contacts));
        this.activity.deleteDialog.setCancelable(false);
        this.activity.deleteDialog.show();
        // Registered before the reload starts, so it is in place when the reload reports back.
        AccountManager.getInstance().addListener(this.activity.contactsListener);
        AccountManager.getInstance().startReloadPinyin();
    }
}
