/*
 * When run, launches MainChooseActivity through ActivityStack with default LaunchArgs, so clearTop
 * is true.
 */
package com.netease.ca.activity;

final class MainChooseRunnable implements Runnable {
    private WelcomeLoadCallback host;

    MainChooseRunnable(WelcomeLoadCallback host) {
        this.host = host;
    }

    public final void run() {
        ActivityStack.getInstance().launchActivityWithOptions(MainChooseActivity.class, new LaunchArgs());
    }
}
