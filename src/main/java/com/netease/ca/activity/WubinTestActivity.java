/*
 * Test screen for contact storage timing, with results appended to an EditText log. testBtn1 picks
 * the first stored account or a fixed demo account. testBtn2 adds five batches of 100 generated
 * contacts and logs each batch's time or failure. testBtn3 loads every contact of the account and
 * logs the time. The batch buttons load the account first if needed, and all five buttons dispatch
 * through onClick by view id.
 */
package com.netease.ca.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.netease.ca.R;
import com.netease.ca.contact.model.Contact;
import com.netease.ca.contact.model.KeyValuePair;
import com.netease.ca.contact.model.PhoneValue;
import com.netease.ca.contact.model.ValueLabel;
import com.netease.ca.contact.store.ContactStorage;
import com.netease.ca.contact.store.ContactStore;

public class WubinTestActivity extends Activity implements OnClickListener {
    
    /**
     * Null until testBtn1 runs, either directly or through the batch buttons' first press.
     */
    private KeyValuePair account;
    private ContactStorage accountManager;
    private EditText logView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_layout);
        // ContactStore is used through the ContactStorage interface.
        accountManager = new ContactStore();
        
        Button addButton = (Button) findViewById(R.id.testBtn1);
        addButton.setOnClickListener(this);
        addButton = (Button) findViewById(R.id.testBtn2);
        addButton.setOnClickListener(this);
        addButton = (Button) findViewById(R.id.testBtn3);
        addButton.setOnClickListener(this);
        addButton = (Button) findViewById(R.id.testBtn4);
        addButton.setOnClickListener(this);
        addButton = (Button) findViewById(R.id.testBtn5);
        addButton.setOnClickListener(this);
        
        logView = (EditText) findViewById(R.id.testEditText1);
    }
    
    /**
     * Builds 100 contacts that differ only in displayName, whose index runs from 0 to 99. Each has
     * the same names, note, nickname and three phone entries with types 1, 2 and 3.
     */
    private static Contact[] createTestContacts() {
        Contact[] contacts = new Contact[100];
        for (int i = 0; i < contacts.length; i++) {
            contacts[i] = new Contact();
            contacts[i].givenName = "小";
            contacts[i].familyName = "羊";
            contacts[i].middleName = "棉";
            contacts[i].displayName = "小绵羊" + i;
            contacts[i].notes =  new String[] {"小口耐"};
            contacts[i].nicknames =  new PhoneValue[] {new PhoneValue()};
            contacts[i].nicknames[0].value =  "哈哈";
            contacts[i].phoneticFamilyName =  "huang黄";
            contacts[i].phoneticGivenName =  "chang昶";
            ValueLabel[] phones = new ValueLabel[3];
            phones[0] = new ValueLabel();
            phones[0].value =  "13900000000";
            phones[0].type = 1;
            phones[0].label =  "手机";
            
            phones[1] = new ValueLabel();
            phones[1].value =  "60000000";
            phones[1].type = 2;
            phones[1].label =  "家庭";
            
            phones[2] = new ValueLabel();
            phones[2].value =  "12345678969";
            phones[2].type = 3;
            phones[2].label =  "办公";
            contacts[i].phones = phones;
        }
        return contacts;
    }
    
    private void appendTiming(String msg, long ms) {
        // Integer division truncates to whole seconds: 1999 ms is logged as "1秒", and anything
        // under 1000 ms as "0秒".
        logView.append(msg + "时间: " + ms / 1000 + "秒");
        logView.append("\n");
    }
    
    private void appendFailure(String msg) {
        logView.append(msg + "失败");
        logView.append("\n");
    }
    
    public void onClick(View view) {
        // The batch buttons load the account as testBtn1 does when it has not been loaded yet.
        if (account == null && (view.getId() == R.id.testBtn2 || view.getId() == R.id.testBtn3))
            onClick(findViewById(R.id.testBtn1));
        switch (view.getId()) {
            case R.id.testBtn1:
                // A null or empty result falls back to the fixed demo account. Key and value are
                // appended without a line break between them, and a single newline follows.
                KeyValuePair[] accounts = accountManager.loadAccounts();
                if (accounts != null && accounts.length != 0) {
                    account = accounts[0];
                    logView.append("帐号名称3: " + account.key);
                    logView.append("帐号类型3: " + account.value);
                }
                else {
                    account = new KeyValuePair();
                    account.key = "demo_user@163.com";
                    account.value = "163.com";
                    logView.append("帐号名称: " + account.key);
                    logView.append("帐号类型: " + account.value);
                }
                logView.append("\n");
                break;
            case R.id.testBtn2:// 批量添加
                Contact[] contacts;
                // ms is declared here but shared with the testBtn3 case, since switch cases share
                // one scope; testBtn3 assigns it before use.
                long ms;
                // Each batch builds fresh contacts. Timing starts after they are built, so only
                // batchAddContacts is measured.
                for (int i = 0; i < 5; i++) {
                    contacts = createTestContacts();
                    ms = System.currentTimeMillis();
                    // A non-null return counts as success.
                    if (accountManager.batchAddContacts(contacts, account.key, account.value) != null)
                        appendTiming("添加", System.currentTimeMillis() - ms);
                    else
                        appendFailure("添加");
                }
                break;
            case R.id.testBtn3:// 获取帐号下所有联系人
                ms = System.currentTimeMillis();
                // A non-null result counts as success; only the load call is timed.
                if (accountManager.loadContacts(account.key, account.value) != null)
                    appendTiming("读取", System.currentTimeMillis() - ms);
                else
                    appendFailure("读取");
                break;
        }
    }

}
