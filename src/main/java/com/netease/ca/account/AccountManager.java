package com.netease.ca.account;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.netease.ca.app.AppConfig;
import com.netease.ca.app.CaApp;
import com.netease.ca.log.Logger;
import com.netease.ca.contact.model.CallRecord;
import com.netease.ca.contact.model.Contact;
import com.netease.ca.contact.model.ContactDetail;
import com.netease.ca.contact.model.ContactIdGroup;
import com.netease.ca.contact.model.ContactIdName;
import com.netease.ca.contact.model.KeyValuePair;
import com.netease.ca.contact.model.MessageRecord;
import com.netease.ca.contact.model.PinyinEntry;
import com.netease.ca.contact.model.SyncRecord;
import com.netease.ca.contact.store.ContactStorage;
import com.netease.ca.contact.store.ContactStore;
import com.netease.ca.transaction.ContactService;
import com.netease.ca.transaction.SyncManager;
import com.netease.ca.phone.PhoneUtil;
import com.netease.ca.util.text.NameSplitter;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Singleton facade that forwards to a ContactStorage for local data and to ContactService or
 * SyncManager for tasks; every task method passes the shared dispatcher, so results reach
 * whichever TaskListeners are registered.
 */
public final class AccountManager {
  private static AccountManager instance = null;

  private ListenerDispatcher dispatcher = new ListenerDispatcher();
  private ContactDetail account = null;
  private ContactsObserver observer;
  private ContactStorage store;

  /**
   * The first call creates the instance and its store inside the class lock, so concurrent callers
   * never see an instance whose store is still null.
   */
  public static AccountManager getInstance() {
    synchronized (AccountManager.class) {
      if (instance == null) {
        instance = new AccountManager();
        instance.initStore();
      }
      return instance;
    }
  }
  /**
   * Forwards a result code to ContactService; nothing here checks the value.
   */
  public static void setServiceState(short what) {
    ContactService.getInstance().cancelTransaction(what);
  }
  /**
   * Shuts down ContactService first, then SyncManager.
   */
  public static void shutdown() {
    ContactService.getInstance().stop();
    SyncManager.getInstance().shutdown();
  }

  public static void startService() {
    ContactService.getInstance().disconnect();
  }

  private void initStore() {
    store = new ContactStore();
  }

  /**
   * Despite the name, this calls store.insertBackup.
   */
  public final long addContact(MessageRecord notification) {
    return store.insertBackup(notification);
  }

  public final long addRecord(String name, String email, String address) {
    return store.createGroup(name, email, address);
  }

  public final Cursor queryRecords(long[] records, String pinyin) {
    return store.queryPinyinMatches(records, pinyin);
  }

  /**
   * Returns the short status from SyncManager.submitTransaction; this class does not interpret it.
   */
  public final short startTaskById(int id) {
    return SyncManager.getInstance().submitTransaction(id, dispatcher);
  }

  public final short startTaskWithData(int what, String data, int hashCode) {
    return ContactService.getInstance().startSync(what, data, hashCode,
                                                   dispatcher);
  }

  public final short startTaskByName(String syncIdxTag) {
    return ContactService.getInstance().countContacts(syncIdxTag, dispatcher);
  }

  public final short startTaskByKey(String syncIdxTag, long groupId, int count) {
    return ContactService.getInstance().sendRecover(syncIdxTag, groupId, count,
                                                   dispatcher);
  }

  public final short startTaskByPair(String accountGroupTag, String groupTag) {
    return ContactService.getInstance().sendLogin(accountGroupTag, groupTag,
                                                  dispatcher);
  }

  public final short startTaskWithFive(String param1,
                                       String param2,
                                       String param3,
                                       String param4,
                                       String param5) {
    return SyncManager.getInstance().submitFeedback(param1, param2, param3,
                                                    param4, param5, dispatcher);
  }

  public final short startTaskForIds(long[] ids) {
    return ContactService.getInstance().deleteGroups(ids, dispatcher);
  }

  public final short startTaskForIdAndRef(long[] ids, long groupId) {
    return ContactService.getInstance().addGroupMembers(ids, groupId,
                                                       dispatcher);
  }

  public final short startTaskForRecords(long[] ids, Contact contact) {
    return ContactService.getInstance().mergeContacts(ids, contact,
                                                           dispatcher);
  }

  public final void addListener(TaskListener l) {
    dispatcher.addListener(l);
  }

  public final boolean checkRecord(long groupId, String newAddr) {
    return store.renameGroup(groupId, newAddr);
  }

  public final boolean saveLink(SyncRecord entry) {
    return store.insertHistory(entry);
  }

  public final boolean saveRecord(Contact contact) {
    return store.updateContact(contact);
  }

  public final boolean saveRecords(long[] ids, Contact[] contacts) {
    return store.batchUpdateContacts(ids, contacts);
  }

  public final boolean saveProfiles(CallRecord[] records) {
    return store.updateServerVersions(records);
  }

  public final long[] getRecordsByKey(long groupId) {
    return store.loadRawContactIdsInGroup(groupId);
  }

  public final long[] getRecordsByPair(Contact[] contacts,
                                       String email,
                                       String address) {
    return store.batchAddContacts(contacts, email, address);
  }

  /**
   * account is filled lazily; ensureAccount either finds a stored sync account or inserts one, so
   * account.id is always set before the lookup.
   */
  public final long[] getIdsByNames(String[] names) {
    if (account == null) {
      ensureAccount();
    }
    return store.loadRawContactIdsByServerIds(names, account.id);
  }

  public final int getCountById(long groupId) {
    return store.countGroupMembers(groupId);
  }

  public final short startTaskByTag(String accountGroupTag) {
    return ContactService.getInstance().importContacts(accountGroupTag,
                                                       dispatcher);
  }

  public final short startTaskByPairKeys(String accountGroupTag,
                                         String groupTag) {
    return ContactService.getInstance().findSameNames(accountGroupTag, groupTag,
                                                   dispatcher);
  }

  /**
   * Despite the name, this deletes server records by server id for the current account.
   */
  public final boolean hasNames(String[] names) {
    if (account == null) {
      ensureAccount();
    }
    return store.deleteServerRecordsByServerIds(names, account.id);
  }

  public final void removeListener(TaskListener l) {
    dispatcher.removeListener(l);
  }

  /**
   * Despite the name, this inserts server records.
   */
  public final boolean deleteProfiles(CallRecord[] records) {
    return store.insertServerRecords(records);
  }

  public final short startTaskForAll(long[] ids) {
    return ContactService.getInstance().deleteContacts(ids, dispatcher);
  }

  public final short startTaskForIdPair(long[] ids, long groupId) {
    return ContactService.getInstance().removeGroupMembers(ids, groupId,
                                                       dispatcher);
  }

  public final String getNameById(long groupId) {
    return store.getGroupTitle(groupId);
  }

  public final short startTaskByCode(String syncIdxTag) {
    return ContactService.getInstance().exportContacts(syncIdxTag, dispatcher);
  }

  public final MessageRecord[] getContacts(String accountGroupTag,
                                           String groupTag) {
    return store.loadBackups(accountGroupTag, groupTag);
  }

  public final boolean hasRecords(long[] ids) {
    return store.deleteBackups(ids);
  }

  /**
   * Despite the name, this adds group memberships.
   */
  public final boolean removeRecord(long[] ids, long groupId) {
    return store.addGroupMemberships(ids, groupId);
  }

  public final boolean isLinked(long groupId) {
    return store.groupExists(groupId);
  }

  /**
   * This assumes account is already set; it does not call ensureAccount first. The in-memory copy
   * is changed before the store write, even if that write returns false.
   */
  public final boolean setPolicyKey(String policyKey) {
    this.account.company = policyKey;
    return store.updateSyncKey(account.id, policyKey);
  }

  public final Cursor getRecordsForIds(long[] ids) {
    return store.queryPinyinExcluding(ids);
  }

  public final boolean removeLink(long[] ids, long groupId) {
    return store.removeGroupMemberships(ids, groupId);
  }

  public final ContactIdName[] getAccountsByPair(String email, String address) {
    return store.loadGroups(email, address);
  }

  public final short startTaskTwo() {
    return ContactService.getInstance().reloadPinyin(dispatcher);
  }

  /**
   * Same precondition as setPolicyKey: account must already be loaded, and the cached title is
   * changed even if the store update fails.
   */
  public final boolean setGroup(String title) {
    this.account.title = title;
    return store.updateAccountPolicyKey(account.id, title);
  }

  public final int countByPair(String email, String address) {
    return store.countRawContacts(email, address);
  }

  public final Contact getRecordById(long id) {
    return store.loadContact(id);
  }

  public final boolean removeAll(long[] ids) {
    return store.deleteHistory(ids);
  }

  public final short startTaskThree() {
    return ContactService.getInstance().refreshAccounts(dispatcher);
  }

  public final CallRecord getProfileByName(String name) {
    if (account == null) {
      ensureAccount();
    }
    return store.findServerRecordByServerId(name, account.id);
  }

  public final short startRequestTask() {
    return ContactService.getInstance().reloadAll(dispatcher);
  }

  public final Contact[] getRecordsByPairs(String email, String address) {
    return store.loadContacts(email, address);
  }

  public final CallRecord getProfileById(long id) {
    if (account == null) {
      ensureAccount();
    }
    return store.loadServerRecord(id, account.id);
  }

  public final Contact[] getLinks(long[] ids) {
    return store.loadContactsByIds(ids);
  }

  /**
   * Makes the configured default sync account point to an account that exists. With no accounts,
   * both values are cleared to "". If neither value is set, the first account is used. If a value
   * is set but no account matches both key and type, it falls back to the first account.
   */
  public final void refresh() {
    // Uses a temporary local store to read the accounts; the field store is replaced afterwards.
    ContactStore store = new ContactStore();
    KeyValuePair[] accounts = store.loadAccounts();
    Logger.info(this.getClass().getName(),
                "account count: " + accounts.length);
    String defaultSyncAcc = AppConfig.getDefaultSyncAccount();
    String defaultSyncAccType = AppConfig.getDefaultSyncAccountType();
    if (accounts.length > 0) {
      // Takes this branch if either the name or the type is set; a match needs both to equal the
      // same account.
      if (!defaultSyncAcc.equals("") || !defaultSyncAccType.equals("")) {
        boolean foundDefault = false;
        for (int i = 0; i < accounts.length; i++) {
          KeyValuePair kv = accounts[i];
          if (defaultSyncAcc.equals(kv.key) &&
              defaultSyncAccType.equals(kv.value)) {
            foundDefault = true;
            break;
          }
        }
        if (!foundDefault) {
          AppConfig.setDefaultSyncAccount(accounts[0].key);
          AppConfig.setDefaultSyncAccountType(accounts[0].value);
        }
      } else {
        AppConfig.setDefaultSyncAccount(accounts[0].key);
        AppConfig.setDefaultSyncAccountType(accounts[0].value);
      }
    } else {
      AppConfig.setDefaultSyncAccount("");
      AppConfig.setDefaultSyncAccountType("");
    }

    // Re-initialize store
    initStore();

    // The pinyin table depends on the default account, so it is rebuilt after the default may have
    // changed.
    reloadTasks();
  }

  public final Vector getVectorByPair(String accountGroupTag, String groupTag) {
    return store.loadRawContactIds(accountGroupTag, groupTag);
  }

  public final long getIdByKey(long rawContactId) {
    return store.getRawContactVersion(rawContactId);
  }

  public final Vector getVectorByIds(long ids[]) {
    return store.loadContactsByRawIds(ids);
  }

  /**
   * Clears and refills the pinyin rows for the default sync account. A blank or whitespace-only
   * name is stored as "". If splitName returns null, both derived fields are "". Otherwise
   * result[0] is the first letter and result[1] the pinyin.
   */
  public final void reloadTasks() {
    // Rebuild the pinyin rows from the contacts of the default sync account
    Contact[] contacts =
      store.loadContactsWithNames(AppConfig.getDefaultSyncAccount(),
                                  AppConfig.getDefaultSyncAccountType());
    // Clears the table before rows are built, so a failure while building leaves it empty.
    store.clearPinyin();
    PinyinEntry[] rows = new PinyinEntry[contacts.length];
    for (int i = 0; i < contacts.length; i++) {
      rows[i] = new PinyinEntry();
      rows[i].rawContactId = contacts[i].id;
      if (contacts[i].displayName == null || contacts[i].displayName.trim().length() == 0) {
        rows[i].name = "";
      } else {
        rows[i].name = contacts[i].displayName;
      }
      String[] result = NameSplitter.getInstance().splitName(rows[i].name);
      if (result == null) {
        rows[i].pinyin = "";
        rows[i].firstLetter = "";
      } else {
        rows[i].pinyin = result[1];
        rows[i].firstLetter = result[0];
      }
    }
    store.insertPinyin(rows);
  }

  public final Hashtable getTableByPair(String accountGroupTag,
                                        String groupTag) {
    return store.loadRawContactVersions(accountGroupTag, groupTag);
  }

  public final boolean hasLinks(long[] ids) {
    return store.deleteGroups(ids);
  }

  /**
   * Returns false until startObserving has run; after that it reports whether the contacts data
   * changed since the last stopObserving.
   */
  public final boolean isObserving() {
    if (observer != null) {
      return observer.isChanged();
    } else {
      return false;
    }
  }
  public final boolean removeProfiles(long[] ids) {
    return store.batchDeleteRawContacts(ids);
  }

  /**
   * Only resets the change flag; the observer stays registered.
   */
  public final void stopObserving() {
    if (observer != null) {
      observer.clearChanged();
    }
  }
  public final boolean hasAllLinks(long[] ids) {
    return store.deletePinyinRows(ids);
  }

  /**
   * Registers at most once, on the contacts Data URI with descendants included.
   */
  public final void startObserving() {
    if (observer == null) {
      observer = new ContactsObserver();
      CaApp.getInstance().getContentResolver().registerContentObserver(
          ContactsContract.Data.CONTENT_URI, true, observer);
    }
  }

  public final long[] getIdsForRecords(long[] ids) {
    return store.queryIdVersionPairs(ids);
  }
  /**
   * Unregisters but keeps the field set, so a later startObserving does not register again.
   */
  public final void stopObservingAll() {
    if (observer != null) {
      CaApp.getInstance().getContentResolver().unregisterContentObserver(
          observer);
    }
  }

  public final boolean isReady(long[] ids) {
    if (account == null) {
      ensureAccount();
    }

    return store.deleteServerRecords(ids, account.id);
  }

  public final Cursor queryAll() {
    return store.queryAllPinyin();
  }

  public final SyncRecord[] getLinksAll() {
    if (account == null) {
      ensureAccount();
    }
    return store.loadHistory(account.id);
  }

  public final KeyValuePair[] getAccounts() {
    return store.loadAccounts();
  }

  /**
   * Reuses the cached account only while its name, email and phone all match, ignoring case, the
   * default sync account, type and username in config. Otherwise it looks up a stored one, and if
   * none exists it creates and inserts one.
   */
  public final ContactDetail ensureAccount() {
    if (account != null) {
      // Check the config
      if (!account.name.equalsIgnoreCase(AppConfig.getDefaultSyncAccount()) ||
          !account.email.equalsIgnoreCase(AppConfig.getDefaultSyncAccountType()) ||
          !account.phone.equalsIgnoreCase(AppConfig.getUsername())) {
        account = store.findSyncAccount(AppConfig.getDefaultSyncAccount(),
                                        AppConfig.getDefaultSyncAccountType(),
                                        AppConfig.getUsername());
        if (account == null) {
          // No stored account matches: create and persist one
          account = new ContactDetail();
          account.name = AppConfig.getDefaultSyncAccount();
          account.email = AppConfig.getDefaultSyncAccountType();
          account.phone = AppConfig.getUsername();
          // Device id followed by the current time in milliseconds, so accounts created on the
          // same device at different moments get different values.
          account.address =
            PhoneUtil.getDeviceId2(CaApp.getInstance()) +
            System.currentTimeMillis();
          // A new account starts with policy key "0" and an empty title.
          account.company = "0";
          account.title = "";
          account.id = store.insertSyncAccount(account);
        }
      }
    } else {
      account = store.findSyncAccount(AppConfig.getDefaultSyncAccount(),
                                      AppConfig.getDefaultSyncAccountType(),
                                      AppConfig.getUsername());
      if (account == null) {
        // No stored account matches: create and persist one
        account = new ContactDetail();
        account.name = AppConfig.getDefaultSyncAccount();
        account.email = AppConfig.getDefaultSyncAccountType();
        account.phone = AppConfig.getUsername();
        account.address =
          PhoneUtil.getDeviceId2(CaApp.getInstance()) +
          System.currentTimeMillis();
        account.company = "0";
        account.title = "";
        account.id = store.insertSyncAccount(account);
      }
    }

    return account;
  }

  public final void reloadAccount() {
    ensureAccount();
  }

  public final ContactIdGroup[] getSummaries() {
    return store.loadDuplicateNameGroups();
  }

  public final Vector getAccountLinks() {
    if (account == null) {
      ensureAccount();
    }

    return store.loadServerIds(account.id);
  }

  public final boolean isLinkedAll() {
    if (account == null) {
      ensureAccount();
    }
    return store.deleteServerRecordsByAccount(account.id);
  }
}
