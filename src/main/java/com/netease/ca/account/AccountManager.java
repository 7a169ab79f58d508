/*
 * Front end for the app's contact sync layer. Each start method passes its work, with one shared
 * ListenerDispatcher, to the ContactService or SyncManager singleton and returns the short serial
 * that call gives back, while most other instance methods delegate to the current ContactStore and
 * return its result. A cached sync account, found or created by ensureAccount from the default
 * account and username in AppConfig, supplies the id that scopes the server-record, history,
 * sync-key and policy-key calls. refresh chooses a default account, replaces the store and
 * rebuilds pinyin rows. startObserving attaches a ContentObserver whose flag isChanged and
 * clearChanged read and reset.
 */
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

public final class AccountManager {
  /**
   * Lazily created singleton; it is only read and written inside getInstance, under the class
   * lock.
   */
  private static AccountManager instance = null;

  /**
   * Passed as the listener to every task started here, so each registered TaskListener gets
   * callbacks for all of those tasks, told apart only by the task code.
   */
  private ListenerDispatcher dispatcher = new ListenerDispatcher();
  /**
   * Sync account row cached by ensureAccount; it is null until then, and its id scopes the
   * server-record and history calls below.
   */
  private ContactDetail account = null;
  /**
   * Null until startObserving registers one; isChanged reports false while it is null.
   */
  private ContactsObserver observer;
  /**
   * Current storage backend, replaced by initStore during refresh; every delegating method reads
   * the field at call time, so calls made after refresh use the new store.
   */
  private ContactStorage store;

  /**
   * The instance and its store are both created while the class lock is held, so a concurrent
   * caller waits until both exist and never gets an instance whose store is null.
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
   * Cancels the task of this serial.
   */
  public static void cancelTask(short serial) {
    ContactService.getInstance().cancelTransaction(serial);
  }
  /**
   * Stops the ContactService singleton before shutting down SyncManager; both are shared, so this
   * affects every task they run.
   */
  public static void shutdown() {
    ContactService.getInstance().stop();
    SyncManager.getInstance().shutdown();
  }

  public static void disconnect() {
    ContactService.getInstance().disconnect();
  }

  /**
   * Builds a new ContactStore on each call; refresh relies on this to swap the store after the
   * account defaults change.
   */
  private void initStore() {
    store = new ContactStore();
  }

  public final long insertBackup(MessageRecord notification) {
    return store.insertBackup(notification);
  }

  public final long createGroup(String title, String accountName, String accountType) {
    return store.createGroup(title, accountName, accountType);
  }

  public final Cursor queryPinyinMatches(long[] records, String pinyin) {
    return store.queryPinyinMatches(records, pinyin);
  }

  /**
   * Returns the task's serial, like every start method here.
   */
  public final short startLoadApps(int localVersion) {
    return SyncManager.getInstance().loadAppList(localVersion, dispatcher);
  }

  public final short startSync(int syncType, String account, int batchSize) {
    return ContactService.getInstance().startSync(syncType, account, batchSize,
                                                   dispatcher);
  }

  public final short startCount(String account) {
    return ContactService.getInstance().countContacts(account, dispatcher);
  }

  public final short startRecover(String account, long recoverPoint, int policy) {
    return ContactService.getInstance().sendRecover(account, recoverPoint, policy,
                                                   dispatcher);
  }

  public final short startLogin(String userName, String password) {
    return ContactService.getInstance().sendLogin(userName, password,
                                                  dispatcher);
  }

  public final short startFeedback(String userName,
                                       String title,
                                       String content,
                                       String resolution,
                                       String photoPath) {
    return SyncManager.getInstance().submitFeedback(userName, title, content,
                                                    resolution, photoPath, dispatcher);
  }

  public final short startDeleteGroups(long[] ids) {
    return ContactService.getInstance().deleteGroups(ids, dispatcher);
  }

  public final short startAddGroupMembers(long[] ids, long groupId) {
    return ContactService.getInstance().addGroupMembers(ids, groupId,
                                                       dispatcher);
  }

  public final short startMergeContacts(long[] ids, Contact contact) {
    return ContactService.getInstance().mergeContacts(ids, contact,
                                                           dispatcher);
  }

  /**
   * The dispatcher ignores duplicate registrations; callbacks reach the listener on the thread
   * whose Looper its handler was bound to.
   */
  public final void addListener(TaskListener l) {
    dispatcher.addListener(l);
  }

  public final boolean renameGroup(long groupId, String newAddr) {
    return store.renameGroup(groupId, newAddr);
  }

  public final boolean insertHistory(SyncRecord entry) {
    return store.insertHistory(entry);
  }

  public final boolean updateContact(Contact contact) {
    return store.updateContact(contact);
  }

  public final boolean batchUpdateContacts(long[] ids, Contact[] contacts) {
    return store.batchUpdateContacts(ids, contacts);
  }

  public final boolean updateServerVersions(CallRecord[] records) {
    return store.updateServerVersions(records);
  }

  public final long[] loadRawContactIdsInGroup(long groupId) {
    return store.loadRawContactIdsInGroup(groupId);
  }

  public final long[] batchAddContacts(Contact[] contacts,
                                       String accountName,
                                       String accountType) {
    return store.batchAddContacts(contacts, accountName, accountType);
  }

  /**
   * Like the other account-scoped calls, this loads or creates the sync account only when none is
   * cached, then passes its id; an already cached account is reused even if the config has since
   * changed.
   */
  public final long[] loadRawContactIdsByServerIds(String[] names) {
    if (account == null) {
      ensureAccount();
    }
    return store.loadRawContactIdsByServerIds(names, account.id);
  }

  public final int countGroupMembers(long groupId) {
    return store.countGroupMembers(groupId);
  }

  public final short startImport(String filePath) {
    return ContactService.getInstance().importContacts(filePath,
                                                       dispatcher);
  }

  public final short startFindSameNames(String accountName,
                                         String accountType) {
    return ContactService.getInstance().findSameNames(accountName, accountType,
                                                   dispatcher);
  }

  public final boolean deleteServerRecordsByServerIds(String[] names) {
    if (account == null) {
      ensureAccount();
    }
    return store.deleteServerRecordsByServerIds(names, account.id);
  }

  public final void removeListener(TaskListener l) {
    dispatcher.removeListener(l);
  }

  public final boolean insertServerRecords(CallRecord[] records) {
    return store.insertServerRecords(records);
  }

  public final short startDeleteContacts(long[] ids) {
    return ContactService.getInstance().deleteContacts(ids, dispatcher);
  }

  public final short startRemoveGroupMembers(long[] ids, long groupId) {
    return ContactService.getInstance().removeGroupMembers(ids, groupId,
                                                       dispatcher);
  }

  public final String getGroupTitle(long groupId) {
    return store.getGroupTitle(groupId);
  }

  public final short startExport(String filePath) {
    return ContactService.getInstance().exportContacts(filePath, dispatcher);
  }

  public final MessageRecord[] loadBackups(String accountName,
                                           String accountType) {
    return store.loadBackups(accountName, accountType);
  }

  public final boolean deleteBackups(long[] ids) {
    return store.deleteBackups(ids);
  }

  public final boolean addGroupMemberships(long[] ids, long groupId) {
    return store.addGroupMemberships(ids, groupId);
  }

  public final boolean groupExists(long groupId) {
    return store.groupExists(groupId);
  }

  /**
   * Needs ensureAccount to have run first, since account is dereferenced without a null check; the
   * cached key is changed before the store write, so it stays changed if updateSyncKey returns
   * false.
   */
  public final boolean setSyncKey(String syncKey) {
    this.account.syncKey = syncKey;
    return store.updateSyncKey(account.id, syncKey);
  }

  public final Cursor queryPinyinExcluding(long[] ids) {
    return store.queryPinyinExcluding(ids);
  }

  public final boolean removeGroupMemberships(long[] ids, long groupId) {
    return store.removeGroupMemberships(ids, groupId);
  }

  public final ContactIdName[] loadGroups(String accountName, String accountType) {
    return store.loadGroups(accountName, accountType);
  }

  public final short startReloadPinyin() {
    return ContactService.getInstance().reloadPinyin(dispatcher);
  }

  /**
   * Same precondition as setSyncKey: account must already be loaded, and the cached policy key
   * is changed even if the store update fails.
   */
  public final boolean setPolicyKey(String policyKey) {
    this.account.policyKey = policyKey;
    return store.updateAccountPolicyKey(account.id, policyKey);
  }

  public final int countRawContacts(String accountName, String accountType) {
    return store.countRawContacts(accountName, accountType);
  }

  public final Contact loadContact(long id) {
    return store.loadContact(id);
  }

  public final boolean deleteHistory(long[] ids) {
    return store.deleteHistory(ids);
  }

  public final short startRefreshAccounts() {
    return ContactService.getInstance().refreshAccounts(dispatcher);
  }

  public final CallRecord findServerRecordByServerId(String name) {
    if (account == null) {
      ensureAccount();
    }
    return store.findServerRecordByServerId(name, account.id);
  }

  public final short startReloadAll() {
    return ContactService.getInstance().reloadAll(dispatcher);
  }

  public final Contact[] loadContacts(String accountName, String accountType) {
    return store.loadContacts(accountName, accountType);
  }

  public final CallRecord loadServerRecord(long id) {
    if (account == null) {
      ensureAccount();
    }
    return store.loadServerRecord(id, account.id);
  }

  public final Contact[] loadContactsByIds(long[] ids) {
    return store.loadContactsByIds(ids);
  }

  /**
   * The cached account is not cleared here, so reloadAccount has to run before the account-scoped
   * calls follow a changed default.
   */
  public final void refresh() {
    // A fresh local ContactStore, which shadows the field, reads the account list before initStore
    // replaces the field.
    ContactStore store = new ContactStore();
    KeyValuePair[] accounts = store.loadAccounts();
    Logger.info(this.getClass().getName(),
                "account count: " + accounts.length);
    String defaultSyncAcc = AppConfig.getDefaultSyncAccount();
    String defaultSyncAccType = AppConfig.getDefaultSyncAccountType();
    if (accounts.length > 0) {
      // A configured default, even one with only a name or only a type set, is kept only if some
      // account matches both its name and type. Example: with accounts (a, t1) and (b, t2), config
      // (b, t2) is kept, while config (c, t3) or (b, t1) becomes (a, t1).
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
        // Nothing is configured, so the first listed account becomes the default.
        AppConfig.setDefaultSyncAccount(accounts[0].key);
        AppConfig.setDefaultSyncAccountType(accounts[0].value);
      }
    } else {
      // With no accounts, both defaults become the empty string, and reloadPinyin then passes
      // these to the store as the account to load.
      AppConfig.setDefaultSyncAccount("");
      AppConfig.setDefaultSyncAccountType("");
    }

    // Re-initialize store
    initStore();

    // Runs after the defaults are written and the store is replaced, because reloadPinyin reads
    // the default account from AppConfig and goes through the new store.
    reloadPinyin();
  }

  public final Vector loadRawContactIds(String accountName, String accountType) {
    return store.loadRawContactIds(accountName, accountType);
  }

  public final long getRawContactVersion(long rawContactId) {
    return store.getRawContactVersion(rawContactId);
  }

  public final Vector loadContactsByRawIds(long ids[]) {
    return store.loadContactsByRawIds(ids);
  }

  /**
   * Clears and refills the pinyin rows for the default sync account. A blank or whitespace-only
   * name is stored as "". If splitName returns null, both derived fields are "". Otherwise
   * result[0] is the first letter and result[1] the pinyin.
   */
  public final void reloadPinyin() {
    // Rebuild the pinyin rows from the contacts of the default sync account
    Contact[] contacts =
      store.loadContactsWithNames(AppConfig.getDefaultSyncAccount(),
                                  AppConfig.getDefaultSyncAccountType());
    // The old rows are removed before the new array is built and inserted, so between these two
    // store calls no pinyin rows exist.
    store.clearPinyin();
    // One row per loaded contact, blank-named ones included, each keyed by that contact's id.
    PinyinEntry[] rows = new PinyinEntry[contacts.length];
    for (int i = 0; i < contacts.length; i++) {
      rows[i] = new PinyinEntry();
      rows[i].rawContactId = contacts[i].id;
      if (contacts[i].displayName == null || contacts[i].displayName.trim().length() == 0) {
        rows[i].name = "";
      } else {
        rows[i].name = contacts[i].displayName;
      }
      // Blank names have already become "", so splitName never gets null from this loop.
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

  public final Hashtable loadRawContactVersions(String accountName,
                                        String accountType) {
    return store.loadRawContactVersions(accountName, accountType);
  }

  public final boolean deleteGroups(long[] ids) {
    return store.deleteGroups(ids);
  }

  /**
   * Reports whether any change notification has arrived since the last clearChanged.
   */
  public final boolean isChanged() {
    if (observer != null) {
      return observer.isChanged();
    } else {
      return false;
    }
  }
  public final boolean batchDeleteRawContacts(long[] ids) {
    return store.batchDeleteRawContacts(ids);
  }

  public final void clearChanged() {
    if (observer != null) {
      observer.clearChanged();
    }
  }
  public final boolean deletePinyinRows(long[] ids) {
    return store.deletePinyinRows(ids);
  }

  /**
   * Registers only on the first call; notifyForDescendants is true, so a change to any URI under
   * ContactsContract.Data.CONTENT_URI sets the flag.
   */
  public final void startObserving() {
    if (observer == null) {
      observer = new ContactsObserver();
      CaApp.getInstance().getContentResolver().registerContentObserver(
          ContactsContract.Data.CONTENT_URI, true, observer);
    }
  }

  public final long[] queryIdVersionPairs(long[] ids) {
    return store.queryIdVersionPairs(ids);
  }
  public final void stopObserving() {
    if (observer != null) {
      CaApp.getInstance().getContentResolver().unregisterContentObserver(
          observer);
    }
  }

  public final boolean deleteServerRecords(long[] ids) {
    if (account == null) {
      ensureAccount();
    }

    return store.deleteServerRecords(ids, account.id);
  }

  public final Cursor queryAllPinyin() {
    return store.queryAllPinyin();
  }

  public final SyncRecord[] loadHistory() {
    if (account == null) {
      ensureAccount();
    }
    return store.loadHistory(account.id);
  }

  public final KeyValuePair[] getAccounts() {
    return store.loadAccounts();
  }

  /**
   * Reuses the cached account only while its account name, type and mail account all match,
   * ignoring case, the default sync account, type and username in config. Otherwise it looks up a stored one, and if
   * none exists it creates and inserts one.
   */
  public final ContactDetail ensureAccount() {
    // For a cached account, a difference in any of the three fields sends it down the same
    // lookup-or-create path as an empty cache; a name cached as "Phone" with "phone" in config is
    // kept.
    if (account != null) {
      // Check the config
      if (!account.accountName.equalsIgnoreCase(AppConfig.getDefaultSyncAccount()) ||
          !account.accountType.equalsIgnoreCase(AppConfig.getDefaultSyncAccountType()) ||
          !account.mailAccount.equalsIgnoreCase(AppConfig.getUsername())) {
        // The lookup uses the config values, not the cached ones, so after a switch of user or
        // default account the cache moves to that account's stored row.
        account = store.findSyncAccount(AppConfig.getDefaultSyncAccount(),
                                        AppConfig.getDefaultSyncAccountType(),
                                        AppConfig.getUsername());
        if (account == null) {
          // No stored account matches: create and persist one
          account = new ContactDetail();
          account.accountName = AppConfig.getDefaultSyncAccount();
          account.accountType = AppConfig.getDefaultSyncAccountType();
          account.mailAccount = AppConfig.getUsername();
          // The device id with the current time in milliseconds appended, so accounts created at
          // different moments on one device get different values.
          account.deviceId =
            PhoneUtil.getDeviceId(CaApp.getInstance()) +
            System.currentTimeMillis();
          // A new account starts with sync key "0" and no policy key.
          account.syncKey = "0";
          account.policyKey = "";
          // The id returned by the insert becomes the id that scopes later account calls.
          account.id = store.insertSyncAccount(account);
        }
      }
    } else {
      // Empty cache: the same lookup-or-create as the branch above.
      account = store.findSyncAccount(AppConfig.getDefaultSyncAccount(),
                                      AppConfig.getDefaultSyncAccountType(),
                                      AppConfig.getUsername());
      if (account == null) {
        // No stored account matches: create and persist one
        account = new ContactDetail();
        account.accountName = AppConfig.getDefaultSyncAccount();
        account.accountType = AppConfig.getDefaultSyncAccountType();
        account.mailAccount = AppConfig.getUsername();
        account.deviceId =
          PhoneUtil.getDeviceId(CaApp.getInstance()) +
          System.currentTimeMillis();
        account.syncKey = "0";
        account.policyKey = "";
        account.id = store.insertSyncAccount(account);
      }
    }

    return account;
  }

  /**
   * Unlike the account == null guards in other methods, this always runs ensureAccount, so it is
   * what checks a cached account against the current config again.
   */
  public final void reloadAccount() {
    ensureAccount();
  }

  public final ContactIdGroup[] loadDuplicateNameGroups() {
    return store.loadDuplicateNameGroups();
  }

  public final Vector loadServerIds() {
    if (account == null) {
      ensureAccount();
    }

    return store.loadServerIds(account.id);
  }

  /**
   * Deletes the server records of the cached account only, loading or creating that account first
   * if none is cached.
   */
  public final boolean deleteServerRecordsByAccount() {
    if (account == null) {
      ensureAccount();
    }
    return store.deleteServerRecordsByAccount(account.id);
  }
}
