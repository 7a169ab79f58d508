/*
 * Lists the backups AccountManager finds for the default sync account, in one of two modes read
 * from the "type" intent extra. In mode 0 the user makes and deletes backups, ticking rows and
 * acting through a bottom bar. In mode 1 the user picks exactly one backup and confirms a restore.
 * setupActivity wires the views for the mode and then calls loadBackupList, which fills items and
 * rebuilds the adapter. Row clicks and bar buttons change the "check" flags and keep checkedCount
 * in step, and the bar and button labels follow that count; confirmation dialogs pass the user's
 * choice to listener classes built with this activity.
 */
package com.netease.ca.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;
import com.netease.ca.app.AppConfig;
import com.netease.ca.app.CaApp;
import com.netease.ca.contact.model.MessageRecord;
import com.netease.ca.view.ContactRowAdapter;
import com.netease.ca.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BackupActivity extends BaseActivity implements OnClickListener,
        OnItemClickListener {

    LoadingDialog loadingDialog;
    ContactRowAdapter adapter;
    /**
     * Each entry is a map holding "check" (0 or 1) and "item" (the MessageRecord); every click
     * handler depends on both keys.
     */
    List<Map<String, Object>> items;
    String backupPath;
    String backupName;
    /**
     * 0 selects the backup layout and 1 the restore picker; it is set once in setupActivity and
     * read by the back and item-click handlers.
     */
    int mode;
    /**
     * Number of rows checked in mode 0, shown in the delete label; onItemClick slides the bottom
     * bar in when it rises above zero, and the handlers hide the bar when it drops to zero.
     */
    int checkedCount;
    /**
     * Assigned only in mode 0, so code that touches it has to check the mode first.
     */
    LinearLayout bottomBar;
    TaskListener dataListener = new BackupCallback(this);
    /** selected index in restore mode **/
    int selectedIndex;
    /**
     * Must be assigned before loadBackupList runs, because that method sets the adapter on it.
     */
    private ListView listView;

    /**
     * Adds a gray, centered placeholder over the whole content with addContentView, so it must run
     * after setContentView; ListView.setEmptyView then shows it only while the list has no rows.
     */
    private View createEmptyView() {
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(22);
        view.setTextColor(Color.GRAY);
        view.setText("(空)");
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        addContentView(view, param);
        return view;
    }

    /**
     * Rebuilds items from the stored backups and installs a new ContactRowAdapter so the list
     * shows fresh data. Rows start unchecked, except that in mode 1 the first row is checked and
     * selectedIndex set to 0, so the restore picker always has a choice: three backups give flags
     * 1, 0, 0.
     */
    void loadBackupList() {
        MessageRecord[] groups = AccountManager.getInstance().loadBackups(
                AppConfig.getDefaultSyncAccount(),
                AppConfig.getDefaultSyncAccountType());
        if (items == null) {
            items = new ArrayList();
        }
        items.clear();
        // A null or empty result leaves items empty, which lets the empty view appear.
        if (groups != null && groups.length > 0) {
            for (int i = 0; i < groups.length; i++) {
                MessageRecord g = groups[i];
                Map item = new HashMap();
                if (i == 0 && mode == 1) {
                    selectedIndex = 0;
                    item.put("check", 1);
                } else {
                    item.put("check", 0);
                }
                item.put("item", g);
                items.add(item);
            }
        }
        if (items != null) {
            BackupViewHolder groupAdapter = new BackupViewHolder(this, this,
                    items);
            adapter = new ContactRowAdapter(groupAdapter, R.layout.backup_view);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public final void setupActivity() {
        super.setupActivity();
        mode = 0;
        Bundle data = getIntent().getExtras();
        if (data != null) {
            mode = data.getInt("type");
        }
        setContentView(R.layout.backup_list);

        // Mode 0 wires the backup button and the bar's three buttons, shows the backup location
        // hint and loads the list with nothing checked.
        if (mode == 0) {
            LinearLayout backupBtn = (LinearLayout) findViewById(R.id.btn_backup);
            backupBtn.setOnClickListener(this);
            bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
            Button checkBtn = (Button) bottomBar
                    .findViewById(R.id.btn_select_all);
            checkBtn.setOnClickListener(this);
            Button reverseBtn = (Button) bottomBar
                    .findViewById(R.id.btn_reverse_select);
            reverseBtn.setOnClickListener(this);
            Button deleteBtn = (Button) bottomBar
                    .findViewById(R.id.btn_delete_backup);
            deleteBtn.setOnClickListener(this);
            // display msg
            TextView msgView = (TextView) findViewById(R.id.msgView);
            msgView.setText("小提示:备份位置" + CaApp.getInstance().getBackupPath());
            // create list
            listView = (ListView) findViewById(R.id.list_view);
            listView.setOnItemClickListener(this);
            listView.setEmptyView(createEmptyView());
            // load backup list
            loadBackupList();
            checkedCount = 0;
        } else if (mode == 1) {
            // Mode 1 hides the state button, shows the list bar, uses the restore list and makes
            // OK open the restore confirmation.
            View editGroup = findViewById(R.id.edit_bar);
            LinearLayout stateBtn = (LinearLayout) findViewById(R.id.btn_state);
            stateBtn.setVisibility(View.GONE);
            findViewById(R.id.list_bar).setVisibility(View.VISIBLE);
            listView = (ListView) findViewById(R.id.restore_list_view);
            listView.setOnItemClickListener(this);
            listView.setEmptyView(createEmptyView());
            loadBackupList();
            Button ok = (Button) findViewById(R.id.btn_alter_ok);
            ok.setOnClickListener(this);
            // Without backups there is nothing to restore, so OK is disabled.
            if (items.size() <= 0) {
                ok.setEnabled(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In mode 0 an open selection is cleared first: every flag goes to 0, both labels reset
        // and the bar slides away, and only a second press leaves the screen. The mode test comes
        // first because bottomBar is null outside mode 0.
        if (mode == 0
                && bottomBar.getVisibility() == View.VISIBLE) {
            Iterator iter = items.iterator();
            while (iter.hasNext()) {
                Map info = (Map) iter.next();
                int checked = (Integer) info.get("check");
                if (checked == 1) {
                    info.put("check", 0);
                }
            }
            checkedCount = 0;
            Button deleteBtn = (Button) bottomBar
                    .findViewById(R.id.btn_delete_backup);
            deleteBtn.setText(getResources().getText(R.string.delete_backup));
            Button selectAllBtn = (Button) bottomBar
                    .findViewById(R.id.btn_select_all);
            selectAllBtn.setText(R.string.select_all);
            findViewById(R.id.msgView).setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.slide_down_out);
            bottomBar.startAnimation(animation);
            bottomBar.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
        // The label doubles as the state: while it reads select_all every row gets checked;
        // otherwise every row is unchecked and the bar is hidden, since nothing is left for it to
        // act on.
        case R.id.btn_select_all: {
            // 查看是全选还是取消全选
            Button btn = (Button) bottomBar.findViewById(R.id.btn_select_all);
            String text = (String) btn.getText();
            if (text.equals(getResources().getString(R.string.select_all))) {
                // 全选
                Iterator iter = items.iterator();
                while (iter.hasNext()) {
                    Map info = (Map) iter.next();
                    int checked = (Integer) info.get("check");
                    if (checked == 0) {
                        info.put("check", 1);
                    }
                }
                // Every row is now checked, so the count equals the list size; with 4 backups the
                // delete label gets "(4)" appended.
                checkedCount = items.size();
                // 更改text
                Button deleteBtn = (Button) bottomBar
                        .findViewById(R.id.btn_delete_backup);
                deleteBtn.setText(getResources().getText(
                        R.string.delete_backup)
                        + "(" + checkedCount + ")");
                Button selectAllBtn = (Button) bottomBar
                        .findViewById(R.id.btn_select_all);
                selectAllBtn.setText(R.string.reverse_select);
            } else {
                // 全不选
                Iterator iter = items.iterator();
                while (iter.hasNext()) {
                    Map info = (Map) iter.next();
                    int checked = (Integer) info.get("check");
                    if (checked == 1) {
                        info.put("check", 0);
                    }
                }
                checkedCount = 0;
                // 更改text
                Button deleteBtn = (Button) bottomBar
                        .findViewById(R.id.btn_delete_backup);
                deleteBtn.setText(getResources().getText(
                        R.string.delete_backup));
                Button selectAllBtn = (Button) bottomBar
                        .findViewById(R.id.btn_select_all);
                selectAllBtn.setText(R.string.select_all);
                findViewById(R.id.msgView).setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(this,
                        R.anim.slide_down_out);
                bottomBar.startAnimation(animation);
                bottomBar.setVisibility(View.GONE);
            }
            // notify
            adapter.notifyDataSetChanged();
            break;
        }
        case R.id.btn_reverse_select: {
            Iterator iter = items.iterator();
            while (iter.hasNext()) {
                Map info = (Map) iter.next();
                int checked = (Integer) info.get("check");
                if (checked == 0) {
                    info.put("check", 1);
                } else {
                    info.put("check", 0);
                }
            }
            // Inverting turns the unchecked rows into the checked ones, so 5 rows with 2 checked
            // give 5 - 2 = 3; if all rows were checked the count becomes 0 and the bar closes.
            checkedCount = items.size() - checkedCount;
            if (checkedCount > 0) {
                Button deleteBtn = (Button) bottomBar
                        .findViewById(R.id.btn_delete_backup);
                deleteBtn.setText(getResources().getText(
                        R.string.delete_backup)
                        + "(" + checkedCount + ")");
            } else {
                Button deleteBtn = (Button) bottomBar
                        .findViewById(R.id.btn_delete_backup);
                deleteBtn.setText(getResources().getText(
                        R.string.delete_backup));
                Button selectAllBtn = (Button) bottomBar
                        .findViewById(R.id.btn_select_all);
                selectAllBtn.setText(R.string.select_all);
                findViewById(R.id.msgView).setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(this,
                        R.anim.slide_down_out);
                bottomBar.startAnimation(animation);
                bottomBar.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
            break;
        }
        // DeleteBackupListener acts on the positive button; the negative button only dismisses the
        // dialog.
        case R.id.btn_delete_backup: {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.delete_backup).setMessage(
                    R.string.delete_backup_confirm).setPositiveButton(
                    R.string.positive, new DeleteBackupListener(this))
                    .setNegativeButton(R.string.negative, null).show();
            break;
        }
        // Shows the backup_method entries as a list; BackupConfirmListener receives the chosen
        // position.
        case R.id.btn_backup: {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.select_backup_method).setItems(
                    R.array.backup_method,
                    new BackupConfirmListener(BackupActivity.this));
            dialog.show();
            break;
        }
        // 提示是否恢复选中的备份　alter
        case R.id.btn_alter_ok: {
            // Here selectedIndex names the single checked row; RestoreListener handles the
            // positive button.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.restore_backup).setMessage(
                    R.string.restore_backup_confirm).setPositiveButton(
                    R.string.positive, new RestoreListener(this))
                    .setNegativeButton(R.string.negative, null).show();
            break;
        }
        default:
            break;
        }
    }

    /**
     * In mode 0 a click toggles the row's flag and image, moves checkedCount by one and then shows
     * or hides the bar; in mode 1 it moves the single check to the clicked row.
     */
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (mode == 0) {
            Map info = (Map) items.get(pos);
            int checked = (Integer) info.get("check");
            if (checked == 0) {
                // 选中
                info.put("check", 1);
                // Updates the clicked row's image through the holder kept in its tag, so no full
                // list refresh is needed.
                BackupViewHolder viewHolder = (BackupViewHolder) view.getTag();
                viewHolder.avatarView.setImageDrawable(getResources()
                        .getDrawable(R.drawable.btn_check_buttonless_on));
                checkedCount++;
            } else {
                // 取消选中
                info.put("check", 0);
                BackupViewHolder viewHolder = (BackupViewHolder) view.getTag();
                viewHolder.avatarView.setImageDrawable(getResources()
                        .getDrawable(R.drawable.btn_check_buttonless_off));
                checkedCount--;
            }
            if (checkedCount <= 0) {
                Button deleteBtn = (Button) bottomBar
                        .findViewById(R.id.btn_delete_backup);
                deleteBtn.setText(getResources().getText(
                        R.string.delete_backup));
                Button selectAllBtn = (Button) bottomBar
                        .findViewById(R.id.btn_select_all);
                selectAllBtn.setText(R.string.select_all);
                findViewById(R.id.msgView).setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(this,
                        R.anim.slide_down_out);
                bottomBar.startAnimation(animation);
                bottomBar.setVisibility(View.GONE);
            } else {
                Button deleteBtn = (Button) bottomBar
                        .findViewById(R.id.btn_delete_backup);
                deleteBtn.setText(getResources().getText(
                        R.string.delete_backup)
                        + "(" + checkedCount + ")");
                // The bar slides in only on the first check while it is still hidden; later clicks
                // only relabel the delete button, "(2)" then "(3)".
                if (bottomBar.getVisibility() == View.GONE) {
                    findViewById(R.id.msgView).setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(this,
                            R.anim.slide_up_in);
                    bottomBar.startAnimation(animation);
                    bottomBar.setVisibility(View.VISIBLE);
                }
            }
        } else if (mode == 1) {
            // Clicking the row already chosen changes nothing.
            if (selectedIndex == pos) {
                return;
            }
            // The old row is unchecked before the new one is checked, so exactly one flag stays 1:
            // with row 0 chosen, clicking row 2 of three gives 0, 0, 1.
            Map info = (Map) items.get(selectedIndex);
            info.put("check", 0);
            selectedIndex = pos;
            info = (Map) items.get(selectedIndex);
            info.put("check", 1);
            adapter.notifyDataSetChanged();
        }
    }
}
