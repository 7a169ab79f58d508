package com.netease.ca.activity;

import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;
import com.netease.ca.app.AppConfig;

/**
 * Callback for a history restore; every ending path but onLoggedIn removes the sync listener and
 * dismisses the restore dialog.
 */
final class HistoryRestoreCallback extends TaskListener {
    private HistoryDetailActivity activity;

    HistoryRestoreCallback(HistoryDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onLoginFailed(int code) {
        // A failed login ends the restore here: it shows the "restore failed" alert.
        AccountManager.getInstance().removeListener(activity.syncListener);
        activity.restoreDialog.dismiss();
        (new android.app.AlertDialog.Builder(activity)).setTitle("提示").setMessage("历史还原失败！").setPositiveButton("知道了", new HistoryLoginFailedListener(this)).show();
    }

    @Override
    public final void onLoggedIn() {
        // After the login, the restore runs with the stored password, the record's time (its
        // recover point) and the chosen restoreMode.
        AccountManager.getInstance().startRecover(AppConfig.getPassword(), activity.record.time, activity.restoreMode);
    }

    @Override
    public final void onRecovered() {
        // On success the listener is removed and the service is restarted before the result dialog
        // appears.
        AccountManager.getInstance().removeListener(activity.syncListener);
        AccountManager.getInstance();
        AccountManager.disconnect();
        activity.restoreDialog.dismiss();
        (new android.app.AlertDialog.Builder(activity)).setTitle("提示").setMessage("历史还原成功！").setNegativeButton("知道 了", new HistoryRestoredListener(this)).show();
    }

    @Override
    public final void onRecoverFailed() {
        // Same cleanup as onRecovered, but the message reports failure.
        AccountManager.getInstance().removeListener(activity.syncListener);
        AccountManager.getInstance();
        AccountManager.disconnect();
        activity.restoreDialog.dismiss();
        (new android.app.AlertDialog.Builder(activity)).setTitle("提示").setMessage("历史还原失败！").setPositiveButton("知道了", new HistoryRestoreFailedListener(this)).show();
    }
}
