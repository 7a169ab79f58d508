/*
 * Contract for every read and write the app makes on the phone's contacts and on its own tables.
 * Those tables hold sync accounts, server-id records, pinyin rows, backups, sync history and
 * groups. Most writes report success as a boolean, inserts and creates return new row ids as long
 * values, and lists come back as arrays, Vectors or a Hashtable.
 */
package com.netease.ca.contact.store;

import android.database.Cursor;

import com.netease.ca.contact.model.CallRecord;
import com.netease.ca.contact.model.Contact;
import com.netease.ca.contact.model.ContactDetail;
import com.netease.ca.contact.model.ContactIdGroup;
import com.netease.ca.contact.model.ContactIdName;
import com.netease.ca.contact.model.KeyValuePair;
import com.netease.ca.contact.model.MessageRecord;
import com.netease.ca.contact.model.PinyinEntry;
import com.netease.ca.contact.model.SyncRecord;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The phone's contacts and the app's own tables (sync accounts, server ids, pinyin, backups,
 * history), as AccountManager uses them.
 */
public interface ContactStorage {
    long insertSyncAccount(ContactDetail contactDetail);
    long insertBackup(MessageRecord backupInfo);
    /**
     * GroupContactsManagerActivity passes a group's member ids here to list exactly those members,
     * and sends {-1} in place of an empty array.
     */
    Cursor queryPinyinMatches(long[] excludeRawContactIds, String match);
    Contact loadContact(long rawContactId);
    CallRecord loadServerRecord(long rawContactId, long syncAccountId);
    CallRecord findServerRecordByServerId(String serverId, long syncAccountId);
    /**
     * A sync account is looked up by account name, account type and mail account together.
     */
    ContactDetail findSyncAccount(String accountName, String accountType, String mailAccount);
    boolean updateSyncKey(long accountId, String syncKey);
    boolean insertHistory(SyncRecord syncRecord);
    boolean updateContact(Contact lastContact);
    boolean batchDeleteRawContacts(long[] rawContactIds);
    boolean batchUpdateContacts(long[] rawContactIds, Contact[] contacts);
    boolean deleteServerRecords(long[] rawContactIds, long syncAccountId);
    boolean insertPinyin(PinyinEntry[] entries);
    boolean insertServerRecords(CallRecord[] records);
    boolean deleteServerRecordsByServerIds(String[] serverIds, long syncAccountId);
    /**
     * Takes an account name and type alongside the contacts and returns a long array.
     */
    long[] batchAddContacts(Contact[] contacts, String accountName, String accountType);
    Contact[] loadContacts(String accountName, String accountType);
    KeyValuePair[] loadAccounts();
    long getRawContactVersion(long rawContactId);
    long createGroup(String groupTitle, String accountName, String accountType);
    Vector loadRawContactIds(String accountName, String accountType);
    boolean clearPinyin();
    boolean updateAccountPolicyKey(long accountId, String policyKey);
    boolean addGroupMemberships(long[] rawContactIds, long groupId);
    boolean updateServerVersions(CallRecord[] contactIdVersionPairs);
    long[] loadRawContactIdsByServerIds(String[] serverIds, long syncAccountId);
    Contact[] loadContactsByIds(long[] rawContactIds);
    Cursor queryAllPinyin();
    Hashtable loadRawContactVersions(String accountName, String accountType);
    Vector loadServerIds(long syncAccountId);
    boolean renameGroup(long groupId, String groupTitle);
    Vector loadContactsByRawIds(long[] rawContactIds);
    boolean removeGroupMemberships(long[] rawContactIds, long groupId);
    ContactIdGroup[] loadDuplicateNameGroups();
    MessageRecord[] loadBackups(String accountName, String accountType);
    SyncRecord[] loadHistory(long syncAccountId);
    long[] queryIdVersionPairs(long[] rawContactIds);
    int countRawContacts(String accountName, String accountType);
    boolean deleteServerRecordsByAccount(long syncAccountId);
    boolean deleteHistory(long[] ids);
    boolean deleteBackups(long[] ids);
    /**
     * The screens above feed these ids to queryPinyinMatches or queryPinyinExcluding, so the two
     * lists together cover all contacts.
     */
    long[] loadRawContactIdsInGroup(long groupId);
    /**
     * Groups are listed per account name and type; GroupManagerActivity passes the default sync
     * account.
     */
    ContactIdName[] loadGroups(String accountName, String accountType);
    int countGroupMembers(long groupId);
    boolean deleteGroups(long[] groupIds);
    Contact[] loadContactsWithNames(String accountName, String accountType);
    String getGroupTitle(long groupId);
    boolean deletePinyinRows(long[] excludeRawContactIds);
    /**
     * GroupContactsManagerActivity passes a group's member ids here to list every contact outside
     * the group.
     */
    Cursor queryPinyinExcluding(long[] excludeRawContactIds);
    boolean groupExists(long groupId);
}
