/*
 * A dialog button handler whose action depends on which screen opened the login flow. That screen
 * is read from preActivity on the LogInCallback's activity.
 */
package com.netease.ca.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * 按来源界面处理对话框按钮
 */
final class SourceDialogListener implements OnClickListener {

    private LogInCallback source;

    SourceDialogListener(LogInCallback source) {
        this.source = source;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.DialogInterface.OnClickListener#onClick(android.
     * content.DialogInterface, int)
     */
    public final void onClick(DialogInterface dialog, int which) {
        // From "mainactivity" the dialog is just cancelled, from "setactivity" SetActivity is
        // launched, and any other value does nothing. preActivity must be non-null.
        if (source.activity.preActivity.equals("mainactivity")) {
            dialog.cancel();
        } else if (source.activity.preActivity.equals("setactivity")) {
            ActivityStack.getInstance().launchActivityWithOptions(SetActivity.class, new LaunchArgs());
        }
    }
}
