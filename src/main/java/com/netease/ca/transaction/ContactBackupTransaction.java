/*
 * Runs a contact import or export entirely inside execute(), with the direction set by the code
 * the factory gives it. Code 1016 reads a .csv or .vcf file and inserts its contacts into the
 * default sync account in batches. Code 1017 loads that account's contacts and writes them in the
 * format named by the file extension. The path is set by the factory before the engine runs the
 * transaction, and each path through execute() ends in a notifyResult or notifyError call. No
 * network request is sent, so the reply callbacks do nothing.
 */
package com.netease.ca.transaction;

import com.netease.ca.app.AppConfig;
import com.netease.ca.account.AccountManager;
import com.netease.ca.contact.model.Contact;
import com.netease.ca.transaction2.AsyncTransaction;
import com.netease.ca.transaction2.TransactionEngine;
import com.netease.ca.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

/**
 * 负责联系人备份恢复的Transaction
 */
public final class ContactBackupTransaction extends AsyncTransaction {

    /**
     * Source file for an import or target file for an export; its extension, not its contents,
     * picks the format.
     */
    private String filePath;

    /**
     * Private so that a code and a path are set together, through createImport or createExport.
     */
    private ContactBackupTransaction(TransactionEngine engine, int code) {
        super(engine, code);
    }

    public static ContactBackupTransaction createImport(TransactionEngine engine, String filePath) {
        ContactBackupTransaction trans = new ContactBackupTransaction(engine, 1016);
        trans.filePath = filePath;
        return trans;
    }
    
    public static ContactBackupTransaction createExport(TransactionEngine engine, String filePath) {
        ContactBackupTransaction trans = new ContactBackupTransaction(engine, 1017);
        trans.filePath = filePath;
        return trans;
    }

    @Override
    public final void execute() {
        // The code picks the direction; a code other than 1016 or 1017 matches no case, so nothing
        // runs and no one is notified.
        switch(getCode()) {
            case 1016:
                Logger.info("ContactBackupTransaction", "import path = " + this.filePath);
                try {
                    File file = new File(this.filePath);
                    // A missing file fails with the same error code as a failed parse or insert.
                    if (!file.exists()) {
                        this.notifyError(-1012, getCode(), getSerial());
                        return;
                    }
                    
                    int length = 0;
                    // Only .csv and .vcf files are read. A file with any other extension is never
                    // parsed, yet pinyin is still reloaded and success is reported with a count of
                    // 0.
                    if (this.filePath.endsWith(".csv")) {
                        Contact[] contacts = ContactCsv.importContacts(this.filePath);
                        // A null or empty result skips all inserts and reports 0.
                        if (contacts != null && contacts.length > 0) {
                            length = contacts.length;
                            Logger.debug("ContactBackupTransaction", "csv contact count = " + length);
                            Vector<Contact> vContact = new Vector<Contact>();
                            for (int i=0; i<contacts.length; i++) {
                                vContact.add(contacts[i]);
                                // Contacts go to the account at most 150 per batchAddContacts
                                // call, and the buffer is cleared after each flush so it never
                                // holds more than 150. For 320 contacts this flushes 150 at the
                                // 150th, 150 at the 300th, and the last 20 after the loop.
                                if (vContact.size() >= 150) {
                                    Contact[] vcards = vContact.toArray(new Contact[0]);
                                    AccountManager.getInstance().batchAddContacts(
                                            vcards, 
                                            AppConfig.getDefaultSyncAccount(), 
                                            AppConfig.getDefaultSyncAccountType());
                                    Logger.debug("ContactBackupTransaction", "insert " + vContact.size() + " contact success!");
                                    vContact.clear();    
                                }
                            }
                            //剩余的通讯录全部保存
                            if (vContact.size() > 0) {
                                // Skipped when the count is an exact multiple of 150; for example,
                                // 300 contacts leave the buffer empty here.
                                Contact[] vcards = vContact.toArray(new Contact[0]);
                                AccountManager.getInstance().batchAddContacts(
                                        vcards, 
                                        AppConfig.getDefaultSyncAccount(), 
                                        AppConfig.getDefaultSyncAccountType());
                                Logger.debug("ContactBackupTransaction", "insert " + vContact.size() + " contact success!");
                                vContact.clear();
                            }
                            Logger.debug("ContactBackupTransaction", "import csv complete!");
                        }
                    } else if (this.filePath.endsWith(".vcf")) {
                        // The whole .vcf file is read into one byte array sized from available().
                        // It is then decoded with the platform default charset before VCardCodec
                        // parses it.
                        FileInputStream input = new FileInputStream(file);
                        byte[] buffer;
                        try {
                            buffer = new byte[input.available()];
                            input.read(buffer);
                        } finally {
                            input.close();
                        }
                        
                        String vcards = new String(buffer);
                        Vector<Contact> contacts = VCardCodec.parseContacts(vcards);
                        if (contacts != null && contacts.size() > 0) {
                            length = contacts.size();
                            Logger.debug("ContactBackupTransaction", "vcf contact count = " + length);
                            Vector<Contact> vContact = new Vector<Contact>();
                            // Same 150-contact batching as the CSV branch.
                            for (int i=0; i<contacts.size(); i++) {
                                vContact.add(contacts.get(i));
                                if (vContact.size() >= 150) {
                                    Contact[] phoneCards = vContact.toArray(new Contact[0]);
                                    AccountManager.getInstance().batchAddContacts(
                                            phoneCards, 
                                            AppConfig.getDefaultSyncAccount(), 
                                            AppConfig.getDefaultSyncAccountType());
                                    Logger.debug("ContactBackupTransaction", "insert " + vContact.size() + " contact success!");
                                    vContact.clear();    
                                }
                            }
                            //剩余的通讯录全部保存
                            if (vContact.size() > 0) {
                                Contact[] phoneCards = vContact.toArray(new Contact[0]);
                                AccountManager.getInstance().batchAddContacts(
                                        phoneCards, 
                                        AppConfig.getDefaultSyncAccount(), 
                                        AppConfig.getDefaultSyncAccountType());
                                Logger.debug("ContactBackupTransaction", "insert " + vContact.size() + " contact success!");
                                vContact.clear();
                            }
                            Logger.debug("ContactBackupTransaction", "import vcf complete!");
                        }
                    }
                    
                    // Pinyin is reloaded after any import that reaches this point, even one that
                    // inserted nothing. The catch block reloads it too, so it also runs after a
                    // failure partway through the batches.
                    AccountManager.getInstance().reloadPinyin();
                    // The count reported is the number parsed from the file, not a count returned
                    // by the inserts.
                    this.notifyResult(getCode(), getSerial(), length);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("ContactBackupTransaction", "contact import err = " + e.getMessage());
                    AccountManager.getInstance().reloadPinyin();
                    this.notifyError(-1012, getCode(), getSerial());
                }
                break;
            case 1017:
                Logger.info("ContactBackupTransaction", "export path = " + this.filePath);
                try {
                    // Export reads only the default sync account.
                    Contact[] contacts = AccountManager.getInstance().loadContacts(
                            AppConfig.getDefaultSyncAccount(), 
                            AppConfig.getDefaultSyncAccountType());
                    if (contacts != null && contacts.length > 0) {
                        // As with import, an extension other than .csv or .vcf writes nothing but
                        // still reports the loaded count.
                        if (this.filePath.endsWith(".csv")) {
                            ContactCsv.exportContacts(contacts, this.filePath);
                        } else if (this.filePath.endsWith(".vcf")) {
                            String vcards = VCardCodec.toVcard(contacts);
                            FileOutputStream output = new FileOutputStream(new File(this.filePath));
                            try {
                                output.write(vcards.getBytes());
                            } finally {
                                output.close();
                            }
                        }
                    } else {
                        // With no contacts, the target is replaced by an empty file, so an older
                        // backup at that path does not survive an empty export.
                        File file = new File(this.filePath);
                        if (file.exists())
                            file.delete();
                        file.createNewFile();
                    }
                    
                    // Reports the number of contacts loaded, which is 0 when loadContacts returned
                    // null.
                    this.notifyResult(getCode(), getSerial(), (contacts != null) ? contacts.length : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("ContactBackupTransaction", "contact export err = " + e.getMessage());
                    // Export failures use a different error code (-1013) from import failures
                    // (-1012).
                    this.notifyError(-1013, getCode(), getSerial());
                }
                break;
        }
    }

    @Override
    public short onRequestFailed(int statusCode) {
        return 0;
    }

    @Override
    public short onReply(Object response) {
        return 0;
    }
    
}
