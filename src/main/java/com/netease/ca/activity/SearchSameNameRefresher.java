/*
 * Runnable whose only action is calling refresh on the held search activity.
 */
package com.netease.ca.activity;

final class SearchSameNameRefresher implements Runnable {
    private SearchSameNameContactActivity activity;

    SearchSameNameRefresher(SearchSameNameContactActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.refresh();
    }
}
