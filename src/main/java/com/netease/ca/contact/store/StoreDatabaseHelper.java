/*
 * Creates and opens the app's SQLite database file through SQLiteOpenHelper. onCreate builds the
 * five tables the first time the file is created; onUpgrade makes no change to them.
 */
package com.netease.ca.contact.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's own database: sync accounts, server ids of the phone's contacts, pinyin rows,
 * backups and sync history.
 */
final class StoreDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "contactstore.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing file instead of onCreate.
     */
    private static final int DATABASE_VERSION = 1;

    StoreDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE syncaccount(id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT,"
                + " mail_account TEXT, deviceid TEXT, synckey TEXT, policykey TEXT)");
        db.execSQL("CREATE TABLE backup(id INTEGER PRIMARY KEY, title TEXT, count INTEGER, position TEXT,"
                + " account_name TEXT, account_type TEXT)");
        // Counts of additions, updates and deletions on the phone side and the mail side, with the
        // server time, total and operation of each run.
        db.execSQL("CREATE TABLE history(id INTEGER PRIMARY KEY, title TEXT, phone_add INTEGER,"
                + " phone_update INTEGER, phone_delete INTEGER, email_add INTEGER, email_update INTEGER,"
                + " email_delete INTEGER, server_time INTEGER, total_sync INTEGER, operation TEXT,"
                + " sync_account_id INTEGER)");
        // The server and pinyin tables declare no primary key, so the schema itself does not
        // prevent duplicate rows for one contact.
        db.execSQL("CREATE TABLE server(raw_contact_id INTEGER, server_id TEXT, version INTEGER,"
                + " sync_account_id INTEGER)");
        db.execSQL("CREATE TABLE pinyin(raw_contact_id INTEGER, name TEXT, first_letter TEXT, pinyin TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only one version so far
    }
}
