/*
 * Receives the result of the same-name search. Both outcomes unregister this listener and dismiss
 * and null the loading dialog. On success the data is cast to ContactIdGroup[], stored in
 * activity.groups, and showResults is called afterwards.
 */
package com.netease.ca.activity;

import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;
import com.netease.ca.contact.model.ContactIdGroup;

final class SearchSameNameCallback extends TaskListener {
    private SearchSameNameContactActivity activity;

    SearchSameNameCallback(SearchSameNameContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onContactTaskDone(Object data) {
        AccountManager.getInstance().removeListener(this);

        activity.loadingDialog.dismiss();
        activity.loadingDialog = null;

        activity.groups = (ContactIdGroup[]) data;
        SearchSameNameContactActivity.showResults(activity);
    }

    @Override
    public final void onContactTaskFailed() {
        AccountManager.getInstance().removeListener(this);

        activity.loadingDialog.dismiss();
        activity.loadingDialog = null;
    }
}
