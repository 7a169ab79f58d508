package device;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), over SQLite: it
 * serves the URIs, columns and batch operations the app's ContactStore uses. Raw contacts are
 * deleted for good with their data; a raw contact's version rises whenever its data rows change,
 * never on a read; every write is announced on Data.CONTENT_URI.
 */
public class ContactsProvider extends ContentProvider {
    private static final String DATA_COLUMNS = "data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT,"
            + " data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT,"
            + " data13 TEXT, data14 TEXT, data15 TEXT";
    private static final String ENTITIES = "(SELECT r._id AS _id, r.version AS version, r.deleted AS deleted,"
            + " r.account_name AS account_name, r.account_type AS account_type, d._id AS data_id,"
            + " d.mimetype AS mimetype, d.data1 AS data1, d.data2 AS data2, d.data3 AS data3, d.data4 AS data4,"
            + " d.data5 AS data5, d.data6 AS data6, d.data7 AS data7, d.data8 AS data8, d.data9 AS data9,"
            + " d.data10 AS data10, d.data11 AS data11, d.data12 AS data12, d.data13 AS data13,"
            + " d.data14 AS data14, d.data15 AS data15"
            + " FROM raw_contacts r LEFT JOIN data d ON d.raw_contact_id = r._id)";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // SQLiteDatabase.create(null) opens an in-memory database, so the stub's contacts last
        // only as long as this provider object, while Android's contacts provider keeps them in a
        // file.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, version INTEGER NOT NULL DEFAULT 1, deleted INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                + " mimetype TEXT, " + DATA_COLUMNS + ")");
        db.execSQL("CREATE TABLE groups(_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, title TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE settings(account_name TEXT, account_type TEXT)");
        db.execSQL("CREATE TABLE syncstate(account_name TEXT, account_type TEXT)");
        return true;
    }

    /** The table a URI names, or the raw contacts joined with their data rows. */
    private static String table(Uri uri) {
        String path = uri.getPathSegments().get(0);
        if (path.equals("raw_contact_entities")) {
            return ENTITIES;
        }
        if (Arrays.asList("raw_contacts", "data", "groups", "settings", "syncstate").contains(path)) {
            return path;
        }
        throw new IllegalArgumentException("unknown uri " + uri);
    }

    /** The selection, narrowed to the account the URI's query parameters name, and to its id. */
    private static String where(Uri uri, String selection, ArrayList<String> args) {
        StringBuilder where = new StringBuilder(selection == null ? "1" : "(" + selection + ")");
        for (String column : new String[] {"account_name", "account_type"}) {
            String value = uri.getQueryParameter(column);
            if (value != null) {
                where.append(" AND ").append(column).append("=?");
                args.add(value);
            }
        }
        if (uri.getPathSegments().size() > 1) {
            where.append(" AND _id=?");
            args.add(uri.getPathSegments().get(1));
        }
        return where.toString();
    }

    private static ArrayList<String> args(String[] selectionArgs) {
        return new ArrayList<String>(selectionArgs == null ? Arrays.<String>asList() : Arrays.asList(selectionArgs));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ArrayList<String> args = args(selectionArgs);
        String where = where(uri, selection, args);
        String order = sortOrder;
        if (table(uri).equals(ENTITIES)) {
            order = (sortOrder == null ? "_id" : sortOrder) + ", data_id";
        }
        return db.query(table(uri), projection, where, args.toArray(new String[0]), null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        long id = db.insertOrThrow(table, null, values);
        if (table.equals("data")) {
            touch(values.getAsLong("raw_contact_id"));
        }
        getContext().getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        ArrayList<String> args = args(selectionArgs);
        String where = where(uri, selection, args);
        String[] whereArgs = args.toArray(new String[0]);
        if (table.equals("raw_contacts")) {
            // The stub removes the data rows and the raw contacts outright, while Android's
            // contacts provider, unless the URI carries the caller_is_syncadapter parameter, only
            // marks a raw contact deleted.
            db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + where + ")", whereArgs);
        } else if (table.equals("data")) {
            touchRawContactsOf(where, whereArgs);
        }
        int count = db.delete(table, where, whereArgs);
        getContext().getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        ArrayList<String> args = args(selectionArgs);
        String where = where(uri, selection, args);
        String[] whereArgs = args.toArray(new String[0]);
        if (table.equals("data")) {
            touchRawContactsOf(where, whereArgs);
        }
        // Only data writes raise a raw contact's version here: updating a raw_contacts row itself
        // leaves version as it was, while Android raises RawContacts.VERSION when the row or its
        // data changes.
        int count = db.update(table, values, where, whereArgs);
        getContext().getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
        return count;
    }

    /** One transaction for the whole batch; back-references are ContentProvider's own. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    private void touch(Long rawContactId) {
        db.execSQL("UPDATE raw_contacts SET version = version + 1 WHERE _id=?", new Object[] {rawContactId});
    }

    private void touchRawContactsOf(String where, String[] whereArgs) {
        db.execSQL("UPDATE raw_contacts SET version = version + 1 WHERE _id IN (SELECT raw_contact_id FROM data WHERE "
                + where + ")", whereArgs);
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives null for every URI, where Android's contacts provider gives a MIME type,
        // such as the one for a directory of raw contacts.
        return null;
    }
}
