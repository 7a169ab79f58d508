package com.netease.ca.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.netease.ca.R;
import com.netease.ca.view.LoadingDialog;

final class MergeConfirmListener implements OnClickListener {
    private MergeContactActivity activity;

    MergeConfirmListener(MergeContactActivity activity) {
        this.activity = activity;
    }

    /**
     * The merge is started before the loading dialog is built. Its callback comes through this
     * thread's looper, so it runs after this method has shown the dialog.
     */
    public final void onClick(DialogInterface dialog, int which) {
        // 开始合并
        MergeContactActivity.mergeSelectedFields(activity);

        activity.loadingDialog = new LoadingDialog(activity);
        activity.loadingDialog.setTitle(R.string.progress_title);
        activity.loadingDialog.setMessage(activity.getText(R.string.msg_merging));
        // The dialog is non-cancelable, so it closes only through MergeContactCallback.
        activity.loadingDialog.setCancelable(false);
        activity.loadingDialog.show();
    }
}
