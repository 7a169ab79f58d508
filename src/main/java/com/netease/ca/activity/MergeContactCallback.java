/*
 * Handles the end of a merge task. Both outcomes cancel the loading dialog and unregister this
 * listener. Success notifies the previous screen with a null bundle and then pops this screen off
 * ActivityStack. Failure shows the merge timeout toast and leaves the screen open.
 */
package com.netease.ca.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;

final class MergeContactCallback extends TaskListener {
    private MergeContactActivity activity;

    MergeContactCallback(MergeContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onContactTaskDone(Object data) {
        activity.loadingDialog.cancel();
        AccountManager.getInstance().removeListener(this);

        ActivityStack.getInstance().notifyPreviousActivity((Bundle) null);
        ActivityStack.getInstance().popActivity();
    }

    @Override
    public final void onContactTaskFailed() {
        activity.loadingDialog.cancel();
        AccountManager.getInstance().removeListener(this);

        Toast toast = Toast.makeText(activity, R.string.msg_merge_timeout, Toast.LENGTH_SHORT);
        toast.show();
    }
}
