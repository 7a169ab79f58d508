/*
 * Base for the app's screens: onCreate drops the title bar and locks portrait before calling
 * setupActivity, the hook subclasses override to build their views. The title feature must be
 * requested before setContentView, which is why it comes first. setupActivity pushes the activity
 * onto ActivityStack and onDestroy removes it, so overrides must call super. An intent flagged to
 * reorder to front moves the activity to the top of ActivityStack.
 */
package com.netease.ca.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

public class BaseActivity extends Activity {
    private int featureWindow = Window.FEATURE_NO_TITLE;
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    @SuppressWarnings("rawtypes")
    private Class activityClass;

    public BaseActivity() {
        super();
        activityClass = getClass();
    }

    public void setupActivity() {
        ActivityStack.getInstance().push(this);
    }

    public void onReturnFromActivity(@SuppressWarnings("rawtypes") Class activityClass, Bundle data) {
        //-- derived class to override
    }

    public void unregister() {
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(featureWindow);
        setRequestedOrientation(screenOrientation);
        setupActivity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        unregister();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int mask = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
        if ((intent.getFlags() & mask) != 0) {
            ActivityStack.getInstance().bringToFront(this);
        }
    }

}
