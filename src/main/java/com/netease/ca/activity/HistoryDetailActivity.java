/*
 * Shows the details of one sync record, passed in the launching Intent's extras under "item", and
 * starts restoring it. setupActivity fills in the title and source from the record's timeText. It
 * then uses the record's type ("Merge", "Download" or "Upload", compared ignoring case) to decide
 * which counts to fill in and which sections to hide. The restore button opens a single-choice
 * dialog whose choice, OK and cancel listeners each get this activity. restoreMode, the
 * restoreDialog field and syncListener hold the state those listeners and the restore callback can
 * reach.
 */
package com.netease.ca.activity;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.ca.R;
import com.netease.ca.account.TaskListener;
import com.netease.ca.contact.model.SyncRecord;
import com.netease.ca.view.LoadingDialog;

public class HistoryDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until setupActivity reads it from the extras; it stays null when there are none.
     */
    SyncRecord record;
    LoadingDialog restoreDialog;
    /**
     * Index of the chosen restore method, reset to 0 each time the dialog opens.
     */
    int restoreMode;
    TaskListener syncListener;

    public HistoryDetailActivity() {
        record = null;
        // The restore callback is created with the activity, so it exists before any restore can
        // start.
        syncListener = new HistoryRestoreCallback(this);
    }

    @Override
    public final void setupActivity() {

        super.setupActivity();

        record = null;
        // Without extras the record stays null, and the restore button is disabled further down.
        if (getIntent().getExtras() != null) {
            record = (SyncRecord)getIntent().getExtras().getSerializable("item");
        }

        setContentView(R.layout.historydetail);
        Button restoreBtn = (Button)this.findViewById(R.id.restoreBtn);
        restoreBtn.setOnClickListener(this);
        if (record != null) {
            ((TextView)this.findViewById(R.id.title)).setText(record.timeText);
            ((TextView)this.findViewById(R.id.restoreDataSource)).setText(record.timeText);
            // Merge fills in both the local and the download sections, with the time formatted
            // into the merge-type string.
            if (record.type.equalsIgnoreCase("Merge")) {
                TextView view = (TextView)this.findViewById(R.id.restoreTime);
                Resources r = this.getResources();
                Object[] params = new Object[1];
                params[0] = record.timeText;
                view.setText(r.getString(R.string.history_type_merge, params));

                // Merge shows both sides: the total, then the added and deleted counts for local
                // contacts and for the mail account's ones.
                view = (TextView)this.findViewById(R.id.localCount);
                r = this.getResources();
                params = new Object[1];
                // Both sections show the same total. The local lines use downAdded and
                // downDeleted, and the download lines use upAdded and upDeleted.
                params[0] = record.total;
                view.setText(r.getString(R.string.history_item_record_count, params));

                view = (TextView)this.findViewById(R.id.localNew);
                r = this.getResources();
                params = new Object[1];
                params[0] = record.downAdded;
                view.setText(r.getString(R.string.history_detail_contact_merge_new, params));

                view = (TextView)this.findViewById(R.id.localSame);
                r = this.getResources();
                params = new Object[1];
                params[0] = record.downDeleted;
                view.setText(r.getString(R.string.history_detail_contact_merge_same, params));

                view = (TextView)this.findViewById(R.id.downloadCount);
                r = this.getResources();
                params = new Object[1];
                params[0] = record.total;
                view.setText(r.getString(R.string.history_item_record_count, params));

                view = (TextView)this.findViewById(R.id.downloadNew);
                r = this.getResources();
                params = new Object[1];
                params[0] = record.upAdded;
                view.setText(r.getString(R.string.history_detail_contact_merge_new, params));

                view = (TextView)this.findViewById(R.id.downloadSame);
                r = this.getResources();
                params = new Object[1];
                params[0] = record.upDeleted;
                view.setText(r.getString(R.string.history_detail_contact_merge_same, params));
            } else if (record.type.equalsIgnoreCase("Download")) {
                TextView view = (TextView)this.findViewById(R.id.restoreTime);
                Resources r = this.getResources();
                Object[] params = new Object[1];
                params[0] = record.timeText;
                view.setText(r.getString(R.string.history_type_download, params));

                view = (TextView)this.findViewById(R.id.localCount);
                r = this.getResources();
                params = new Object[1];
                params[0] = record.downAdded;
                view.setText(r.getString(R.string.history_item_record_count, params));
                ((ImageView)this.findViewById(R.id.imageView1)).setVisibility(View.GONE);
                ((TextView)this.findViewById(R.id.localNew)).setVisibility(View.GONE);
                ((ImageView)this.findViewById(R.id.imageView2)).setVisibility(View.GONE);
                ((TextView)this.findViewById(R.id.localSame)).setVisibility(View.GONE);
                ((TextView)this.findViewById(R.id.downloadTitle)).setVisibility(View.GONE);
                ((LinearLayout)this.findViewById(R.id.textLayout2)).setVisibility(View.GONE);
            } else if (record.type.equalsIgnoreCase("Upload")) {
                TextView view = (TextView)this.findViewById(R.id.restoreTime);
                Resources r = this.getResources();
                Object[] params = new Object[1];
                params[0] = record.timeText;
                view.setText(r.getString(R.string.history_type_upload, params));

                view = (TextView)this.findViewById(R.id.downloadCount);
                r = this.getResources();
                params = new Object[1];
                params[0] = record.upAdded;
                view.setText(r.getString(R.string.history_item_record_count, params));
                ((TextView)this.findViewById(R.id.localTitle)).setVisibility(View.GONE);
                ((LinearLayout)this.findViewById(R.id.textLayout)).setVisibility(View.GONE);
                ((ImageView)this.findViewById(R.id.imageView3)).setVisibility(View.GONE);
                ((TextView)this.findViewById(R.id.downloadNew)).setVisibility(View.GONE);
                ((ImageView)this.findViewById(R.id.imageView4)).setVisibility(View.GONE);
                ((TextView)this.findViewById(R.id.downloadSame)).setVisibility(View.GONE);
            }
        } else {
            // With no record there is nothing to restore, so the button is disabled.
            restoreBtn.setEnabled(false);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.restoreBtn:
                // Reset to 0 so that it agrees with index 0, which is passed as the preselected
                // item of the choice list below.
                this.restoreMode = 0;
                (new AlertDialog.Builder(this)).setTitle("还原方式")
                        .setSingleChoiceItems(R.array.restore_methods, 0, new HistoryChoiceListener(this))
                        .setPositiveButton("确定", new HistoryDetailRestoreListener(this))
                        .setNegativeButton("取消", new HistoryDetailDialogListener(this))
                        .show();
        }
    }
}
