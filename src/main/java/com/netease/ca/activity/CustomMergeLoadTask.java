/*
 * Starts the custom merge screen's data load. It shows a non-cancelable loading dialog and stores
 * it in selectionCallbackHolder for CustomMergeLoadCallback to dismiss. It then registers
 * contactsListener and starts the pinyin reload.
 */
package com.netease.ca.activity;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.view.LoadingDialog;

/**
 * 自定义合并联系人数据加载任务
 */
final class CustomMergeLoadTask implements Runnable {
    private CustomMergeContactActivity activity;

    CustomMergeLoadTask(CustomMergeContactActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        activity.selectionCallbackHolder = new LoadingDialog(activity);
        activity.selectionCallbackHolder.setTitle(R.string.start);
        activity.selectionCallbackHolder.setMessage(activity.getString(R.string.activity_contact_mergecon_load_1));
        activity.selectionCallbackHolder.setCancelable(false);
        activity.selectionCallbackHolder.show();

        // The listener is registered before the reload starts, so it is in place when the task
        // reports back.
        AccountManager.getInstance().addListener(activity.contactsListener);
        AccountManager.getInstance().startReloadPinyin();
    }
}
