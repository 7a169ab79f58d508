/*
 * Records the clicked item index as the activity's restoreMode, so choosing the second item sets
 * it to 1.
 */
package com.netease.ca.activity;

import android.content.DialogInterface;

final class HistoryChoiceListener implements DialogInterface.OnClickListener {
    private HistoryDetailActivity activity;

    HistoryChoiceListener(HistoryDetailActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int i) {
        activity.restoreMode = i;
    }
}
