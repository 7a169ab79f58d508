/*
 * Listens for the end of a contact task. Either outcome unregisters this listener from
 * AccountManager, then dismisses and nulls the activity's loading dialog; only success also shows
 * the resync-done toast.
 */
package com.netease.ca.activity;

import android.widget.Toast;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;

final class MainChooseCallback extends TaskListener {
    private MainChooseActivity activity;

    MainChooseCallback(MainChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onContactTaskDone(Object data) {
        // Unregistering first means later task results no longer reach this listener.
        AccountManager.getInstance().removeListener(this);

        activity.loadingDialog.dismiss();
        activity.loadingDialog = null;

        Toast toast = Toast.makeText(activity, R.string.msg_resync_done, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public final void onContactTaskFailed() {
        AccountManager.getInstance().removeListener(this);

        activity.loadingDialog.dismiss();
        activity.loadingDialog = null;
    }
}
