/*
 * Shows the user's sync history records and lets them be opened or deleted in bulk. loadHistory
 * wraps each SyncRecord from AccountManager in a map with an "item" entry (the record) and a
 * "check" entry (0 or 1). The edit button enters edit mode and slides in a bottom bar with
 * select-all, invert and delete actions. In edit mode, tapping a row toggles its flag; otherwise
 * it opens HistoryDetailActivity with that record. The "check" flags in historyList and the
 * selectedCount counter are shared state, and every handler that changes one also updates the
 * other and the delete button label. Back leaves edit mode before it leaves the activity.
 */
package com.netease.ca.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.contact.model.SyncRecord;
import com.netease.ca.view.ContactRowAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HistoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    // 导航栏按钮
    ImageButton editButton;
    // 操作栏
    LinearLayout bottomBar;

    private ListView historyListView;

    /**
     * The adapter and the click handlers all work on these same map objects, so a handler changes
     * a map's "check" value and then calls notifyDataSetChanged to redraw the rows.
     */
    List<Map<String, Object>> historyList;                // 备份历史记录列表
    ContactRowAdapter historyAdapter;
    boolean editMode; // 编辑模式
    /**
     * Kept equal to the number of maps whose "check" is 1; it feeds the count shown on the delete
     * button, e.g. "(3)".
     */
    int selectedCount; // 已选的条目个数

    /**
     * Rebuilds the rows from AccountManager's records. When the result is null or empty the list
     * is not touched, and if it is still null no adapter is attached, so the empty view shows.
     */
    void loadHistory() {

        SyncRecord[] records = AccountManager.getInstance().loadHistory();
        if (records != null && records.length > 0) {
            if (historyList == null) {
                historyList = new ArrayList();
            }
            // Clearing first keeps a reload from appending a second copy of every record.
            historyList.clear();
            for (int i = 0; i < records.length; i++) {
                SyncRecord rec = records[i];
                Map  item = new HashMap();
                item.put("item", rec);
                // Every row starts unselected, so selectedCount 0 matches the new list.
                item.put("check", 0);
                historyList.add(item);
            }
        }
        if (historyList != null) {
            // A new adapter is built over the current list on each load and attached to the list
            // view.
            historyAdapter = new ContactRowAdapter(new HistoryViewHolder(this, this, historyList), R.layout.history_row);
            historyListView.setAdapter(historyAdapter);
        }
    }


    @Override
    public final void setupActivity() {

        super.setupActivity();
        setContentView(R.layout.history);

        editButton = (ImageButton) findViewById(R.id.editButton);
        editButton.setOnClickListener(this);

        // 操作栏
        bottomBar = (LinearLayout) findViewById(R.id.bottomBar);
        ((Button) bottomBar.findViewById(R.id.selectAllBtn)).setOnClickListener(this);
        ((Button) bottomBar.findViewById(R.id.reverseSelectBtn)).setOnClickListener(this);
        ((Button) bottomBar.findViewById(R.id.cancelSelectBtn)).setOnClickListener(this);

        // 历史记录列表
        this.historyListView = (ListView) findViewById(R.id.historyListView);
        // 添加空页面
        ListView listview = this.historyListView;
        // Added on top of the content and registered with setEmptyView, so the ListView shows
        // "(空)" whenever it has no rows or no adapter.
        TextView emptyView = new TextView(this);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextSize(22);
        emptyView.setTextColor(Color.GRAY);
        emptyView.setText("(空)");
        this.addContentView(emptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        listview.setEmptyView(emptyView);

        // Must run after historyListView is looked up, because loadHistory sets the adapter on it.
        loadHistory();
        historyListView.setOnItemClickListener(this);
        // With nothing to edit, the edit button is hidden, so edit mode cannot start on an empty
        // or null list.
        if (historyList == null || historyList.size() <= 0) {
            editButton.setVisibility(View.GONE);
        }

        editMode = false;
        selectedCount = 0;
    }

    @Override
    public void onBackPressed() {
        // A visible bottom bar means edit mode is on. The first back press only leaves edit mode,
        // redraws the rows for normal mode and restores the edit button.
        if (bottomBar.getVisibility() == View.VISIBLE) {
            editMode = false;
            Animation bottomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
            bottomBar.startAnimation(bottomOutAnimation);
            bottomBar.setVisibility(View.GONE);
            historyAdapter.notifyDataSetChanged();
            editButton.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Entering edit mode clears every flag and resets the count to 0, so the bar always
            // opens showing "(0)" on the delete button and the select-all label.
            case R.id.editButton:
                view.setVisibility(View.GONE);
                editMode = true;
                for (Iterator historyIterator = historyList.iterator(); historyIterator.hasNext(); ) {

                    Map contact = (Map) historyIterator.next();
                    if (((Integer) contact.get("check")).intValue() == 1) {
                        contact.put("check", 0);
                    }
                }
                selectedCount = 0;
                historyAdapter.notifyDataSetChanged();
                ((Button) bottomBar.findViewById(R.id.cancelSelectBtn)).setText(getResources().getText(R.string.delete) + "(" + selectedCount + ")");
                ((Button) bottomBar.findViewById(R.id.selectAllBtn)).setText(R.string.str_select_all);
                Animation bottomInAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
                bottomBar.startAnimation(bottomInAnimation);
                bottomBar.setVisibility(View.VISIBLE);

                break;
            case R.id.selectAllBtn:
                // This button doubles as deselect-all, and its current label decides which of the
                // two actions runs.
                String btnText = (String) ((Button) bottomBar.findViewById(R.id.selectAllBtn)).getText();
                if (btnText.equals(getResources().getString(R.string.str_select_all))) {
                    for (Iterator historyIterator = historyList.iterator(); historyIterator.hasNext(); ) {

                        Map  contact = (Map) historyIterator.next();
                        if (((Integer) contact.get("check")).intValue() == 0) {
                            contact.put("check", 1);
                        }
                    }
                    // Every row is now checked, so the count is the list size; with 5 rows the
                    // delete button reads "(5)".
                    selectedCount = historyList.size();
                    ((Button) bottomBar.findViewById(R.id.cancelSelectBtn)).setText(getResources().getText(R.string.delete) + "(" + selectedCount + ")");
                    ((Button) bottomBar.findViewById(R.id.selectAllBtn)).setText(R.string.str_deselect_all);
                } else {
                    for (Iterator historyIterator = historyList.iterator(); historyIterator.hasNext(); ) {

                        Map  contact = (Map) historyIterator.next();
                        if (((Integer) contact.get("check")).intValue() == 1) {
                            contact.put("check", 0);
                        }
                    }
                    selectedCount = 0;
                    ((Button) bottomBar.findViewById(R.id.cancelSelectBtn)).setText(getResources().getText(R.string.delete) + "(" + selectedCount + ")");
                    ((Button) bottomBar.findViewById(R.id.selectAllBtn)).setText(R.string.str_select_all);
                }
                historyAdapter.notifyDataSetChanged();

                break;
            case R.id.reverseSelectBtn:
                // Each flag is flipped: 0 becomes 1 and 1 becomes 0.
                for (Iterator historyIterator = historyList.iterator(); historyIterator.hasNext(); ) {

                    Map  contact = (Map) historyIterator.next();
                    if (((Integer) contact.get("check")).intValue() == 0) {
                        contact.put("check", 1);
                        continue;
                    }
                    contact.put("check", 0);
                }
                // Inverting turns the selected rows into the unselected ones, e.g. 5 rows with 2
                // selected gives 5 − 2 = 3. The select-all label is only reset at 0 or at all
                // rows; a partial selection leaves it as it was.
                selectedCount = historyList.size() - selectedCount;
                ((Button) bottomBar.findViewById(R.id.cancelSelectBtn)).setText(getResources().getText(R.string.delete) + "(" + selectedCount + ")");
                if (selectedCount <= 0) {
                    ((Button) bottomBar.findViewById(R.id.selectAllBtn)).setText(getResources().getText(R.string.str_select_all));
                } else if (selectedCount == historyList.size()) {
                    ((Button) bottomBar.findViewById(R.id.selectAllBtn)).setText(getResources().getText(R.string.str_deselect_all));
                }
                historyAdapter.notifyDataSetChanged();

                break;
            case R.id.cancelSelectBtn:
                // Deletion waits for confirmation. DeleteHistoryListener gets this activity for
                // the OK button, and cancel only closes the dialog.
                new AlertDialog.Builder(this).setTitle(R.string.delete)
                        .setMessage(R.string.delete_history_dialog_title)
                        .setPositiveButton(R.string.popup_ok, new DeleteHistoryListener(this))
                        .setNegativeButton(R.string.popup_cancel, null).show();
                break;
        }
    }

    /**
     * position is used as an index straight into historyList, so the list order must match the
     * adapter's rows.
     */
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        if (editMode) {
            Map  contact = (Map) historyList.get(position);
            // Toggles one row and swaps its check icon directly through the row's tag instead of
            // redrawing the whole list, then moves the count by one.
            if (((Integer) contact.get("check")).intValue() == 0) {
                contact.put("check", 1);
                ((HistoryViewHolder) view.getTag()).checkIcon.setImageDrawable(getResources().getDrawable(R.drawable.check));
                selectedCount++;
            } else {
                contact.put("check", 0);
                ((HistoryViewHolder) view.getTag()).checkIcon.setImageDrawable(getResources().getDrawable(R.drawable.uncheck));
                selectedCount--;
            }
            ((Button) bottomBar.findViewById(R.id.cancelSelectBtn)).setText(getResources().getText(R.string.delete) + "(" + selectedCount + ")");
            // The select-all label flips to deselect-all once every row is checked and back at
            // zero, the same extremes that the invert action uses.
            if (selectedCount == historyList.size()) {
                ((Button) bottomBar.findViewById(R.id.selectAllBtn)).setText(getResources().getText(R.string.str_deselect_all));
            } else if (selectedCount <= 0) {
                ((Button) bottomBar.findViewById(R.id.selectAllBtn)).setText(getResources().getText(R.string.str_select_all));
            }
        } else {
            Map  item = (Map) historyList.get(position);
            Bundle bundle = new Bundle();
            // The record is passed as a Serializable under "item", the key that
            // HistoryDetailActivity reads back.
            bundle.putSerializable("item", (Serializable) item.get("item"));
            LaunchArgs params = new LaunchArgs(false, Intent.FLAG_ACTIVITY_NEW_TASK, bundle);
            ActivityStack.getInstance().launchActivityWithOptions(HistoryDetailActivity.class, params);
        }
    }

}
