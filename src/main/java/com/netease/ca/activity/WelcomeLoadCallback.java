/*
 * Ends the welcome screen's startup load. It detaches itself, starts AccountManager observing and
 * stops the loading animation. After two seconds it moves on to the guidelines on first launch, or
 * to the main choice otherwise. A failure only detaches the listener, so the screen stays where it
 * is.
 */
package com.netease.ca.activity;

import android.os.Handler;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;
import com.netease.ca.app.AppConfig;

/**
 * 程序启动加载回调
 */
final class WelcomeLoadCallback extends TaskListener {
    private WelcomeActivity activity;

    WelcomeLoadCallback(WelcomeActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.netease.ca.account.TaskListener#onContactTaskDone(java.lang.Object)
     */
    @Override
    public final void onContactTaskDone(Object data) {
        AccountManager.getInstance().removeListener(this);

        AccountManager.getInstance().startObserving();

        if (activity.loadingAnimation.isRunning()) {
            activity.loadingAnimation.stop();
        }

        if (AppConfig.isFirstLaunch()) {
            // The Handler is bound to the calling thread's looper, so this callback must run on a
            // thread that has one. 2000L is the delay in milliseconds.
            new Handler().postDelayed(new GuidelinesRunnable(this), 2000L);
        } else {
            new Handler().postDelayed(new MainChooseRunnable(this), 2000L);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.netease.ca.account.TaskListener#onContactTaskFailed()
     */
    @Override
    public final void onContactTaskFailed() {
        AccountManager.getInstance().removeListener(this);
    }
}
