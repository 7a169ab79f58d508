/*
 * Dialog button listener for the batch-delete screen that cancels the dialog it was clicked in and
 * does nothing else.
 */
package com.netease.ca.activity;

import android.content.DialogInterface;

final class BatchDeleteCancelListener implements DialogInterface.OnClickListener {
    private BatchDeleteContactActivity activity;

    BatchDeleteCancelListener(BatchDeleteContactActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int i) {
        dialog.cancel();
    }
}
