/*
 * Dialog click listener holding a SyncActivity; its onClick ignores both the dialog and the button
 * index and does nothing.
 */
package com.netease.ca.activity;

import android.content.DialogInterface;

final class SyncDialogListener implements DialogInterface.OnClickListener {
    private SyncActivity activity;

    SyncDialogListener(SyncActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int i) {
    }
}
