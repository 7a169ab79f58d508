/*
 * Runs one local contact or group operation on AccountManager, chosen by opType, and reports
 * through notifyResult or notifyError. Each static factory sets opType and only the fields that
 * operation reads. The three reload and refresh operations report success unconditionally, and
 * find-same-names returns the duplicate-name groups. Group deletion and merging succeed or fail as
 * a whole. Member add, member remove and contact deletion work one id at a time, report each
 * finished id as a Long, and stop early once isFinished turns true. Every failure is reported as
 * -1011.
 */
package com.netease.ca.transaction;

import com.netease.ca.account.AccountManager;
import com.netease.ca.contact.model.Contact;
import com.netease.ca.contact.model.ContactIdGroup;
import com.netease.ca.transaction2.Transaction;
import com.netease.ca.transaction2.TransactionEngine;

public final class ContactSyncTransaction extends Transaction 
{
  /**
   * Private operation codes whose only use is to select a case in execute.
   */
  private static final int DELETE_GROUPS = 1001;
  private static final int ADD_MEMBERS = 1002;
  private static final int REMOVE_MEMBERS = 1003;
  private static final int DELETE_CONTACTS = 1005;
  private static final int FIND_SAME_NAMES = 1004;
  private static final int REFRESH_ACCOUNTS = 1007;
  private static final int RELOAD_PINYIN = 1008;
  private static final int RELOAD_ALL = 1009;
  private static final int MERGE_CONTACTS = 1006;
  
  /**
   * Each factory fills only the fields its operation reads; the rest keep their defaults of null
   * or 0.
   */
  private Contact merged;
  private int opType;
  /**
   * Holds contact ids for the member, merge and contact-delete operations, but group ids for
   * DELETE_GROUPS. It must be non-null for every operation that reads it.
   */
  private long[] contactIds;
  private long groupId;
  private String filterName;
  private String filterValue;

  private ContactSyncTransaction(TransactionEngine queue)
  {
    super(queue, 1015);
  }
  
  public static ContactSyncTransaction createRefreshAccounts(TransactionEngine queue)
  {
    ContactSyncTransaction transaction = new ContactSyncTransaction(queue);
    transaction.opType = REFRESH_ACCOUNTS;
    return transaction;
  }
  
  /**
   * 直接返回查询结果
   */
  public static ContactSyncTransaction createFindSameNames(TransactionEngine queue, String name, String value)
  {
    ContactSyncTransaction transaction = new ContactSyncTransaction(queue);
    transaction.opType = FIND_SAME_NAMES;
    transaction.filterName = name;
    transaction.filterValue = value;
    return transaction;
  }
  
  public static ContactSyncTransaction createDeleteGroups(TransactionEngine queue, long[] ids)
  {
    ContactSyncTransaction transaction = new ContactSyncTransaction(queue);
    transaction.contactIds = ids;
    transaction.opType = DELETE_GROUPS;
    return transaction;
  }
  
  public static ContactSyncTransaction createAddGroupMembers(TransactionEngine queue, long[] ids, long groupId)
  {
    ContactSyncTransaction transaction = new ContactSyncTransaction(queue);
    transaction.contactIds = ids;
    transaction.groupId = groupId;
    transaction.opType = ADD_MEMBERS;
    return transaction;
  }
  
  /**
   * merged is saved under its own id. ids lists the raw contacts that are deleted, together with
   * their pinyin rows, once that save succeeds.
   */
  public static ContactSyncTransaction createMergeContacts(TransactionEngine queue, long[] ids, Contact merged)
  {
    ContactSyncTransaction transaction = new ContactSyncTransaction(queue);
    transaction.opType = MERGE_CONTACTS;
    transaction.contactIds = ids;
    transaction.merged = merged;
    return transaction;
  }

  public static ContactSyncTransaction createReloadPinyin(TransactionEngine queue)
  {
    ContactSyncTransaction transaction = new ContactSyncTransaction(queue);
    transaction.opType = RELOAD_PINYIN;
    return transaction;
  }
  
  public static ContactSyncTransaction createDeleteContacts(TransactionEngine queue, long[] ids)
  {
    ContactSyncTransaction transaction = new ContactSyncTransaction(queue);
    transaction.opType = DELETE_CONTACTS;
    transaction.contactIds = ids;
    return transaction;
  }
  
  public static ContactSyncTransaction createRemoveGroupMembers(TransactionEngine queue, long[] ids, long groupId)
  {
    ContactSyncTransaction transaction = new ContactSyncTransaction(queue);
    transaction.contactIds = ids;
    transaction.groupId = groupId;
    transaction.opType = REMOVE_MEMBERS;
    return transaction;
  }
  
  public static ContactSyncTransaction createReloadAll(TransactionEngine queue)
  {
    ContactSyncTransaction transaction = new ContactSyncTransaction(queue);
    transaction.opType = RELOAD_ALL;
    return transaction;
  }

  @Override
  public final void execute()
  {
    switch (opType) {
    case REFRESH_ACCOUNTS:// 刷新，返回成功
      AccountManager.getInstance().refresh();
      notifyResult(getCode(), getSerial(), null);
      break;
    case RELOAD_PINYIN:// 重建内存，返回成功
      AccountManager.getInstance().reloadPinyin();
      notifyResult(getCode(), getSerial(), null);
      break;
    case RELOAD_ALL:// 全部重建，返回成功
      AccountManager.getInstance().reloadAccount();
      AccountManager.getInstance().reloadPinyin();
      notifyResult(getCode(), getSerial(), null);
      break;
    case FIND_SAME_NAMES:// 返回查询结果
      // Pinyin data is rebuilt only when AccountManager reports a change. The flag is cleared
      // first, so the next query skips the rebuild.
      if (AccountManager.getInstance().isChanged()) {        
        AccountManager.getInstance().clearChanged();
        AccountManager.getInstance().reloadPinyin();
      }
      ContactIdGroup[] summaries = AccountManager.getInstance().loadDuplicateNameGroups();
      // Only a null result is an error; an empty array is passed on as a normal result.
      if (summaries == null) {
          notifyError(-1011, getCode(), getSerial());
          break;
      }
      notifyResult(getCode(), getSerial(), summaries);
      break;
    case DELETE_GROUPS:// 发现未知联系人返回错误
      // The whole id array is deleted with one call, so one failure fails the batch and there is
      // no per-id progress.
      boolean groupsDeleted = AccountManager.getInstance().deleteGroups(this.contactIds);
      if (groupsDeleted) {
          notifyResult(getCode(), getSerial(), null);
          break;
      }
      notifyError(-1011, getCode(), getSerial());
      break;
    case ADD_MEMBERS:// 发现未知联系人返回错误
      int i = 0;
      while (true) {
          // Both a finished list and isFinished end with a plain null result, so a stopped run
          // reports the same way as a completed one. For example, ids {7, 9} both added report 7,
          // then 9, then null.
          if (i >= contactIds.length || isFinished()) {
              notifyResult(getCode(), getSerial(), null);
              return;
          }
          
          // The group is checked again before every id, so a group deleted mid-loop stops the rest
          // with -1011; ids already reported stay reported.
          if (!AccountManager.getInstance().groupExists(groupId)) {
              break;
          }
          // Each id is added alone, so ids before a failure stay in the group.
          boolean added = AccountManager.getInstance().addGroupMemberships(new long[] { contactIds[i] }, groupId);
          if (!added) {
              break;
          }
          notifyResult(getCode(), getSerial(), new Long(contactIds[i]));
          i++;
      }
      // Reached only by break, when the group is gone or an add failed. Later ids are not tried.
      notifyError(-1011, getCode(), getSerial());
      break;
    case MERGE_CONTACTS:// 重写联系人，检查联系人链接，发现未知联系人返回错误
      // merged must be non-null here; its own id is saved first, and the later steps run only if the
      // earlier ones return true.
      Contact[] records = new Contact[] { merged };
      // && stops at the first false. For example, if deleting the raw contacts fails, the pinyin
      // rows are not removed and -1011 is reported even though merged has already been saved.
      if (AccountManager.getInstance().batchUpdateContacts(new long[] { merged.id }, records)
              && AccountManager.getInstance().batchDeleteRawContacts(contactIds)
              && AccountManager.getInstance().deletePinyinRows(contactIds)) {
          notifyResult(getCode(), getSerial(), null);
          break;
      }
      notifyError(-1011, getCode(), getSerial());
      break;
    case DELETE_CONTACTS:// 删除联系人，成功返回Id
      // This reuses the loop variable from the ADD_MEMBERS case. A failed id reports -1011 and the
      // loop goes on, so one run can report several errors and then a final success.
      for (i = 0; i < contactIds.length; i++) {
          if (isFinished()) {
              notifyResult(getCode(), getSerial(), null);
              return;
          }
          boolean deleted = AccountManager.getInstance().batchDeleteRawContacts(new long[] { contactIds[i] });
          if (deleted) {
              // Pinyin rows are removed only after the raw contact delete succeeds. If either step
              // fails, -1011 is reported for that id.
              boolean removed = AccountManager.getInstance().deletePinyinRows(new long[] { contactIds[i] });
              if (removed) {
                  notifyResult(getCode(), getSerial(), new Long(contactIds[i]));
                  continue;
              }
          }
          notifyError(-1011, getCode(), getSerial());
      }

      // Sent even after per-id errors, as the end marker of the run.
      notifyResult(getCode(), getSerial(), null);
      break;
    // Same loop as ADD_MEMBERS, using removeGroupMemberships instead of addGroupMemberships.
    case REMOVE_MEMBERS:
      i = 0;
      while (true) {
          if (i >= contactIds.length || isFinished()) {
              notifyResult(getCode(), getSerial(), null);
              return;
          }
          
          if (!AccountManager.getInstance().groupExists(groupId)) {
              break;
          }
          boolean removed = AccountManager.getInstance().removeGroupMemberships(new long[] { contactIds[i] }, groupId);
          if (!removed) {
              break;
          }
          notifyResult(getCode(), getSerial(), new Long(contactIds[i]));
          i++;
      }
      // Reached only by break, when the group is gone or a removal failed. Later ids are not
      // tried.
      notifyError(-1011, getCode(), getSerial());
      break;
    default:
      break;
    }
  }
}
