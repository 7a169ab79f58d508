/*
 * Stores the tapped item of the choice dialog as selectedIndex; MainChooseConfirmListener later
 * compares it with currentIndex.
 */
package com.netease.ca.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class MainChooseSelectListener implements OnClickListener {
    private MainChooseActivity activity;

    MainChooseSelectListener(MainChooseActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.selectedIndex = which;
    }
}
