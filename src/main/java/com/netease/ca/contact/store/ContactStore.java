/*
 * Implements ContactStorage over two stores: the Android contacts provider, reached through the
 * context's ContentResolver, and a local SQLite database from StoreDatabaseHelper with the tables
 * syncaccount, server, history, backup and pinyin. Contact reads pull RawContactsEntity rows and
 * fold each data row into a Contact through readContactRow. Contact writes build
 * ContentProviderOperation lists through appendContactInserts or appendContactInsertsByIndex and
 * run them with applyBatch; the three batch methods flush the list whenever it reaches 500
 * operations. Each local-database method opens its own helper and closes the database at the end
 * of the call, so no connection is kept between calls. The application context captured at
 * construction is the only state the methods share.
 */
package com.netease.ca.contact.store;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.provider.ContactsContract.Settings;
import android.provider.ContactsContract.SyncState;
import android.text.TextUtils;

import com.netease.ca.app.CaApp;
import com.netease.ca.contact.model.AddressEntry;
import com.netease.ca.contact.model.WebsiteEntry;
import com.netease.ca.contact.model.CallRecord;
import com.netease.ca.contact.model.Contact;
import com.netease.ca.contact.model.ContactDetail;
import com.netease.ca.contact.model.ContactIdGroup;
import com.netease.ca.contact.model.ContactIdName;
import com.netease.ca.contact.model.ExtendedEntry;
import com.netease.ca.contact.model.KeyValuePair;
import com.netease.ca.contact.model.LabeledValue;
import com.netease.ca.contact.model.MessageRecord;
import com.netease.ca.contact.model.OrgEntry;
import com.netease.ca.contact.model.PhoneValue;
import com.netease.ca.contact.model.PinyinEntry;
import com.netease.ca.contact.model.StructuredEntry;
import com.netease.ca.contact.model.SyncRecord;
import com.netease.ca.contact.model.TypedValue;
import com.netease.ca.contact.model.ValueLabel;
import com.netease.ca.contact.store.ContactStorage;
import com.netease.ca.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public final class ContactStore implements ContactStorage {

    /**
     * Application context taken once at construction; every provider query, insert, update and
     * applyBatch, and every StoreDatabaseHelper, is created from it, so it is the only instance
     * state.
     */
    private Context context = null;

    /**
     * Takes the context from CaApp.getInstance() instead of from the caller, so the store works
     * with whatever application object exists at the moment it is built.
     */
    public ContactStore() {
        context = CaApp.getInstance();
    }

    // Copies one data row of the cursor into the contact; list fields get the row appended.
    private static void readContactRow(Contact contact, Cursor cursor) {
        // The cursor's projection must include mimetype and data1 through data10, as the
        // projections in loadContact, loadContacts and loadContactsByRawIds do. The mimetype is
        // compared case-insensitively against each known item type in turn, and the first match
        // returns; a null mimetype, or one not listed here such as group_membership, leaves the
        // contact unchanged.
        String mimetype = cursor.getString(cursor.getColumnIndex("mimetype"));
        if (mimetype != null) {
            // Name fields are scalars, so each name row overwrites them; if a raw contact had two
            // name rows, the values of the last row read would remain.
            if (mimetype.equalsIgnoreCase("vnd.android.cursor.item/name")) {
                contact.displayName = cursor.getString(cursor.getColumnIndex("data1"));
                contact.givenName = cursor.getString(cursor.getColumnIndex("data2"));
                contact.familyName = cursor.getString(cursor.getColumnIndex("data3"));
                contact.namePrefix = cursor.getString(cursor.getColumnIndex("data4"));
                contact.middleName = cursor.getString(cursor.getColumnIndex("data5"));
                contact.nameSuffix = cursor.getString(cursor.getColumnIndex("data6"));
                contact.phoneticGivenName = cursor.getString(cursor.getColumnIndex("data7"));
                contact.phoneticMiddleName = cursor.getString(cursor.getColumnIndex("data8"));
                contact.phoneticFamilyName = cursor.getString(cursor.getColumnIndex("data9"));
                return;
            }
            // Phone rows map data1 to the value, data2 to the int type and data3 to the label; the
            // write side in both append methods uses the same three columns, so a read followed by
            // an update keeps them.
            if (mimetype.equalsIgnoreCase("vnd.android.cursor.item/phone_v2")) {
                ValueLabel e = new ValueLabel();
                e.value = cursor.getString(cursor.getColumnIndex("data1"));
                e.type = cursor.getInt(cursor.getColumnIndex("data2"));
                e.label = cursor.getString(cursor.getColumnIndex("data3"));
                if (contact.phones != null) {
                    // Each new row grows the array by exactly one, copying the old elements and
                    // putting the new one last, which keeps the row order of the cursor. A contact
                    // with 4 phone rows ends with a 4-element array after copying 0+1+2+3 = 6
                    // elements over the four calls.
                    ValueLabel[] values = new ValueLabel[contact.phones.length + 1];
                    for (int i = 0; i < values.length; i++) {
                        if (i == values.length - 1) {
                            values[i] = e;
                        }
                        else {
                            values[i] = contact.phones[i];
                        }
                    }
                    contact.phones = values;
                    return;
                }
                else {
                    // First phone row for this contact: the field was still null, so a one-element
                    // array is created instead of copying.
                    ValueLabel[] values = new ValueLabel[1];
                    values[0] = e;
                    contact.phones = values;
                    return;
                }
            }
            if (mimetype.equalsIgnoreCase("vnd.android.cursor.item/email_v2")) {
                TypedValue e = new TypedValue();
                e.value = cursor.getString(cursor.getColumnIndex("data1"));
                e.type = cursor.getInt(cursor.getColumnIndex("data2"));
                e.label = cursor.getString(cursor.getColumnIndex("data3"));
                if (contact.emails != null) {
                    TypedValue[] values = new TypedValue[contact.emails.length + 1];
                    for (int i = 0; i < values.length; i++) {
                        if (i == values.length - 1) {
                            values[i] = e;
                        }
                        else {
                            values[i] = contact.emails[i];
                        }
                    }
                    contact.emails = values;
                    return;
                }
                else {
                    TypedValue[] values = new TypedValue[1];
                    values[0] = e;
                    contact.emails = values;
                    return;
                }
            }
            // Instant-message rows also carry data5 into flags and data6 into note; data4 is not
            // read, and the append methods likewise write only data1 to data3, data5 and data6 for
            // this type.
            if (mimetype.equalsIgnoreCase("vnd.android.cursor.item/im")) {
                ExtendedEntry e = new ExtendedEntry();
                e.value = cursor.getString(cursor.getColumnIndex("data1"));
                e.type = cursor.getInt(cursor.getColumnIndex("data2"));
                e.label = cursor.getString(cursor.getColumnIndex("data3"));
                e.flags = cursor.getInt(cursor.getColumnIndex("data5"));
                e.note = cursor.getString(cursor.getColumnIndex("data6"));
                if (contact.ims != null) {
                    ExtendedEntry[] values = new ExtendedEntry[contact.ims.length + 1];
                    for (int i = 0; i < values.length; i++) {
                        if (i == values.length - 1) {
                            values[i] = e;
                        }
                        else {
                            values[i] = contact.ims[i];
                        }
                    }
                    contact.ims = values;
                    return;
                }
                else {
                    ExtendedEntry[] values = new ExtendedEntry[1];
                    values[0] = e;
                    contact.ims = values;
                    return;
                }
            }
            // Postal rows use all ten data columns, data1 the full value and data4 to data10 the
            // parts from street to country, in the same order the append methods write them.
            if (mimetype.equalsIgnoreCase("vnd.android.cursor.item/postal-address_v2")) {
                AddressEntry e = new AddressEntry();
                e.value = cursor.getString(cursor.getColumnIndex("data1"));
                e.type = cursor.getInt(cursor.getColumnIndex("data2"));
                e.label = cursor.getString(cursor.getColumnIndex("data3"));
                e.street = cursor.getString(cursor.getColumnIndex("data4"));
                e.poBox = cursor.getString(cursor.getColumnIndex("data5"));
                e.neighborhood = cursor.getString(cursor.getColumnIndex("data6"));
                e.city = cursor.getString(cursor.getColumnIndex("data7"));
                e.region = cursor.getString(cursor.getColumnIndex("data8"));
                e.postcode = cursor.getString(cursor.getColumnIndex("data9"));
                e.country = cursor.getString(cursor.getColumnIndex("data10"));
                if (contact.postals != null) {
                    AddressEntry[] values = new AddressEntry[contact.postals.length + 1];
                    for (int i = 0; i < values.length; i++) {
                        if (i == values.length - 1) {
                            values[i] = e;
                        }
                        else {
                            values[i] = contact.postals[i];
                        }
                    }
                    contact.postals = values;
                    return;
                }
                else {
                    AddressEntry[] values = new AddressEntry[1];
                    values[0] = e;
                    contact.postals = values;
                    return;
                }
            }
            // Organization rows put data1 into company rather than value, and use data4 to data10
            // for title, department, job description, symbol, phonetic name, office location and
            // phonetic name style.
            if (mimetype.equalsIgnoreCase("vnd.android.cursor.item/organization")) {
                OrgEntry e = new OrgEntry();
                e.company = cursor.getString(cursor.getColumnIndex("data1"));
                e.type = cursor.getInt(cursor.getColumnIndex("data2"));
                e.label = cursor.getString(cursor.getColumnIndex("data3"));
                e.title = cursor.getString(cursor.getColumnIndex("data4"));
                e.department = cursor.getString(cursor.getColumnIndex("data5"));
                e.jobDescription = cursor.getString(cursor.getColumnIndex("data6"));
                e.symbol = cursor.getString(cursor.getColumnIndex("data7"));
                e.phoneticName = cursor.getString(cursor.getColumnIndex("data8"));
                e.officeLocation = cursor.getString(cursor.getColumnIndex("data9"));
                e.phoneticNameStyle = cursor.getString(cursor.getColumnIndex("data10"));
                if (contact.organizations != null) {
                    OrgEntry[] values = new OrgEntry[contact.organizations.length + 1];
                    for (int i = 0; i < values.length; i++) {
                        if (i == values.length - 1) {
                            values[i] = e;
                        }
                        else {
                            values[i] = contact.organizations[i];
                        }
                    }
                    contact.organizations = values;
                    return;
                }
                else {
                    OrgEntry[] values = new OrgEntry[1];
                    values[0] = e;
                    contact.organizations = values;
                    return;
                }
            }
            if (mimetype.equalsIgnoreCase("vnd.android.cursor.item/contact_event")) {
                LabeledValue e = new LabeledValue();
                e.value = cursor.getString(cursor.getColumnIndex("data1"));
                e.type = cursor.getInt(cursor.getColumnIndex("data2"));
                e.label = cursor.getString(cursor.getColumnIndex("data3"));
                if (contact.events != null) {
                    LabeledValue[] values = new LabeledValue[contact.events.length + 1];
                    for (int i = 0; i < values.length; i++) {
                        if (i == values.length - 1) {
                            values[i] = e;
                        }
                        else {
                            values[i] = contact.events[i];
                        }
                    }
                    contact.events = values;
                    return;
                }
                else {
                    LabeledValue[] values = new LabeledValue[1];
                    values[0] = e;
                    contact.events = values;
                    return;
                }
            }
            if (mimetype.equalsIgnoreCase("vnd.android.cursor.item/relation")) {
                StructuredEntry e = new StructuredEntry();
                e.value = cursor.getString(cursor.getColumnIndex("data1"));
                e.type = cursor.getInt(cursor.getColumnIndex("data2"));
                e.label = cursor.getString(cursor.getColumnIndex("data3"));
                if (contact.relations != null) {
                    StructuredEntry[] values = new StructuredEntry[contact.relations.length + 1];
                    for (int i = 0; i < values.length; i++) {
                        if (i == values.length - 1) {
                            values[i] = e;
                        }
                        else {
                            values[i] = contact.relations[i];
                        }
                    }
                    contact.relations = values;
                    return;
                }
                else {
                    StructuredEntry[] values = new StructuredEntry[1];
                    values[0] = e;
                    contact.relations = values;
                    return;
                }
            }
            // Note rows keep only data1 as a plain string, so notes carry no type or label.
            if (mimetype.equalsIgnoreCase("vnd.android.cursor.item/note")) {
                String e = cursor.getString(cursor.getColumnIndex("data1"));
                if (contact.notes != null) {
                    String[] values = new String[contact.notes.length + 1];
                    for (int i = 0; i < values.length; i++) {
                        if (i == values.length - 1) {
                            values[i] = e;
                        }
                        else {
                            values[i] = contact.notes[i];
                        }
                    }
                    contact.notes = values;
                    return;
                }
                else {
                    String[] values = new String[1];
                    values[0] = e;
                    contact.notes = values;
                    return;
                }
            }
            // Nickname rows are stored as PhoneValue entries with value, type and label from data1
            // to data3.
            if (mimetype.equalsIgnoreCase("vnd.android.cursor.item/nickname")) {
                PhoneValue e = new PhoneValue();
                e.value = cursor.getString(cursor.getColumnIndex("data1"));
                e.type = cursor.getInt(cursor.getColumnIndex("data2"));
                e.label = cursor.getString(cursor.getColumnIndex("data3"));
                if (contact.nicknames != null) {
                    PhoneValue[] values = new PhoneValue[contact.nicknames.length + 1];
                    for (int i = 0; i < values.length; i++) {
                        if (i == values.length - 1) {
                            values[i] = e;
                        }
                        else {
                            values[i] = contact.nicknames[i];
                        }
                    }
                    contact.nicknames = values;
                    return;
                }
                else {
                    PhoneValue[] values = new PhoneValue[1];
                    values[0] = e;
                    contact.nicknames = values;
                    return;
                }
            }
            if (mimetype.equalsIgnoreCase("vnd.android.cursor.item/website")) {
                WebsiteEntry e = new WebsiteEntry();
                e.value = cursor.getString(cursor.getColumnIndex("data1"));
                e.type = cursor.getInt(cursor.getColumnIndex("data2"));
                e.label = cursor.getString(cursor.getColumnIndex("data3"));
                if (contact.websites != null) {
                    WebsiteEntry[] values = new WebsiteEntry[contact.websites.length + 1];
                    for (int i = 0; i < values.length; i++) {
                        if (i == values.length - 1) {
                            values[i] = e;
                        }
                        else {
                            values[i] = contact.websites[i];
                        }
                    }
                    contact.websites = values;
                    return;
                }
                else {
                    WebsiteEntry[] values = new WebsiteEntry[1];
                    values[0] = e;
                    contact.websites = values;
                    return;
                }
            }
        }
    }

    // Data rows refer back to the raw contact insert at the given position of the batch.
    private static void appendContactInsertsByIndex(ArrayList operationList, int index, Contact contact) {
        // Emits one name row for every contact, even when all name fields are null, then one
        // insert per element of each non-empty list field in the order phones, emails, ims,
        // postals, organizations, events, relations, notes, nicknames, websites.
        // withValueBackReference fills raw_contact_id from the result at position index of the
        // same applyBatch call, so index must be the position of the RawContacts insert in the
        // list that is actually applied.
        operationList.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
        .withValueBackReference("raw_contact_id", index)
        .withValue("mimetype", "vnd.android.cursor.item/name")
        .withValue("data1", contact.displayName)
        .withValue("data2", contact.givenName)
        .withValue("data3", contact.familyName)
        .withValue("data4", contact.namePrefix)
        .withValue("data5", contact.middleName)
        .withValue("data6", contact.nameSuffix)
        .withValue("data7", contact.phoneticGivenName)
        .withValue("data8", contact.phoneticMiddleName)
        .withValue("data9", contact.phoneticFamilyName)
        .withYieldAllowed(true)
        .build());

        // Null and zero-length arrays are both skipped, so a contact with only a name produces
        // exactly one data insert here.
        if (contact.phones != null && contact.phones.length > 0) {
            for (int i = 0; i < contact.phones.length; i++) {
                ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference("raw_contact_id", index)
                        .withValue("mimetype", "vnd.android.cursor.item/phone_v2");
                ValueLabel e = contact.phones[i];
                b.withValue("data1", e.value);
                // The int type is put as a boxed Integer and the label as a string; readContactRow
                // reads the same columns back with getInt and getString.
                b.withValue("data2", e.type);
                b.withValue("data3", e.label);
                operationList.add(b.withYieldAllowed(true).build());
            }
        }

        if (contact.emails != null && contact.emails.length > 0) {
            for (int i = 0; i < contact.emails.length; i++) {
                ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference("raw_contact_id", index)
                        .withValue("mimetype", "vnd.android.cursor.item/email_v2");
                TypedValue e = contact.emails[i];
                b.withValue("data1", e.value);
                b.withValue("data2", e.type);
                b.withValue("data3", e.label);
                operationList.add(b.withYieldAllowed(true).build());
            }
        }

        // Both data5 and data6 are written for instant messages so that flags and note survive the
        // round trip through readContactRow.
        if (contact.ims != null && contact.ims.length > 0) {
            for (int i = 0; i < contact.ims.length; i++) {
                ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference("raw_contact_id", index)
                        .withValue("mimetype", "vnd.android.cursor.item/im");
                ExtendedEntry e = contact.ims[i];
                b.withValue("data1", e.value);
                b.withValue("data2", e.type);
                b.withValue("data3", e.label);
                b.withValue("data5", e.flags);
                b.withValue("data6", e.note);
                operationList.add(b.withYieldAllowed(true).build());
            }
        }

        if (contact.postals != null && contact.postals.length > 0) {
            for (int i = 0; i < contact.postals.length; i++) {
                ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference("raw_contact_id", index)
                        .withValue("mimetype", "vnd.android.cursor.item/postal-address_v2");
                AddressEntry e = contact.postals[i];
                b.withValue("data1", e.value);
                b.withValue("data2", e.type);
                b.withValue("data3", e.label);
                b.withValue("data4", e.street);
                b.withValue("data5", e.poBox);
                b.withValue("data6", e.neighborhood);
                b.withValue("data7", e.city);
                b.withValue("data8", e.region);
                b.withValue("data9", e.postcode);
                b.withValue("data10", e.country);
                operationList.add(b.withYieldAllowed(true).build());
            }
        }

        if (contact.organizations != null && contact.organizations.length > 0) {
            for (int i = 0; i < contact.organizations.length; i++) {
                ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference("raw_contact_id", index)
                        .withValue("mimetype", "vnd.android.cursor.item/organization");
                OrgEntry e = contact.organizations[i];
                b.withValue("data1", e.company);
                b.withValue("data2", e.type);
                b.withValue("data3", e.label);
                b.withValue("data4", e.title);
                b.withValue("data5", e.department);
                b.withValue("data6", e.jobDescription);
                b.withValue("data7", e.symbol);
                b.withValue("data8", e.phoneticName);
                b.withValue("data9", e.officeLocation);
                b.withValue("data10", e.phoneticNameStyle);
                operationList.add(b.withYieldAllowed(true).build());
            }
        }

        if (contact.events != null && contact.events.length > 0) {
            for (int i = 0; i < contact.events.length; i++) {
                ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference("raw_contact_id", index)
                        .withValue("mimetype", "vnd.android.cursor.item/contact_event");
                LabeledValue e = contact.events[i];
                b.withValue("data1", e.value);
                b.withValue("data2", e.type);
                b.withValue("data3", e.label);
                operationList.add(b.withYieldAllowed(true).build());
            }
        }

        if (contact.relations != null && contact.relations.length > 0) {
            for (int i = 0; i < contact.relations.length; i++) {
                ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference("raw_contact_id", index)
                        .withValue("mimetype", "vnd.android.cursor.item/relation");
                StructuredEntry e = contact.relations[i];
                b.withValue("data1", e.value);
                b.withValue("data2", e.type);
                b.withValue("data3", e.label);
                operationList.add(b.withYieldAllowed(true).build());
            }
        }

        // Each note string becomes its own note row with only data1 set, matching how
        // readContactRow appends one string per row.
        if (contact.notes != null && contact.notes.length > 0) {
            for (int i = 0; i < contact.notes.length; i++) {
                ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference("raw_contact_id", index)
                        .withValue("mimetype", "vnd.android.cursor.item/note");
                String e = contact.notes[i];
                b.withValue("data1", e);
                operationList.add(b.withYieldAllowed(true).build());
            }
        }

        if (contact.nicknames != null && contact.nicknames.length > 0) {
            for (int i = 0; i < contact.nicknames.length; i++) {
                ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference("raw_contact_id", index)
                        .withValue("mimetype", "vnd.android.cursor.item/nickname");
                PhoneValue e = contact.nicknames[i];
                b.withValue("data1", e.value);
                b.withValue("data2", e.type);
                b.withValue("data3", e.label);
                operationList.add(b.withYieldAllowed(true).build());
            }
        }

        if (contact.websites != null && contact.websites.length > 0) {
            for (int i = 0; i < contact.websites.length; i++) {
                ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference("raw_contact_id", index)
                        .withValue("mimetype", "vnd.android.cursor.item/website");
                WebsiteEntry e = contact.websites[i];
                b.withValue("data1", e.value);
                b.withValue("data2", e.type);
                b.withValue("data3", e.label);
                operationList.add(b.withYieldAllowed(true).build());
            }
        }

    }

    /**
     * Produces the same rows, in the same order, as appendContactInsertsByIndex, but writes a
     * fixed raw_contact_id, so it serves raw contacts that already exist. updateContact and
     * batchUpdateContacts place a delete of the old data rows in front of these inserts; without
     * that delete, each update would add a second copy of every field.
     */
    private static void appendContactInserts(ArrayList operationList, long rawContactId, Contact contact) {
        operationList.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
        .withValue("raw_contact_id", new Long(rawContactId).longValue())
        .withValue("mimetype", "vnd.android.cursor.item/name")
        .withValue("data1", contact.displayName)
        .withValue("data2", contact.givenName)
        .withValue("data3", contact.familyName)
        .withValue("data4", contact.namePrefix)
        .withValue("data5", contact.middleName)
        .withValue("data6", contact.nameSuffix)
        .withValue("data7", contact.phoneticGivenName)
        .withValue("data8", contact.phoneticMiddleName)
        .withValue("data9", contact.phoneticFamilyName)
        .withYieldAllowed(true).build());

        if (contact.phones != null && contact.phones.length > 0) {
            for (int i = 0; i < contact.phones.length; i++) {
                ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValue("raw_contact_id", new Long(rawContactId).longValue())
                        .withValue("mimetype", "vnd.android.cursor.item/phone_v2");
                ValueLabel e = contact.phones[i];
                b.withValue("data1", e.value);
                b.withValue("data2", e.type);
                b.withValue("data3", e.label);
                operationList.add(b.withYieldAllowed(true).build());
            }
        }

        if (contact.emails != null && contact.emails.length > 0) {
            for (int i = 0; i < contact.emails.length; i++) {
                ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValue("raw_contact_id", new Long(rawContactId).longValue())
                        .withValue("mimetype", "vnd.android.cursor.item/email_v2");
                TypedValue e = contact.emails[i];
                b.withValue("data1", e.value);
                b.withValue("data2", e.type);
                b.withValue("data3", e.label);
                operationList.add(b.withYieldAllowed(true).build());
            }
        }

        if (contact.ims != null && contact.ims.length > 0) {
            for (int i = 0; i < contact.ims.length; i++) {
                ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValue("raw_contact_id", new Long(rawContactId).longValue())
                        .withValue("mimetype", "vnd.android.cursor.item/im");
                ExtendedEntry e = contact.ims[i];
                b.withValue("data1", e.value);
                b.withValue("data2", e.type);
                b.withValue("data3", e.label);
                b.withValue("data5", e.flags);
                b.withValue("data6", e.note);
                operationList.add(b.withYieldAllowed(true).build());
            }
        }

        if (contact.postals != null && contact.postals.length > 0) {
            for (int i = 0; i < contact.postals.length; i++) {
                ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValue("raw_contact_id", new Long(rawContactId).longValue())
                        .withValue("mimetype", "vnd.android.cursor.item/postal-address_v2");
                AddressEntry e = contact.postals[i];
                b.withValue("data1", e.value);
                b.withValue("data2", e.type);
                b.withValue("data3", e.label);
                b.withValue("data4", e.street);
                b.withValue("data5", e.poBox);
                b.withValue("data6", e.neighborhood);
                b.withValue("data7", e.city);
                b.withValue("data8", e.region);
                b.withValue("data9", e.postcode);
                b.withValue("data10", e.country);
                operationList.add(b.withYieldAllowed(true).build());
            }
        }

        if (contact.organizations != null && contact.organizations.length > 0) {
            for (int i = 0; i < contact.organizations.length; i++) {
                ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValue("raw_contact_id", new Long(rawContactId).longValue())
                        .withValue("mimetype", "vnd.android.cursor.item/organization");
                OrgEntry e = contact.organizations[i];
                b.withValue("data1", e.company);
                b.withValue("data2", e.type);
                b.withValue("data3", e.label);
                b.withValue("data4", e.title);
                b.withValue("data5", e.department);
                b.withValue("data6", e.jobDescription);
                b.withValue("data7", e.symbol);
                b.withValue("data8", e.phoneticName);
                b.withValue("data9", e.officeLocation);
                b.withValue("data10", e.phoneticNameStyle);
                operationList.add(b.withYieldAllowed(true).build());
            }
        }

        if (contact.events != null && contact.events.length > 0) {
            for (int i = 0; i < contact.events.length; i++) {
                ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValue("raw_contact_id", new Long(rawContactId).longValue())
                        .withValue("mimetype", "vnd.android.cursor.item/contact_event");
                LabeledValue e = contact.events[i];
                b.withValue("data1", e.value);
                b.withValue("data2", e.type);
                b.withValue("data3", e.label);
                operationList.add(b.withYieldAllowed(true).build());
            }
        }

        if (contact.relations != null && contact.relations.length > 0) {
            for (int i = 0; i < contact.relations.length; i++) {
                ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValue("raw_contact_id", new Long(rawContactId).longValue())
                        .withValue("mimetype", "vnd.android.cursor.item/relation");
                StructuredEntry e = contact.relations[i];
                b.withValue("data1", e.value);
                b.withValue("data2", e.type);
                b.withValue("data3", e.label);
                operationList.add(b.withYieldAllowed(true).build());
            }
        }

        if (contact.notes != null && contact.notes.length > 0) {
            for (int i = 0; i < contact.notes.length; i++) {
                ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValue("raw_contact_id", new Long(rawContactId).longValue())
                        .withValue("mimetype", "vnd.android.cursor.item/note");
                String e = contact.notes[i];
                b.withValue("data1", e);
                operationList.add(b.withYieldAllowed(true).build());
            }
        }

        if (contact.nicknames != null && contact.nicknames.length > 0) {
            for (int i = 0; i < contact.nicknames.length; i++) {
                ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValue("raw_contact_id", new Long(rawContactId).longValue())
                        .withValue("mimetype", "vnd.android.cursor.item/nickname");
                PhoneValue e = contact.nicknames[i];
                b.withValue("data1", e.value);
                b.withValue("data2", e.type);
                b.withValue("data3", e.label);
                operationList.add(b.withYieldAllowed(true).build());
            }
        }

        if (contact.websites != null && contact.websites.length > 0) {
            for (int i = 0; i < contact.websites.length; i++) {
                ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValue("raw_contact_id", new Long(rawContactId).longValue())
                        .withValue("mimetype", "vnd.android.cursor.item/website");
                WebsiteEntry e = contact.websites[i];
                b.withValue("data1", e.value);
                b.withValue("data2", e.type);
                b.withValue("data3", e.label);
                operationList.add(b.withYieldAllowed(true).build());
            }
        }

    }

    /**
     * Returns -1 for a null detail without opening the database; otherwise returns the rowid from
     * executeInsert. The built SQL is INSERT OR ROLLBACK INTO
     * syncaccount(account_name,account_type,mail_account,deviceid,synckey,policykey)
     * VALUES(?,?,?,?,?,?); findSyncAccount later reads the row back by its first three columns.
     */
    @Override
    public final long insertSyncAccount(ContactDetail contactDetail) {
        if (contactDetail == null) {
            return -1L;
        }
        SQLiteDatabase database = new StoreDatabaseHelper(this.context).getWritableDatabase();
        // The explicit transaction gives OR ROLLBACK a transaction to undo: on a constraint
        // violation SQLite rolls it back and the insert fails with an exception instead of
        // returning an id.
        database.beginTransaction();
        StringBuilder stringBuilder = new StringBuilder(0);
        stringBuilder.append("INSERT OR ROLLBACK INTO ");
        stringBuilder.append("syncaccount");
        stringBuilder.append("(");
        stringBuilder.append("account_name");
        stringBuilder.append(",");
        stringBuilder.append("account_type");
        stringBuilder.append(",");
        stringBuilder.append("mail_account");
        stringBuilder.append(",");
        stringBuilder.append("deviceid");
        stringBuilder.append(",");
        stringBuilder.append("synckey");
        stringBuilder.append(",");
        stringBuilder.append("policykey");
        stringBuilder.append(")");
        stringBuilder.append(" VALUES(");
        stringBuilder.append("?,?,?,?,?,?");
        stringBuilder.append(");");
        SQLiteStatement statement = database.compileStatement(stringBuilder.toString());
        // bindString rejects null, so all six fields must be set.
        statement.bindString(1, contactDetail.accountName);
        statement.bindString(2, contactDetail.accountType);
        statement.bindString(3, contactDetail.mailAccount);
        statement.bindString(4, contactDetail.deviceId);
        statement.bindString(5, contactDetail.syncKey);
        statement.bindString(6, contactDetail.policyKey);
        long id = statement.executeInsert();
        statement.close();
        // setTransactionSuccessful must come before endTransaction; ending without it would roll
        // the insert back even though executeInsert returned an id.
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
        return id;
    }

    /**
     * Writes one backup row and returns its rowid. MessageRecord.path goes into the position
     * column, and loadBackups reads that column back into path, so the two methods must keep the
     * same column mapping.
     */
    @Override
    public final long insertBackup(MessageRecord backupInfo) {
        SQLiteDatabase database = new StoreDatabaseHelper(this.context).getWritableDatabase();
        database.beginTransaction();
        StringBuilder stringBuilder = new StringBuilder(0);
        stringBuilder.append("INSERT OR ROLLBACK INTO ");
        stringBuilder.append("backup");
        stringBuilder.append("(");
        stringBuilder.append("title");
        stringBuilder.append(",");
        stringBuilder.append("count");
        stringBuilder.append(",");
        stringBuilder.append("position");
        stringBuilder.append(",");
        stringBuilder.append("account_name");
        stringBuilder.append(",");
        stringBuilder.append("account_type");
        stringBuilder.append(")");
        stringBuilder.append(" VALUES(");
        stringBuilder.append("?,?,?,?,?");
        stringBuilder.append(");");
        // Five placeholders bound in column order: title, count as a long, position, account name,
        // account type.
        SQLiteStatement statement = database.compileStatement(stringBuilder.toString());
        statement.bindString(1, backupInfo.title);
        statement.bindLong(2, backupInfo.count);
        statement.bindString(3, backupInfo.path);
        statement.bindString(4, backupInfo.accountName);
        statement.bindString(5, backupInfo.accountType);
        long id = statement.executeInsert();
        statement.close();
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
        return id;
    }

    /**
     * Combines two optional filters into one selection: a LIKE match of match against name,
     * first_letter or pinyin, and a restriction to the raw contact ids in the array. With match li
     * and ids {3, 7} the selection is raw_contact_id in (3,7) and (name like ? or first_letter
     * like ? or pinyin like ?) with the argument %li% three times. With neither filter the
     * selection is null and every pinyin row comes back, sorted by first_letter.
     */
    @Override
    public final Cursor queryPinyinMatches(long[] excludeRawContactIds, String match) {
        String idSelection;
        String nameSelection;
        String[] nameArgs;
        String selection;
        SQLiteDatabase database = new StoreDatabaseHelper(this.context).getWritableDatabase();
        // A null, empty or whitespace-only match disables the name filter, but a non-blank match
        // is used untrimmed in the pattern, and any % or _ inside it acts as a LIKE wildcard.
        if (match != null && match.trim().length() > 0) {
            nameSelection = "name like ? or " + "first_letter" + " like ? or " + "pinyin" + " like ?";
            String pattern = "%" + match + "%";
            nameArgs = new String[]{pattern, pattern, pattern};
        }
        else {
            nameSelection = null;
            nameArgs = null;
        }
        // The ids are appended to the SQL text as numbers rather than bound as arguments, so
        // nameArgs only has to line up with the three LIKE placeholders.
        if (excludeRawContactIds != null && excludeRawContactIds.length > 0) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < excludeRawContactIds.length; i++) {
                if (i > 0) {
                    buffer.append(",");
                }
                buffer.append(excludeRawContactIds[i]);
            }
            idSelection = buffer.toString();
        }
        else {
            idSelection = null;
        }
        // Both filters present: the name part is parenthesised so its or clauses do not bind
        // looser than the id restriction.
        if (idSelection != null && nameSelection != null) {
            selection = "raw_contact_id in (" + idSelection + ") and (" + nameSelection + ")";
        }
        else if (idSelection != null) {
            selection = "raw_contact_id in (" + idSelection + ")";
        }
        else {
            selection = nameSelection != null ? nameSelection : null;
        }
        Cursor cursor = database.query("pinyin", new String[]{"raw_contact_id", "name", "first_letter"}, selection, nameArgs, null, null, "first_letter asc");
        // The returned cursor is already positioned on its first row, so callers can read the
        // current row directly and should check isAfterLast for the empty case.
        cursor.moveToFirst();
        database.close();
        return cursor;
    }

    /**
     * Reads every data row of one raw contact whose deleted flag is 0 and folds them into a single
     * Contact. Returns null when no row matches, which covers a missing raw contact and one marked
     * deleted.
     */
    @Override
    public final Contact loadContact(long rawContactId) {
        Cursor cursor = this.context.getContentResolver().query(RawContactsEntity.CONTENT_URI, new String[]{"_id", "version", "mimetype", "data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8", "data9", "data10"}, "_id=? and deleted=?", new String[]{String.valueOf(rawContactId), String.valueOf(0)}, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        Contact result = null;
        // All rows share the same _id because of the selection, so id and version are taken once
        // from the first row and every row, including the first, is passed to readContactRow.
        while (!cursor.isAfterLast()) {
            Contact contact = result;
            if (contact == null) {
                contact = new Contact();
                contact.id = cursor.getLong(cursor.getColumnIndex("_id"));
                contact.version = cursor.getInt(cursor.getColumnIndex("version"));
            }
            readContactRow(contact, cursor);
            cursor.moveToNext();
            result = contact;
        }
        cursor.close();
        return result;
    }

    /**
     * Looks up the local server-table row that links this raw contact to a server id under one
     * sync account. Only the first matching row is turned into a CallRecord; no match gives null.
     */
    @Override
    public final CallRecord loadServerRecord(long rawContactId, long syncAccountId) {
        SQLiteDatabase database = new StoreDatabaseHelper(this.context).getReadableDatabase();
        Cursor query = database.query("server", new String[]{"raw_contact_id", "server_id", "version", "sync_account_id"}, "raw_contact_id=? and sync_account_id=?", new String[]{Long.toString(rawContactId), Long.toString(syncAccountId)}, null, null, null);
        if (query == null) {
            database.close();
            return null;
        }
        // On an empty cursor moveToFirst leaves it after the last row, so the isAfterLast check
        // below yields null instead of reading a missing row.
        query.moveToFirst();
        CallRecord contactIdVersionPair = null;
        if (!query.isAfterLast()) {
            contactIdVersionPair = new CallRecord();
            contactIdVersionPair.rawContactId = query.getLong(query.getColumnIndex("raw_contact_id"));
            contactIdVersionPair.serverId = query.getString(query.getColumnIndex("server_id"));
            contactIdVersionPair.version = query.getInt(query.getColumnIndex("version"));
            contactIdVersionPair.syncAccountId = query.getLong(query.getColumnIndex("sync_account_id"));
        }
        query.close();
        database.close();
        return contactIdVersionPair;
    }

    /**
     * Reverse of loadServerRecord: finds the row for a server id under one sync account and
     * returns its raw contact id, server id, version and account id, or null when none exists.
     * Only the first matching row is used.
     */
    @Override
    public final CallRecord findServerRecordByServerId(String serverId, long syncAccountId) {
        SQLiteDatabase database = new StoreDatabaseHelper(this.context).getWritableDatabase();
        Cursor query = database.query("server", new String[]{"raw_contact_id", "server_id", "version", "sync_account_id"}, ("server_id=? and sync_account_id=?").toString(), new String[]{serverId, Long.toString(syncAccountId)}, null, null, null);
        if (query == null) {
            database.close();
            return null;
        }
        query.moveToFirst();
        CallRecord contactIdVersionPair = null;
        if (!query.isAfterLast()) {
            contactIdVersionPair = new CallRecord();
            contactIdVersionPair.rawContactId = query.getLong(query.getColumnIndex("raw_contact_id"));
            contactIdVersionPair.serverId = query.getString(query.getColumnIndex("server_id"));
            contactIdVersionPair.version = query.getInt(query.getColumnIndex("version"));
            contactIdVersionPair.syncAccountId = query.getLong(query.getColumnIndex("sync_account_id"));
            query.moveToNext();
        }
        query.close();
        database.close();
        return contactIdVersionPair;
    }

    /**
     * Requires all three of account name, account type and mail account to match exactly. The
     * returned detail copies these three from the arguments rather than from the row, and takes
     * id, deviceid, synckey and policykey from the first matching row; no match gives null.
     */
    @Override
    public final ContactDetail findSyncAccount(String accountName, String accountType, String mailAccount) {
        SQLiteDatabase database = new StoreDatabaseHelper(this.context).getReadableDatabase();
        Cursor query = database.query("syncaccount", new String[]{"id", "account_name", "account_type", "mail_account", "deviceid", "synckey", "policykey"}, "account_name=? and account_type=? and mail_account=?", new String[]{accountName, accountType, mailAccount}, null, null, null);
        if (query == null) {
            database.close();
            return null;
        }
        query.moveToFirst();
        ContactDetail account = null;
        if (!query.isAfterLast()) {
            account = new ContactDetail();
            account.id = query.getLong(query.getColumnIndex("id"));
            account.accountName = accountName;
            account.accountType = accountType;
            account.mailAccount = mailAccount;
            account.deviceId = query.getString(query.getColumnIndex("deviceid"));
            account.syncKey = query.getString(query.getColumnIndex("synckey"));
            account.policyKey = query.getString(query.getColumnIndex("policykey"));
        }
        query.close();
        database.close();
        return account;
    }

    /**
     * Rejects a null key with false before opening the database. The statement is UPDATE OR
     * ROLLBACK syncaccount SET synckey=? WHERE id=?; and the method returns true once it runs,
     * whether or not a row with that id existed.
     */
    @Override
    public final boolean updateSyncKey(long accountId, String syncKey) {
        if (syncKey == null) {
            return false;
        }
        SQLiteDatabase database = new StoreDatabaseHelper(this.context).getWritableDatabase();
        database.beginTransaction();
        StringBuilder stringBuilder = new StringBuilder(0);
        stringBuilder.append("UPDATE OR ROLLBACK ");
        stringBuilder.append("syncaccount");
        stringBuilder.append(" SET ");
        stringBuilder.append("synckey");
        stringBuilder.append("=?");
        stringBuilder.append(" WHERE ");
        stringBuilder.append("id");
        stringBuilder.append("=?;");
        SQLiteStatement statement = database.compileStatement(stringBuilder.toString());
        statement.bindString(1, syncKey);
        statement.bindLong(2, accountId);
        statement.execute();
        statement.close();
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
        return true;
    }

    /**
     * Stores one sync summary and always returns true, discarding the new rowid. Field-to-column
     * mapping: timeText to title, downAdded, downChanged and downDeleted to phone_add,
     * phone_update and phone_delete, the three up counters to the email_ columns, time to
     * server_time, total to total_sync, type to operation and accountId to sync_account_id;
     * loadHistory reverses exactly this mapping.
     */
    @Override
    public final boolean insertHistory(SyncRecord syncRecord) {
        SQLiteDatabase database = new StoreDatabaseHelper(this.context).getWritableDatabase();
        database.beginTransaction();
        StringBuilder stringBuilder = new StringBuilder(0);
        stringBuilder.append("INSERT OR ROLLBACK INTO ");
        stringBuilder.append("history");
        stringBuilder.append("(");
        stringBuilder.append("title");
        stringBuilder.append(",");
        stringBuilder.append("phone_add");
        stringBuilder.append(",");
        stringBuilder.append("phone_update");
        stringBuilder.append(",");
        stringBuilder.append("phone_delete");
        stringBuilder.append(",");
        stringBuilder.append("email_add");
        stringBuilder.append(",");
        stringBuilder.append("email_update");
        stringBuilder.append(",");
        stringBuilder.append("email_delete");
        stringBuilder.append(",");
        stringBuilder.append("server_time");
        stringBuilder.append(",");
        stringBuilder.append("total_sync");
        stringBuilder.append(",");
        stringBuilder.append("operation");
        stringBuilder.append(",");
        stringBuilder.append("sync_account_id");
        stringBuilder.append(")");
        stringBuilder.append(" VALUES(");
        stringBuilder.append("?,?,?,?,?,?,?,?,?,?,?");
        stringBuilder.append(");");
        SQLiteStatement statement = database.compileStatement(stringBuilder.toString());
        statement.bindString(1, syncRecord.timeText);
        statement.bindLong(2, syncRecord.downAdded);
        statement.bindLong(3, syncRecord.downChanged);
        statement.bindLong(4, syncRecord.downDeleted);
        statement.bindLong(5, syncRecord.upAdded);
        statement.bindLong(6, syncRecord.upChanged);
        statement.bindLong(7, syncRecord.upDeleted);
        statement.bindLong(8, syncRecord.time);
        statement.bindLong(9, syncRecord.total);
        statement.bindString(10, syncRecord.type);
        statement.bindLong(11, syncRecord.accountId);
        statement.executeInsert();
        statement.close();
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
        return true;
    }

    /**
     * Replaces all non-membership data rows of an existing raw contact with rows built from
     * lastContact, keyed by lastContact.id. The delete is added before the inserts so that
     * applyBatch, which runs operations in list order, removes the old rows before the new ones
     * exist. Returns true when applyBatch returns results; either checked exception is logged and
     * gives false.
     */
    @Override
    public final boolean updateContact(Contact lastContact) {
        ArrayList operationList = new ArrayList();
        // Group memberships are not part of the contact written back, so they are kept.
        operationList.add(ContentProviderOperation.newDelete(Data.CONTENT_URI).withSelection("raw_contact_id=? and mimetype<>?", new String[]{String.valueOf(lastContact.id), "vnd.android.cursor.item/group_membership"}).withYieldAllowed(true).build());
        appendContactInserts(operationList, lastContact.id, lastContact);
        try {
            ContentProviderResult[] results = this.context.getContentResolver().applyBatch("com.android.contacts", operationList);
            return results != null;
        }
        catch (RemoteException e) {
            e.printStackTrace();
            Logger.error(getClass().getName(), "UpdateContactEntityById err = " + e.getMessage());
            return false;
        }
        catch (OperationApplicationException e2) {
            e2.printStackTrace();
            Logger.error(getClass().getName(), "UpdateContactEntityById err = " + e2.getMessage());
            return false;
        }
    }

    // Operations are applied in chunks of 500.
    @Override
    public final boolean batchDeleteRawContacts(long[] rawContactIds) {
        ArrayList operationList = new ArrayList();
        for (int i = 0; i < rawContactIds.length; i++) {
            // One delete per id, each addressed by _id on RawContacts; an id that matches no raw
            // contact still counts as one operation in the chunk.
            operationList.add(ContentProviderOperation.newDelete(RawContacts.CONTENT_URI).withSelection("_id=?", new String[]{String.valueOf(rawContactIds[i])}).withYieldAllowed(true).build());
            // Flushes as soon as the list holds 500 operations; 1200 ids are applied as 500, 500
            // and then 200 in the final block.
            if (operationList.size() >= 500) {
                try {
                    ContentProviderResult[] results = this.context.getContentResolver().applyBatch("com.android.contacts", operationList);
                    if (results == null) {
                        return false;
                    }
                    // Clearing starts the next chunk empty. Chunks already applied stay applied,
                    // so a failure in a later chunk returns false after part of the ids were
                    // already deleted.
                    operationList.clear();
                }
                catch (RemoteException e) {
                    e.printStackTrace();
                    Logger.error(getClass().getName(), "batchDeleteContactEntityById err = " + e.getMessage());
                    return false;
                }
                catch (OperationApplicationException e2) {
                    e2.printStackTrace();
                    Logger.error(getClass().getName(), "batchDeleteContactEntityById err = " + e2.getMessage());
                    return false;
                }
            }
        }
        if (operationList.size() > 0) {
            try {
                ContentProviderResult[] results2 = this.context.getContentResolver().applyBatch("com.android.contacts", operationList);
                if (results2 == null) {
                    return false;
                }
                operationList.clear();
            }
            catch (RemoteException e3) {
                e3.printStackTrace();
                Logger.error(getClass().getName(), "batchDeleteContactEntityById err = " + e3.getMessage());
                return false;
            }
            catch (OperationApplicationException e4) {
                e4.printStackTrace();
                Logger.error(getClass().getName(), "batchDeleteContactEntityById err = " + e4.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Pairs rawContactIds[i] with contacts[i], so contacts must be at least as long as
     * rawContactIds; the raw contact id used comes from rawContactIds, not from contacts[i].id.
     * Returns true only when every chunk applies, and false on a null result or either checked
     * exception.
     */
    @Override
    public final boolean batchUpdateContacts(long[] rawContactIds, Contact[] contacts) {
        ArrayList operationList = new ArrayList();
        for (int i = 0; i < rawContactIds.length; i++) {
            ContentProviderOperation.Builder b = ContentProviderOperation.newDelete(Data.CONTENT_URI);
            // Group memberships are not part of the contacts written back, so they are kept.
            String[] selectionArgs = {String.valueOf(rawContactIds[i]), "vnd.android.cursor.item/group_membership"};
            operationList.add(b.withSelection("raw_contact_id=? and mimetype<>?", selectionArgs).withYieldAllowed(true).build());
            appendContactInserts(operationList, rawContactIds[i], contacts[i]);
            // The size check runs only after a whole raw contact's delete and inserts are added,
            // so they always reach the provider in the same applyBatch call and a chunk can pass
            // 500. With 498 operations pending, a contact with a name and 3 phones adds 1 delete
            // and 4 inserts, flushing at 503.
            if (operationList.size() >= 500) {
                try {
                    ContentProviderResult[] results = this.context.getContentResolver().applyBatch("com.android.contacts", operationList);
                    if (results == null) {
                        return false;
                    }
                    operationList.clear();
                }
                catch (RemoteException e) {
                    e.printStackTrace();
                    Logger.error(getClass().getName(), "batchUpdateContactEntityById err = " + e.getMessage());
                    return false;
                }
                catch (OperationApplicationException e2) {
                    e2.printStackTrace();
                    Logger.error(getClass().getName(), "batchUpdateContactEntityById err = " + e2.getMessage());
                    return false;
                }
            }
        }
        if (operationList.size() > 0) {
            try {
                ContentProviderResult[] results2 = this.context.getContentResolver().applyBatch("com.android.contacts", operationList);
                if (results2 == null) {
                    return false;
                }
                operationList.clear();
            }
            catch (RemoteException e3) {
                e3.printStackTrace();
                Logger.error(getClass().getName(), "batchUpdateContactEntityById err = " + e3.getMessage());
                return false;
            }
            catch (OperationApplicationException e4) {
                e4.printStackTrace();
                Logger.error(getClass().getName(), "batchUpdateContactEntityById err = " + e4.getMessage());
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean deleteServerRecords(long[] rawContactIds, long syncAccountId) {
        if (rawContactIds == null || rawContactIds.length <= 0) {
            return true;
        }
        SQLiteDatabase database = new StoreDatabaseHelper(this.context).getWritableDatabase();
        StringBuffer whereClause = new StringBuffer();
        String[] whereArgs = new String[rawContactIds.length + 1];
        whereClause.append("sync_account_id=? and (");
        whereArgs[0] = Long.toString(syncAccountId);
        for (int i = 0; i < rawContactIds.length; i++) {
            if (i != 0) {
                whereClause.append(" or ");
            }
            whereClause.append("raw_contact_id=?");
            whereArgs[i + 1] = String.valueOf(rawContactIds[i]);
        }
        whereClause.append(")");
        database.beginTransaction();
        database.delete("server", whereClause.toString(), whereArgs);
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
        return true;
    }

    @Override
    public final boolean insertPinyin(PinyinEntry[] entries) {
        SQLiteDatabase database = new StoreDatabaseHelper(this.context).getWritableDatabase();
        database.beginTransaction();
        StringBuilder stringBuilder = new StringBuilder(0);
        stringBuilder.append("INSERT OR ROLLBACK INTO ");
        stringBuilder.append("pinyin");
        stringBuilder.append("(");
        stringBuilder.append("raw_contact_id");
        stringBuilder.append(",");
        stringBuilder.append("name");
        stringBuilder.append(",");
        stringBuilder.append("first_letter");
        stringBuilder.append(",");
        stringBuilder.append("pinyin");
        stringBuilder.append(")");
        stringBuilder.append(" VALUES(");
        stringBuilder.append("?,?,?,?");
        stringBuilder.append(");");
        for (int i = 0; i < entries.length; i++) {
            SQLiteStatement statement = database.compileStatement(stringBuilder.toString());
            statement.bindLong(1, entries[i].rawContactId);
            statement.bindString(2, entries[i].name);
            statement.bindString(3, entries[i].firstLetter);
            statement.bindString(4, entries[i].pinyin);
            statement.executeInsert();
            statement.close();
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
        return true;
    }

    @Override
    public final boolean insertServerRecords(CallRecord[] records) {
        if (records != null && records.length > 0) {
            SQLiteDatabase database = new StoreDatabaseHelper(this.context).getWritableDatabase();
            database.beginTransaction();
            StringBuilder stringBuilder = new StringBuilder(0);
            stringBuilder.append("INSERT OR ROLLBACK INTO ");
            stringBuilder.append("server");
            stringBuilder.append("(");
            stringBuilder.append("raw_contact_id");
            stringBuilder.append(",");
            stringBuilder.append("server_id");
            stringBuilder.append(",");
            stringBuilder.append("version");
            stringBuilder.append(",");
            stringBuilder.append("sync_account_id");
            stringBuilder.append(")");
            stringBuilder.append(" VALUES(");
            stringBuilder.append("?,?,?,?");
            stringBuilder.append(");");
            for (int i = 0; i < records.length; i++) {
                SQLiteStatement statement = database.compileStatement(stringBuilder.toString());
                statement.bindLong(1, records[i].rawContactId);
                statement.bindString(2, records[i].serverId);
                statement.bindLong(3, records[i].version);
                statement.bindLong(4, records[i].syncAccountId);
                statement.executeInsert();
                statement.close();
            }
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
            return true;
        }
        return false;
    }

    @Override
    public final boolean deleteServerRecordsByServerIds(String[] serverIds, long syncAccountId) {
        if (serverIds == null || serverIds.length <= 0) {
            return true;
        }
        SQLiteDatabase database = new StoreDatabaseHelper(this.context).getWritableDatabase();
        StringBuffer whereClause = new StringBuffer();
        String[] whereArgs = new String[serverIds.length + 1];
        whereClause.append("sync_account_id=? and (");
        whereArgs[0] = Long.toString(syncAccountId);
        for (int i = 0; i < serverIds.length; i++) {
            if (i != 0) {
                whereClause.append(" or ");
            }
            whereClause.append("server_id=?");
            whereArgs[i + 1] = serverIds[i];
        }
        whereClause.append(")");
        database.beginTransaction();
        database.delete("server", whereClause.toString(), whereArgs);
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
        return true;
    }

    // Returns the ids of the inserted raw contacts, or null when a batch fails.
    @Override
    public final long[] batchAddContacts(Contact[] contacts, String accountName, String accountType) {
        // pairs collects the new raw contact ids, chunk by chunk, as boxed Longs in the order the
        // results come back.
        ArrayList operationList = new ArrayList();
        Vector pairs = new Vector();
        int i = 0;
        while (true) {
            if (i >= contacts.length) {
                break;
            }
            // size is the position the RawContacts insert is about to take in the current list and
            // becomes the back-reference index for that contact's data rows. The list is flushed
            // only after a whole contact is appended, so the index stays valid: if the first
            // contact in a fresh list produced 3 operations, the second contact's raw insert sits
            // at position 3.
            int size = operationList.size();
            // When either account field is null or blank, the raw contact is inserted with null
            // account_type and account_name instead of the given account.
            if (accountName == null || accountName.trim().length() <= 0 || accountType == null || accountType.trim().length() <= 0) {
                operationList.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue("account_type", null).withValue("account_name", null).withYieldAllowed(true).build());
            }
            else {
                operationList.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue("account_type", accountType).withValue("account_name", accountName).withYieldAllowed(true).build());
            }
            appendContactInsertsByIndex(operationList, size, contacts[i]);
            // Flush point for this contact's operations; a chunk can exceed 500 because a contact
            // is never split across two applyBatch calls.
            if (operationList.size() >= 500) {
                try {
                    ContentProviderResult[] results = this.context.getContentResolver().applyBatch("com.android.contacts", operationList);
                    if (results != null) {
                        for (int x = 0; x < results.length; x++) {
                            Uri uri = results[x].uri;
                            // Only results whose URI path starts with /raw_contacts come from the
                            // RawContacts inserts; results of the Data inserts are skipped, so
                            // exactly one id is collected per contact, in contact order.
                            if (uri.getPath().startsWith("/raw_contacts")) {
                                pairs.add(new Long(ContentUris.parseId(uri)));
                            }
                        }
                        operationList.clear();
                        Logger.info(getClass().getName(), "batchAddContacts index = " + i);
                    }
                    else {
                        // A null result abandons the whole call, and the ids of chunks already
                        // applied are dropped from the return value even though those raw contacts
                        // remain inserted.
                        return null;
                    }
                }
                catch (RemoteException e) {
                    e.printStackTrace();
                    Logger.error(getClass().getName(), "batchAddContactsByAccountNameAndAccountType err = " + e.getMessage());
                    return null;
                }
                catch (OperationApplicationException e2) {
                    e2.printStackTrace();
                    Logger.error(getClass().getName(), "batchAddContactsByAccountNameAndAccountType err = " + e2.getMessage());
                    return null;
                }
            }
            i++;
        }
        if (operationList.size() > 0) {
            try {
                ContentProviderResult[] results = this.context.getContentResolver().applyBatch("com.android.contacts", operationList);
                if (results != null) {
                    for (int x = 0; x < results.length; x++) {
                        Uri uri = results[x].uri;
                        if (uri.getPath().startsWith("/raw_contacts")) {
                            pairs.add(new Long(ContentUris.parseId(uri)));
                        }
                    }
                    operationList.clear();
                    Logger.info(getClass().getName(), "batchAddContacts index = " + contacts.length);
                }
                else {
                    return null;
                }
            }
            catch (RemoteException e) {
                e.printStackTrace();
                Logger.error(getClass().getName(), "batchAddContactsByAccountNameAndAccountType err = " + e.getMessage());
                return null;
            }
            catch (OperationApplicationException e2) {
                e2.printStackTrace();
                Logger.error(getClass().getName(), "batchAddContactsByAccountNameAndAccountType err = " + e2.getMessage());
                return null;
            }
        }
        // Unboxes the collected ids into the returned array; its length equals the number of raw
        // contact insert results seen.
        long[] longArray = new long[pairs.size()];
        for (int i2 = 0; i2 < longArray.length; i2++) {
            longArray[i2] = ((Long) pairs.elementAt(i2)).longValue();
        }
        return longArray;
    }

    /**
     * Loads every raw contact whose deleted flag is 0, limited to one account through URI query
     * parameters only when both account name and type are non-blank. Rows are requested sorted by
     * _id so that all rows of one raw contact are adjacent; each is folded into the current
     * Contact by readContactRow.
     */
    @Override
    public final Contact[] loadContacts(String accountName, String accountType) {
        Uri uri;
        if (accountName != null && accountName.trim().length() > 0 && accountType != null && accountType.trim().length() > 0) {
            uri = RawContactsEntity.CONTENT_URI.buildUpon().appendQueryParameter("account_name", accountName).appendQueryParameter("account_type", accountType).build();
        }
        else {
            uri = RawContactsEntity.CONTENT_URI;
        }
        Cursor cursor = this.context.getContentResolver().query(uri, new String[]{"_id", "version", "mimetype", "data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8", "data9", "data10"}, "deleted=?", new String[]{String.valueOf(0)}, "_id asc");
        Vector vector = new Vector();
        Contact contact = null;
        long lastId = 0;
        Logger.info(getClass().getName(), "cursor count" + cursor.getCount());
        cursor.moveToFirst();
        Contact contact2 = null;
        while (!cursor.isAfterLast()) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            // A change of _id closes the previous contact and starts a new one with id and version
            // from this row; ids 5,5,5,8,8 produce two contacts, the first built from three rows
            // and the second from two.
            if (id != lastId) {
                if (contact2 != null) {
                    vector.add(contact2);
                }
                contact2 = new Contact();
                contact2.id = id;
                contact2.version = cursor.getInt(cursor.getColumnIndex("version"));
                contact = contact2;
                lastId = id;
            }
            readContactRow(contact, cursor);
            cursor.moveToNext();
        }
        // The last contact is never closed by an id change inside the loop, so it is added here;
        // contact and contact2 always point to the same object at this stage.
        if (contact != null) {
            vector.add(contact);
        }
        cursor.close();
        Contact[] array = new Contact[vector.size()];
        vector.copyInto(array);
        return array;
    }

    // Accounts from the settings table, then those only found in the sync state table.
    @Override
    public final KeyValuePair[] loadAccounts() {
        // Each settings row becomes a KeyValuePair with the account name as key and the account
        // type as value, kept in cursor order and including any duplicates the table holds.
        Cursor settings = this.context.getContentResolver().query(Settings.CONTENT_URI, new String[]{"account_name", "account_type"}, null, null, null);
        Vector accounts = new Vector();
        settings.moveToFirst();
        while (!settings.isAfterLast()) {
            KeyValuePair account = new KeyValuePair();
            account.key = settings.getString(settings.getColumnIndex("account_name"));
            account.value = settings.getString(settings.getColumnIndex("account_type"));
            accounts.add(account);
            settings.moveToNext();
        }
        settings.close();
        Cursor syncStates = this.context.getContentResolver().query(SyncState.CONTENT_URI, new String[]{"account_name", "account_type"}, null, null, null);
        Vector syncStateOnly = new Vector();
        syncStates.moveToFirst();
        while (!syncStates.isAfterLast()) {
            String accountName = syncStates.getString(syncStates.getColumnIndex("account_name"));
            String accountType = syncStates.getString(syncStates.getColumnIndex("account_type"));
            boolean found = false;
            int i = 0;
            while (true) {
                // The linear search covers only the settings accounts, because syncStateOnly is
                // merged after the loop; a pair that appears twice in the sync state table but not
                // in settings is therefore added twice.
                if (i < accounts.size()) {
                    KeyValuePair known = (KeyValuePair) accounts.get(i);
                    // A settings row may have a null name or type, so the pair is compared
                    // null-safely.
                    if (TextUtils.equals(known.key, accountName) && TextUtils.equals(known.value, accountType)) {
                        found = true;
                        break;
                    }
                    i++;
                }
                else {
                    break;
                }
            }
            if (false == found) {
                KeyValuePair added = new KeyValuePair();
                added.key = accountName;
                added.value = accountType;
                syncStateOnly.add(added);
            }
            syncStates.moveToNext();
        }
        syncStates.close();
        accounts.addAll(syncStateOnly);
        KeyValuePair[] pairArr = new KeyValuePair[accounts.size()];
        accounts.copyInto(pairArr);
        return pairArr;
    }

    /**
     * Returns the version of the raw contact with this id, read as an int and widened to long, or
     * -1 when the query returns null or no row matches. The deleted flag is not part of the
     * selection.
     */
    @Override
    public final long getRawContactVersion(long rawContactId) {
        Cursor query = this.context.getContentResolver().query(RawContacts.CONTENT_URI, new String[]{"version"}, "_id=?", new String[]{Long.toString(rawContactId)}, null);
        if (query == null) {
            return -1L;
        }
        query.moveToFirst();
        long version = -1L;
        if (!query.isAfterLast()) {
            version = query.getInt(query.getColumnIndex("version"));
        }
        query.close();
        return version;
    }

    /**
     * Inserts a group with the given title; account type and name are put only when both are
     * non-blank, otherwise the group row gets no account values. Returns the new group id parsed
     * from the inserted URI, or -1 when insert returns null.
     */
    @Override
    public final long createGroup(String groupTitle, String accountName, String accountType) {
        ContentValues values = new ContentValues();
        if (accountName != null && accountName.trim().length() > 0 && accountType != null && accountType.trim().length() > 0) {
            values.put("account_type", accountType);
            values.put("account_name", accountName);
        }
        values.put("title", groupTitle);
        Uri uriInserted = this.context.getContentResolver().insert(Groups.CONTENT_URI, values);
        if (uriInserted != null) {
            return ContentUris.parseId(uriInserted);
        }
        return -1L;
    }

    /**
     * Collects the _id of every raw contact whose deleted flag is 0, as boxed Longs in cursor
     * order, with the same account filtering rule as loadContacts. Returns null only when the
     * query itself returns null; no matches give an empty Vector.
     */
    @Override
    public final Vector loadRawContactIds(String accountName, String accountType) {
        Uri uri;
        if (accountName != null && accountName.trim().length() > 0 && accountType != null && accountType.trim().length() > 0) {
            uri = RawContacts.CONTENT_URI.buildUpon().appendQueryParameter("account_name", accountName).appendQueryParameter("account_type", accountType).build();
        }
        else {
            uri = RawContacts.CONTENT_URI;
        }
        Cursor cursor = this.context.getContentResolver().query(uri, new String[]{"_id", "version"}, "deleted=?", new String[]{"0"}, null);
        if (cursor == null) {
            return null;
        }
        Vector vector = new Vector();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            vector.add(new Long(cursor.getLong(cursor.getColumnIndex("_id"))));
            cursor.moveToNext();
        }
        cursor.close();
        return vector;
    }

    /**
     * SQLiteDatabase.delete with a null where clause removes every row of the pinyin table; no
     * transaction is used and the method always returns true.
     */
    @Override
    public final boolean clearPinyin() {
        SQLiteDatabase database = new StoreDatabaseHelper(this.context).getWritableDatabase();
        database.delete("pinyin", null, null);
        database.close();
        return true;
    }

    /**
     * Same pattern as updateSyncKey, for the policykey column: a null key returns false before the
     * database is opened, and a run statement returns true even if no row had the id.
     */
    @Override
    public final boolean updateAccountPolicyKey(long accountId, String policyKey) {
        if (policyKey == null) {
            return false;
        }
        SQLiteDatabase database = new StoreDatabaseHelper(this.context).getWritableDatabase();
        database.beginTransaction();
        StringBuilder stringBuilder = new StringBuilder(0);
        stringBuilder.append("UPDATE OR ROLLBACK ");
        stringBuilder.append("syncaccount");
        stringBuilder.append(" SET ");
        stringBuilder.append("policykey");
        stringBuilder.append("=?");
        stringBuilder.append(" WHERE ");
        stringBuilder.append("id");
        stringBuilder.append("=?;");
        SQLiteStatement statement = database.compileStatement(stringBuilder.toString());
        statement.bindString(1, policyKey);
        statement.bindLong(2, accountId);
        statement.execute();
        statement.close();
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
        return true;
    }

    /**
     * Adds one group_membership data row per raw contact with data1 set to the group id, all in a
     * single applyBatch call without the 500-operation chunking. Nothing checks for an existing
     * membership, which is why loadRawContactIdsInGroup and countGroupMembers count each raw
     * contact id once.
     */
    @Override
    public final boolean addGroupMemberships(long[] rawContactIds, long groupId) {
        ArrayList ops = new ArrayList();
        for (int i = 0; i < rawContactIds.length; i++) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValue("raw_contact_id", new Long(rawContactIds[i])).withValue("mimetype", "vnd.android.cursor.item/group_membership").withValue("data1", new Long(groupId)).withYieldAllowed(true).build());
        }
        try {
            // True whenever applyBatch returns results; the exceptions are printed but, unlike the
            // contact batches, not sent to Logger.
            ContentProviderResult[] results = this.context.getContentResolver().applyBatch("com.android.contacts", ops);
            return results != null;
        }
        catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
        catch (OperationApplicationException e2) {
            e2.printStackTrace();
            return false;
        }
    }

    /**
     * Sets the stored version of each raw contact's server-table row under its sync account, all
     * in one transaction. A pair that matches no row changes nothing and the method still returns
     * true; with OR ROLLBACK a constraint failure undoes every update made so far in this call.
     */
    @Override
    public final boolean updateServerVersions(CallRecord[] contactIdVersionPairs) {
        SQLiteDatabase database = new StoreDatabaseHelper(this.context).getWritableDatabase();
        database.beginTransaction();
        StringBuilder stringBuilder = new StringBuilder(0);
        stringBuilder.append("UPDATE OR ROLLBACK ");
        stringBuilder.append("server");
        stringBuilder.append(" SET ");
        stringBuilder.append("version");
        stringBuilder.append("=?");
        stringBuilder.append(" WHERE ");
        stringBuilder.append("raw_contact_id");
        stringBuilder.append("=? and ");
        stringBuilder.append("sync_account_id");
        stringBuilder.append("=?;");
        for (int i = 0; i < contactIdVersionPairs.length; i++) {
            SQLiteStatement statement = database.compileStatement(stringBuilder.toString());
            statement.bindLong(1, contactIdVersionPairs[i].version);
            statement.bindLong(2, contactIdVersionPairs[i].rawContactId);
            statement.bindLong(3, contactIdVersionPairs[i].syncAccountId);
            statement.execute();
            statement.close();
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
        return true;
    }

    /**
     * Translates server ids into raw contact ids for one sync account. Null or empty input returns
     * null. For server ids {a, b} and account 2 the selection is sync_account_id=? and
     * (server_id=? or server_id=?) with arguments [2, a, b]. The result has one entry per matching
     * row, in cursor order rather than input order; a server id with no row adds nothing, and one
     * with two rows adds both.
     */
    @Override
    public final long[] loadRawContactIdsByServerIds(String[] serverIds, long syncAccountId) {
        if (serverIds == null || serverIds.length <= 0) {
            return null;
        }
        SQLiteDatabase database = new StoreDatabaseHelper(this.context).getWritableDatabase();
        StringBuffer whereClause = new StringBuffer();
        String[] whereArgs = new String[serverIds.length + 1];
        whereClause.append("sync_account_id=? and (");
        whereArgs[0] = Long.toString(syncAccountId);
        for (int i = 0; i < serverIds.length; i++) {
            if (i != 0) {
                whereClause.append(" or ");
            }
            whereClause.append("server_id=?");
            whereArgs[i + 1] = serverIds[i];
        }
        whereClause.append(")");
        Cursor query = database.query("server", new String[]{"raw_contact_id"}, whereClause.toString(), whereArgs, null, null, null);
        if (query == null) {
            database.close();
            return null;
        }
        long[] longArray = new long[query.getCount()];
        query.moveToFirst();
        int index = 0;
        while (!query.isAfterLast()) {
            longArray[index] = query.getLong(query.getColumnIndex("raw_contact_id"));
            index++;
            query.moveToNext();
        }
        query.close();
        database.close();
        return longArray;
    }

    /**
     * Wraps loadContactsByRawIds, passing its null result through, so null or empty input and a
     * null cursor both give null here.
     */
    @Override
    public final Contact[] loadContactsByIds(long[] rawContactIds) {
        Vector contactsByIds = loadContactsByRawIds(rawContactIds);
        if (contactsByIds == null) {
            return null;
        }
        return (Contact[]) contactsByIds.toArray(new Contact[0]);
    }

    /**
     * Returns every pinyin row with raw_contact_id, name and first_letter, sorted by first_letter
     * and already moved to the first row.
     */
    @Override
    public final Cursor queryAllPinyin() {
        SQLiteDatabase database = new StoreDatabaseHelper(this.context).getWritableDatabase();
        Cursor query = database.query("pinyin", new String[]{"raw_contact_id", "name", "first_letter"}, null, null, null, null, "first_letter asc");
        query.moveToFirst();
        database.close();
        return query;
    }

    /**
     * Maps each non-deleted raw contact id (Long) to its version (Integer), with the same account
     * filtering rule as loadContacts. Returns null only when the query returns null; no matches
     * give an empty table. A repeated id would keep the version of the last row read.
     */
    @Override
    public final Hashtable loadRawContactVersions(String accountName, String accountType) {
        Uri uri;
        if (accountName != null && accountName.trim().length() > 0 && accountType != null && accountType.trim().length() > 0) {
            uri = RawContacts.CONTENT_URI.buildUpon().appendQueryParameter("account_name", accountName).appendQueryParameter("account_type", accountType).build();
        }
        else {
            uri = RawContacts.CONTENT_URI;
        }
        Cursor cursor = this.context.getContentResolver().query(uri, new String[]{"_id", "version"}, "deleted=?", new String[]{"0"}, null);
        if (cursor == null) {
            return null;
        }
        Hashtable hashtable = new Hashtable();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            int version = cursor.getInt(cursor.getColumnIndex("version"));
            hashtable.put(new Long(id), new Integer(version));
            cursor.moveToNext();
        }
        cursor.close();
        return hashtable;
    }

    /**
     * Returns every server_id stored for one sync account, as strings in cursor order, or null
     * when the query returns null.
     */
    @Override
    public final Vector loadServerIds(long syncAccountId) {
        SQLiteDatabase database = new StoreDatabaseHelper(this.context).getReadableDatabase();
        Cursor query = database.query("server", new String[]{"server_id"}, "sync_account_id=?", new String[]{Long.toString(syncAccountId)}, null, null, null);
        if (query == null) {
            database.close();
            return null;
        }
        Vector vector = new Vector();
        query.moveToFirst();
        while (!query.isAfterLast()) {
            vector.add(query.getString(query.getColumnIndex("server_id")));
            query.moveToNext();
        }
        query.close();
        database.close();
        return vector;
    }

    /**
     * Sets a new title on the group with this id and returns true only when the update changed at
     * least one row, so an unknown id gives false.
     */
    @Override
    public final boolean renameGroup(long groupId, String groupTitle) {
        ContentValues values = new ContentValues();
        values.put("title", groupTitle);
        if (this.context.getContentResolver().update(Groups.CONTENT_URI, values, "_id=?", new String[]{String.valueOf(groupId)}) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Loads the listed raw contacts whose deleted flag is 0. Null or empty input returns null. For
     * ids {12, 15} the selection is deleted=? and (_id=? or _id=?) with arguments [0, 12, 15]. The
     * result follows cursor order, not input order, and ids that are missing or deleted are simply
     * absent; no matches give an empty Vector.
     */
    @Override
    public final Vector loadContactsByRawIds(long[] rawContactIds) {
        if (rawContactIds == null || rawContactIds.length <= 0) {
            return null;
        }
        StringBuffer selection = new StringBuffer();
        String[] selectionArgs = new String[rawContactIds.length + 1];
        selection.append("deleted=? and (");
        selectionArgs[0] = String.valueOf(0);
        for (int i = 0; i < rawContactIds.length; i++) {
            if (i != 0) {
                selection.append(" or ");
            }
            selection.append("_id=?");
            selectionArgs[i + 1] = Long.toString(rawContactIds[i]);
        }
        selection.append(")");
        Cursor cursor = this.context.getContentResolver().query(RawContactsEntity.CONTENT_URI, new String[]{"_id", "version", "mimetype", "data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8", "data9", "data10"}, selection.toString(), selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        Vector vector = new Vector();
        long lastId = 0;
        Contact contact = null;
        cursor.moveToFirst();
        Contact contact2 = null;
        // No sort order is requested, so grouping by change of _id relies on the provider
        // returning each raw contact's rows together, as in loadContacts.
        while (!cursor.isAfterLast()) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            if (id != lastId) {
                if (contact2 != null) {
                    vector.add(contact2);
                }
                contact2 = new Contact();
                contact2.id = id;
                contact2.version = cursor.getInt(cursor.getColumnIndex("version"));
                contact = contact2;
                lastId = id;
            }
            readContactRow(contact, cursor);
            cursor.moveToNext();
        }
        // Adds the last contact built, which no later id change could close inside the loop.
        if (contact2 != null) {
            vector.add(contact2);
        }
        cursor.close();
        return vector;
    }

    /**
     * Deletes only the membership rows that link each raw contact to this group; other memberships
     * of the same raw contact stay. The applyBatch result is not examined, so the method returns
     * true whenever no exception is thrown, even if no row matched.
     */
    @Override
    public final boolean removeGroupMemberships(long[] rawContactIds, long groupId) {
        ArrayList operationList = new ArrayList();
        for (int i = 0; i < rawContactIds.length; i++) {
            operationList.add(ContentProviderOperation.newDelete(Data.CONTENT_URI).withSelection("raw_contact_id=? and mimetype=? and data1=?", new String[]{String.valueOf(rawContactIds[i]), "vnd.android.cursor.item/group_membership", String.valueOf(groupId)}).withYieldAllowed(true).build());
        }
        try {
            this.context.getContentResolver().applyBatch("com.android.contacts", operationList);
            return true;
        }
        catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
        catch (OperationApplicationException e2) {
            e2.printStackTrace();
            return false;
        }
    }

    // Groups the raw contact ids of the pinyin table by name, keeping names used more than once.
    @Override
    public final ContactIdGroup[] loadDuplicateNameGroups() {
        // Rows are read in first_letter order, so groups come out in the order their names first
        // appear and ids keep row order. Rows (1, Li), (4, Wang), (7, Li) give one group Li with
        // ids [1, 7].
        SQLiteDatabase database = new StoreDatabaseHelper(this.context).getWritableDatabase();
        Cursor query = database.query("pinyin", new String[]{"raw_contact_id", "name"}, null, null, null, null, "first_letter asc");
        Vector groupList = new Vector();
        Vector names = new Vector();
        HashMap idsByName = new HashMap();
        query.moveToFirst();
        while (true) {
            if (!query.isAfterLast()) {
                String name = query.getString(query.getColumnIndex("name"));
                // Null and blank names are skipped; other names are compared exactly by the
                // HashMap, so case or surrounding spaces make two names different.
                if (name != null && name.trim().length() > 0) {
                    long rawContactId = query.getLong(query.getColumnIndex("raw_contact_id"));
                    if (!idsByName.containsKey(name)) {
                        names.add(name);
                        Vector nameIds = new Vector();
                        nameIds.add(new Long(rawContactId));
                        idsByName.put(name, nameIds);
                    }
                    else {
                        ((Vector) idsByName.get(name)).add(new Long(rawContactId));
                    }
                }
                query.moveToNext();
            }
            else {
                // The cursor and database are closed before the groups are built, since only the
                // names Vector and the map are needed from here on.
                query.close();
                database.close();
                for (int i = 0; i < names.size(); i++) {
                    String name = (String) names.get(i);
                    Vector sameName = (Vector) idsByName.get(name);
                    if (sameName.size() > 1) {
                        ContactIdGroup group = new ContactIdGroup();
                        group.name = name;
                        long[] ids = new long[sameName.size()];
                        for (int j = 0; j < ids.length; j++) {
                            ids[j] = ((Long) sameName.get(j)).longValue();
                        }
                        group.ids = ids;
                        groupList.add(group);
                    }
                }
                ContactIdGroup[] groups = new ContactIdGroup[groupList.size()];
                groupList.copyInto(groups);
                return groups;
            }
        }
    }

    /**
     * Returns the backups of one account with an exact name and type match, newest first by
     * descending id, with position read back into path as insertBackup stored it. The array is
     * sized from the cursor count; a null cursor gives null.
     */
    @Override
    public final MessageRecord[] loadBackups(String accountName, String accountType) {
        SQLiteDatabase database = new StoreDatabaseHelper(this.context).getReadableDatabase();
        Cursor query = database.query("backup", new String[]{"id", "title", "count", "position", "account_name", "account_type"}, "account_name=? and account_type=?", new String[]{accountName, accountType}, null, null, "id desc");
        if (query == null) {
            database.close();
            return null;
        }
        MessageRecord[] backupInfoArr = new MessageRecord[query.getCount()];
        query.moveToFirst();
        int i = 0;
        while (!query.isAfterLast()) {
            backupInfoArr[i] = new MessageRecord();
            backupInfoArr[i].id = query.getLong(query.getColumnIndex("id"));
            backupInfoArr[i].title = query.getString(query.getColumnIndex("title"));
            backupInfoArr[i].count = query.getInt(query.getColumnIndex("count"));
            backupInfoArr[i].path = query.getString(query.getColumnIndex("position"));
            backupInfoArr[i].accountName = query.getString(query.getColumnIndex("account_name"));
            backupInfoArr[i].accountType = query.getString(query.getColumnIndex("account_type"));
            i++;
            query.moveToNext();
        }
        query.close();
        database.close();
        return backupInfoArr;
    }

    /**
     * Returns the history rows of one sync account newest first, reversing the column mapping of
     * insertHistory: phone_ columns feed the down counters and email_ columns the up counters. The
     * array is sized from the cursor count, so no rows give an empty array.
     */
    @Override
    public final SyncRecord[] loadHistory(long syncAccountId) {
        SQLiteDatabase database = new StoreDatabaseHelper(this.context).getWritableDatabase();
        Cursor query = database.query("history", new String[]{"id", "title", "phone_add", "phone_update", "phone_delete", "email_add", "email_update", "email_delete", "server_time", "total_sync", "operation", "sync_account_id"}, "sync_account_id=?", new String[]{Long.toString(syncAccountId)}, null, null, "id desc");
        SyncRecord[] syncRecordArr = new SyncRecord[query.getCount()];
        query.moveToFirst();
        int i = 0;
        while (!query.isAfterLast()) {
            syncRecordArr[i] = new SyncRecord();
            syncRecordArr[i].id = query.getLong(query.getColumnIndex("id"));
            syncRecordArr[i].timeText = query.getString(query.getColumnIndex("title"));
            syncRecordArr[i].downAdded = query.getInt(query.getColumnIndex("phone_add"));
            syncRecordArr[i].downChanged = query.getInt(query.getColumnIndex("phone_update"));
            syncRecordArr[i].downDeleted = query.getInt(query.getColumnIndex("phone_delete"));
            syncRecordArr[i].upAdded = query.getInt(query.getColumnIndex("email_add"));
            syncRecordArr[i].upChanged = query.getInt(query.getColumnIndex("email_update"));
            syncRecordArr[i].upDeleted = query.getInt(query.getColumnIndex("email_delete"));
            syncRecordArr[i].time = query.getLong(query.getColumnIndex("server_time"));
            syncRecordArr[i].total = query.getInt(query.getColumnIndex("total_sync"));
            syncRecordArr[i].type = query.getString(query.getColumnIndex("operation"));
            syncRecordArr[i].accountId = query.getLong(query.getColumnIndex("sync_account_id"));
            i++;
            query.moveToNext();
        }
        query.close();
        database.close();
        return syncRecordArr;
    }

    // Result holds id and version of each found raw contact, one after the other.
    @Override
    public final long[] queryIdVersionPairs(long[] rawContactIds) {
        // The array is sized for every requested id; when fewer raw contacts are found, the tail
        // stays zero. For ids {5, 9} where 5 has version 3 and 9 has version 1, the result is [5,
        // 3, 9, 1] if the cursor returns them in that order.
        long[] pairs = new long[rawContactIds.length * 2];
        StringBuffer selection = new StringBuffer();
        String[] selectionArgs = new String[rawContactIds.length];
        for (int i = 0; i < rawContactIds.length; i++) {
            if (i != 0) {
                selection.append(" or ");
            }
            selection.append("_id=?");
            selectionArgs[i] = String.valueOf(rawContactIds[i]);
        }
        Cursor cursor = this.context.getContentResolver().query(RawContacts.CONTENT_URI, new String[]{"_id", "version"}, selection.toString(), selectionArgs, null);
        // Null when none of the ids matches a raw contact; the deleted flag is not part of the
        // selection, so raw contacts marked deleted are still counted.
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        int index = 0;
        while (!cursor.isAfterLast()) {
            // Writes the id at index and the version at index+1, then advances index by two, so
            // pair k occupies positions 2k and 2k+1.
            int next = index + 1;
            pairs[index] = cursor.getLong(cursor.getColumnIndex("_id"));
            index = next + 1;
            pairs[next] = cursor.getInt(cursor.getColumnIndex("version"));
            cursor.moveToNext();
        }
        cursor.close();
        return pairs;
    }

    /**
     * Counts raw contacts whose deleted flag is 0, limited to one account only when both name and
     * type are non-blank, by the size of a cursor that projects only _id.
     */
    @Override
    public final int countRawContacts(String accountName, String accountType) {
        Uri uri;
        if (accountName != null && accountName.trim().length() > 0 && accountType != null && accountType.trim().length() > 0) {
            uri = RawContacts.CONTENT_URI.buildUpon().appendQueryParameter("account_name", accountName).appendQueryParameter("account_type", accountType).build();
        }
        else {
            uri = RawContacts.CONTENT_URI;
        }
        Cursor query = this.context.getContentResolver().query(uri, new String[]{"_id"}, "deleted=?", new String[]{String.valueOf(0)}, null);
        int count = query.getCount();
        query.close();
        return count;
    }

    /**
     * Removes every server-table row of one sync account in a single transaction and always
     * returns true.
     */
    @Override
    public final boolean deleteServerRecordsByAccount(long syncAccountId) {
        SQLiteDatabase database = new StoreDatabaseHelper(this.context).getWritableDatabase();
        String[] whereArgs = {Long.toString(syncAccountId)};
        database.beginTransaction();
        database.delete("server", "sync_account_id=?", whereArgs);
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
        return true;
    }

    @Override
    public final boolean deleteHistory(long[] ids) {
        // No ids would give an empty where clause, which deletes every history row.
        if (ids.length == 0) {
            return true;
        }
        SQLiteDatabase database = new StoreDatabaseHelper(this.context).getWritableDatabase();
        // Builds id=? or id=? ... with one bound argument per id; ids {3, 8} give id=? or id=?
        // with [3, 8].
        StringBuffer whereClause = new StringBuffer();
        String[] selectionArgs = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            if (i != 0) {
                whereClause.append(" or ");
            }
            whereClause.append("id=?");
            selectionArgs[i] = String.valueOf(ids[i]);
        }
        database.beginTransaction();
        database.delete("history", whereClause.toString(), selectionArgs);
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
        return true;
    }

    /**
     * Removes the backup rows with the given ids in one transaction, building id=? or id=? ... the
     * same way as deleteHistory, and always returns true.
     */
    @Override
    public final boolean deleteBackups(long[] ids) {
        SQLiteDatabase database = new StoreDatabaseHelper(this.context).getWritableDatabase();
        StringBuffer whereClause = new StringBuffer();
        String[] whereArgs = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            if (i != 0) {
                whereClause.append(" or ");
            }
            whereClause.append("id=?");
            whereArgs[i] = String.valueOf(ids[i]);
        }
        database.beginTransaction();
        database.delete("backup", whereClause.toString(), whereArgs);
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
        return true;
    }

    /**
     * Returns the distinct raw contact ids that have a membership row for this group, in order of
     * first appearance; rows 5, 9, 5 give [5, 9]. Duplicates are removed by a linear scan of the
     * ids collected so far.
     */
    @Override
    public final long[] loadRawContactIdsInGroup(long groupId) {
        Cursor cursor = this.context.getContentResolver().query(Data.CONTENT_URI, new String[]{"raw_contact_id"}, "mimetype=? and data1=?", new String[]{"vnd.android.cursor.item/group_membership", String.valueOf(groupId)}, null);
        cursor.moveToFirst();
        Vector vector = new Vector();
        while (!cursor.isAfterLast()) {
            long rawContactId = cursor.getLong(cursor.getColumnIndex("raw_contact_id"));
            boolean found = false;
            for (int i = 0; i < vector.size(); i++) {
                if (rawContactId == ((Long) vector.get(i)).longValue()) {
                    found = true;
                }
            }
            if (!found) {
                vector.add(Long.valueOf(rawContactId));
            }
            cursor.moveToNext();
        }
        cursor.close();
        long[] ids = new long[vector.size()];
        for (int i2 = 0; i2 < vector.size(); i2++) {
            ids[i2] = ((Long) vector.get(i2)).longValue();
        }
        return ids;
    }

    /**
     * Loads groups whose deleted flag is 0, sorted by _id, as id and title pairs, limited to one
     * account only when both name and type are non-blank.
     */
    @Override
    public final ContactIdName[] loadGroups(String accountName, String accountType) {
        Uri uri;
        if (accountName != null && accountName.trim().length() > 0 && accountType != null && accountType.trim().length() > 0) {
            uri = Groups.CONTENT_URI.buildUpon().appendQueryParameter("account_name", accountName).appendQueryParameter("account_type", accountType).build();
        }
        else {
            uri = Groups.CONTENT_URI;
        }
        Cursor cursor = this.context.getContentResolver().query(uri, new String[]{"_id", "title"}, "deleted=?", new String[]{String.valueOf(0)}, "_id asc");
        Logger.info(getClass().getName(), "group count: " + cursor.getCount());
        cursor.moveToFirst();
        Vector vector = new Vector();
        while (!cursor.isAfterLast()) {
            ContactIdName idTitlePair = new ContactIdName();
            idTitlePair.id = cursor.getLong(cursor.getColumnIndex("_id"));
            idTitlePair.name = cursor.getString(cursor.getColumnIndex("title"));
            vector.add(idTitlePair);
            cursor.moveToNext();
        }
        cursor.close();
        ContactIdName[] idTitlePairs = new ContactIdName[vector.size()];
        vector.copyInto(idTitlePairs);
        return idTitlePairs;
    }

    /**
     * Counts distinct raw contacts with a membership row for this group; only the map's keys
     * matter and the Contact values hold just an id. Rows 5, 9, 5 give 2.
     */
    @Override
    public final int countGroupMembers(long groupId) {
        Cursor cursor = this.context.getContentResolver().query(Data.CONTENT_URI, new String[]{"raw_contact_id"}, "mimetype=? and data1=?", new String[]{"vnd.android.cursor.item/group_membership", String.valueOf(groupId)}, null);
        cursor.moveToFirst();
        HashMap hashMap = new HashMap();
        while (!cursor.isAfterLast()) {
            long rawContactId = cursor.getLong(cursor.getColumnIndex("raw_contact_id"));
            if (!hashMap.containsKey(new Long(rawContactId))) {
                Contact contact = new Contact();
                contact.id = rawContactId;
                hashMap.put(new Long(rawContactId), contact);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return hashMap.size();
    }

    /**
     * Sends one delete by _id per group in a single applyBatch call; the result is not examined,
     * so true means only that no exception was thrown.
     */
    @Override
    public final boolean deleteGroups(long[] groupIds) {
        ArrayList operationList = new ArrayList();
        for (int i = 0; i < groupIds.length; i++) {
            operationList.add(ContentProviderOperation.newDelete(Groups.CONTENT_URI).withSelection("_id=?", new String[]{String.valueOf(groupIds[i])}).withYieldAllowed(true).build());
        }
        try {
            this.context.getContentResolver().applyBatch("com.android.contacts", operationList);
            return true;
        }
        catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
        catch (OperationApplicationException e2) {
            e2.printStackTrace();
            return false;
        }
    }

    // Contacts without a name row are put at the front of the result.
    @Override
    public final Contact[] loadContactsWithNames(String accountName, String accountType) {
        Uri uri;
        if (accountName != null && accountName.trim().length() > 0 && accountType != null && accountType.trim().length() > 0) {
            uri = RawContactsEntity.CONTENT_URI.buildUpon().appendQueryParameter("account_name", accountName).appendQueryParameter("account_type", accountType).build();
        }
        else {
            uri = RawContactsEntity.CONTENT_URI;
        }
        // All data rows of non-deleted raw contacts are sorted by data1 across every mimetype;
        // only name rows set displayName, and each contact gets only its id and displayName.
        Cursor cursor = this.context.getContentResolver().query(uri, new String[]{"_id", "mimetype", "data1"}, "deleted=?", new String[]{String.valueOf(0)}, "data1 asc");
        Vector vector = new Vector();
        // hashMap holds contacts already placed in the result because a name row was seen;
        // hashMap2 holds contacts seen so far only through other rows and not yet placed.
        HashMap hashMap = new HashMap();
        HashMap hashMap2 = new HashMap();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            String string = cursor.getString(cursor.getColumnIndex("mimetype"));
            // A later name row for a contact already placed only replaces its displayName; the
            // contact keeps the position given by its first name row.
            if (hashMap.containsKey(new Long(id))) {
                if (string != null && string.equalsIgnoreCase("vnd.android.cursor.item/name")) {
                    ((Contact) hashMap.get(new Long(id))).displayName = cursor.getString(cursor.getColumnIndex("data1"));
                }
            }
            else if (hashMap2.containsKey(new Long(id))) {
                // A contact first seen through a non-name row moves from the pending map into the
                // result when its name row arrives, at that point in data1 order.
                if (string != null && string.equalsIgnoreCase("vnd.android.cursor.item/name")) {
                    Contact contact = (Contact) hashMap2.get(new Long(id));
                    contact.displayName = cursor.getString(cursor.getColumnIndex("data1"));
                    hashMap2.remove(new Long(id));
                    vector.add(contact);
                    hashMap.put(new Long(id), contact);
                }
            }
            else if (string != null && string.equalsIgnoreCase("vnd.android.cursor.item/name")) {
                Contact contact2 = new Contact();
                contact2.id = id;
                contact2.displayName = cursor.getString(cursor.getColumnIndex("data1"));
                vector.add(contact2);
                hashMap.put(new Long(id), contact2);
            }
            else {
                Contact contact3 = new Contact();
                contact3.id = id;
                hashMap2.put(new Long(id), contact3);
            }
            cursor.moveToNext();
        }
        cursor.close();
        // Contacts with no name row are inserted at index 0 one at a time, so they end up before
        // all named contacts, in reverse of the HashMap's iteration order. With id 3 having only a
        // phone row and names Amy for 2 and Bob for 1, the result is [3, 2, 1].
        Object[] array = hashMap2.values().toArray();
        for (int i = 0; i < array.length; i++) {
            vector.add(0, (Contact) array[i]);
        }
        Contact[] contacts = new Contact[vector.size()];
        vector.copyInto(contacts);
        return contacts;
    }

    /**
     * Returns the title of the group with this id, or null when no group row matches; the deleted
     * flag is not checked.
     */
    @Override
    public final String getGroupTitle(long groupId) {
        Cursor cursor = this.context.getContentResolver().query(Groups.CONTENT_URI, new String[]{"title"}, "_id=?", new String[]{String.valueOf(groupId)}, null);
        cursor.moveToFirst();
        String string = null;
        if (!cursor.isAfterLast()) {
            string = cursor.getString(cursor.getColumnIndex("title"));
        }
        cursor.close();
        return string;
    }

    /**
     * Deletes the pinyin rows whose raw_contact_id equals any given id; ids {2, 6} give
     * raw_contact_id=? or raw_contact_id=? with [2, 6]. A null or empty array leaves the where
     * clause null, which deletes every pinyin row. No transaction is used and the result is always
     * true.
     */
    @Override
    public final boolean deletePinyinRows(long[] excludeRawContactIds) {
        String[] whereArgs;
        String whereClause;
        SQLiteDatabase database = new StoreDatabaseHelper(this.context).getWritableDatabase();
        if (excludeRawContactIds != null && excludeRawContactIds.length > 0) {
            StringBuffer buffer = new StringBuffer();
            String[] whereArgs2 = new String[excludeRawContactIds.length];
            for (int i = 0; i < excludeRawContactIds.length; i++) {
                if (i > 0) {
                    buffer.append(" or ");
                }
                buffer.append("raw_contact_id");
                buffer.append("=?");
                whereArgs2[i] = String.valueOf(excludeRawContactIds[i]);
            }
            whereClause = buffer.toString();
            whereArgs = whereArgs2;
        }
        else {
            whereArgs = null;
            whereClause = null;
        }
        database.delete("pinyin", whereClause, whereArgs);
        database.close();
        return true;
    }

    /**
     * Returns pinyin rows whose raw_contact_id differs from every given id, sorted by first_letter
     * and moved to the first row. Ids {2, 6} give raw_contact_id<>? and raw_contact_id<>? with [2,
     * 6]; a null or empty array returns all rows.
     */
    @Override
    public final Cursor queryPinyinExcluding(long[] excludeRawContactIds) {
        String selection;
        String[] selectionArgs;
        SQLiteDatabase database = new StoreDatabaseHelper(this.context).getWritableDatabase();
        if (excludeRawContactIds != null && excludeRawContactIds.length > 0) {
            selectionArgs = new String[excludeRawContactIds.length];
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < excludeRawContactIds.length; i++) {
                if (i > 0) {
                    buffer.append(" and ");
                }
                buffer.append("raw_contact_id");
                buffer.append("<>?");
                selectionArgs[i] = String.valueOf(excludeRawContactIds[i]);
            }
            selection = buffer.toString();
        }
        else {
            selection = null;
            selectionArgs = null;
        }
        Cursor query = database.query("pinyin", new String[]{"raw_contact_id", "name", "first_letter"}, selection, selectionArgs, null, null, "first_letter asc");
        query.moveToFirst();
        database.close();
        return query;
    }

    /**
     * True when a group row with this id and deleted flag 0 exists; the null projection asks for
     * all columns, but only the row count is used.
     */
    @Override
    public final boolean groupExists(long groupId) {
        Cursor cursor = this.context.getContentResolver().query(Groups.CONTENT_URI, null, "_id=? and deleted=?", new String[]{String.valueOf(groupId), String.valueOf(0)}, null);
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }
}
