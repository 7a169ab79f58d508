/*
 * Opens the merge screen for a tapped search result. The view id is its index into
 * activity.groups, and that group's ids go into a Bundle under "ids". The launch keeps clearTop
 * false and uses single-top plus new-task flags.
 */
package com.netease.ca.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

final class SearchResultClickListener implements OnClickListener {
    private SearchSameNameContactActivity activity;

    SearchResultClickListener(SearchSameNameContactActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        int pos = v.getId();

        // 启动合并界面
        Bundle args = new Bundle();
        args.putLongArray("ids", activity.groups[pos].ids);
        LaunchArgs launch = new LaunchArgs(false, Intent.FLAG_ACTIVITY_NEW_TASK, args);
        ActivityStack.getInstance().launchActivityWithOptions(MergeContactActivity.class, launch);
    }
}
