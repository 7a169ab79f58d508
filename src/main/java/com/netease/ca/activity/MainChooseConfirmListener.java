/*
 * Handles the confirm button of the account choice dialog. If the picked index differs from the
 * current one, it saves that entry's key and value as the default sync account and type, refreshes
 * the shown default, then shows a non-cancelable loading dialog. It then registers the activity's
 * callback and starts reloading all accounts.
 */
package com.netease.ca.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.app.AppConfig;
import com.netease.ca.view.LoadingDialog;

final class MainChooseConfirmListener implements OnClickListener {
    private MainChooseActivity activity;

    MainChooseConfirmListener(MainChooseActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Confirming the already current account only closes the dialog.
        if (activity.selectedIndex != activity.currentIndex) {
            AppConfig.setDefaultSyncAccount(activity.accounts[activity.selectedIndex].key);
            AppConfig.setDefaultSyncAccountType(activity.accounts[activity.selectedIndex].value);
            activity.showDefaultAccount();

            // 启动同步
            activity.loadingDialog = new LoadingDialog(activity);
            activity.loadingDialog.setTitle(R.string.progress_title);
            activity.loadingDialog.setMessage(activity.getString(R.string.msg_resync));
            activity.loadingDialog.setCancelable(false);
            activity.loadingDialog.show();
            AccountManager.getInstance().addListener(activity.callback);
            AccountManager.getInstance().startReloadAll();
        }
    }
}
