/*
 * Dialog button handler whose only action is cancelling the dialog; the merge screen stays open.
 */
package com.netease.ca.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class MergeCancelListener implements OnClickListener {
    private MergeContactActivity activity;

    MergeCancelListener(MergeContactActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
