package com.netease.ca.activity;

import android.content.DialogInterface;

/**
 * Negative-button handler; the stored activity is never read here.
 */
final class CancelDialogListener2 implements DialogInterface.OnClickListener {
    private BatchDeleteContactActivity activity;

    CancelDialogListener2(BatchDeleteContactActivity batchdeletecontactactivity) {
        activity = batchdeletecontactactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        // Cancelling, not dismissing, triggers any cancel listener on the dialog.
        dialoginterface.cancel();
    }
}
