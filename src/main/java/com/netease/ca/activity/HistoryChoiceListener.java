package com.netease.ca.activity;

import android.content.DialogInterface;

/**
 * Stores the selected single-choice index as the restore mode used later by
 * HistoryRestoreCallback.
 */
final class HistoryChoiceListener implements DialogInterface.OnClickListener {
    private HistoryDetailActivity activity;

    HistoryChoiceListener(HistoryDetailActivity historydetailactivity) {
        activity = historydetailactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.restoreMode = i;
    }
}
