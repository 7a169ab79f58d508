package com.netease.ca.transaction;

import com.netease.ca.account.AccountManager;
import com.netease.ca.contact.model.Contact;
import com.netease.ca.contact.model.ContactIdGroup;
import com.netease.ca.transaction2.Transaction;
import com.netease.ca.transaction2.TransactionEngine;

/**
 * One transaction type covers every contact-sync operation; the static factories set opType and
 * only the fields that operation reads, so the rest stay null or zero.
 */
public final class ContactSyncTransaction extends Transaction 
{
  private static final int ADDCONTACT = 1001;
  private static final int ADDUNTIL = 1002;
  private static final int DELRECLINK = 1003;
  private static final int DELRECORD = 1005;
  private static final int PHONE_QUERY = 1004;
  private static final int PHONE_SYNCALL = 1007;
  private static final int PHONE_COMMIT = 1008;
  private static final int PHONE_RESET = 1009;
  private static final int UPDATERECORD = 1006;
  
  private Contact key;
  private int opType;
  private long[] contactIds;
  private long limit;
  private String filterName;
  private String filterValue;

  private ContactSyncTransaction(TransactionEngine queue)
  {
    // 1015 is passed to the base class as this transaction's type code.
    super(queue, 1015);
  }
  
  public static ContactSyncTransaction createSyncAll(TransactionEngine queue)
  {
    ContactSyncTransaction phone = new ContactSyncTransaction(queue);
    phone.opType = PHONE_SYNCALL;
    return phone;
  }
  
  /**
   * 直接返回查询结果
   */
  public static ContactSyncTransaction createQuery(TransactionEngine queue, String name, String value)
  {
    ContactSyncTransaction phone = new ContactSyncTransaction(queue);
    phone.opType = PHONE_QUERY;
    phone.filterName = name;
    phone.filterValue = value;
    return phone;
  }
  
  public static ContactSyncTransaction createAddContacts(TransactionEngine queue, long[] indexes)
  {
    ContactSyncTransaction phone = new ContactSyncTransaction(queue);
    phone.contactIds = indexes;
    phone.opType = ADDCONTACT;
    return phone;
  }
  
  public static ContactSyncTransaction createAddUntil(TransactionEngine queue, long[] index, long until)
  {
    ContactSyncTransaction phone = new ContactSyncTransaction(queue);
    phone.contactIds = index;
    phone.limit = until;
    phone.opType = ADDUNTIL;
    return phone;
  }
  
  public static ContactSyncTransaction createUpdateContacts(TransactionEngine queue, long[] indexes, Contact profile)
  {
    ContactSyncTransaction phone = new ContactSyncTransaction(queue);
    phone.opType = UPDATERECORD;
    phone.contactIds = indexes;
    phone.key = profile;
    return phone;
  }

  public static ContactSyncTransaction createCommitAll(TransactionEngine queue)
  {
    ContactSyncTransaction phone = new ContactSyncTransaction(queue);
    phone.opType = PHONE_COMMIT;
    return phone;
  }
  
  public static ContactSyncTransaction createDeleteContacts(TransactionEngine queue, long[] indexes)
  {
    ContactSyncTransaction phone = new ContactSyncTransaction(queue);
    phone.opType = DELRECORD;
    phone.contactIds = indexes;
    return phone;
  }
  
  public static ContactSyncTransaction createDeleteUntil(TransactionEngine queue, long[] index, long until)
  {
    ContactSyncTransaction phone = new ContactSyncTransaction(queue);
    phone.contactIds = index;
    phone.limit = until;
    phone.opType = DELRECLINK;
    return phone;
  }
  
  public static ContactSyncTransaction createResetAll(TransactionEngine queue)
  {
    ContactSyncTransaction phone = new ContactSyncTransaction(queue);
    phone.opType = PHONE_RESET;
    return phone;
  }

  @Override
  public final void execute()
  {
    // Success is reported as notifyProgress(timeout, serial, payload) and failure as
    // notifyProgress(-1011, timeout, serial); the first argument's position tells them apart.
    switch (opType) {
    case PHONE_SYNCALL:// 刷新，返回成功
      AccountManager.getInstance().refresh();
      notifyProgress(getTimeout(), getSerial(), null);
      break;
    case PHONE_COMMIT:// 重建内存，返回成功
      AccountManager.getInstance().reloadTasks();
      notifyProgress(getTimeout(), getSerial(), null);
      break;
    case PHONE_RESET:// 全部重建，返回成功
      AccountManager.getInstance().reloadAccount();
      AccountManager.getInstance().reloadTasks();
      notifyProgress(getTimeout(), getSerial(), null);
      break;
    case PHONE_QUERY:// 返回查询结果
      // Observation is stopped and tasks reloaded before reading summaries, so the query sees
      // reloaded data rather than what was observed.
      if (AccountManager.getInstance().isObserving()) {        
        AccountManager.getInstance().stopObserving();
        AccountManager.getInstance().reloadTasks();
      }
      ContactIdGroup[] summaries = AccountManager.getInstance().getSummaries();
      // A null summary array is reported as error -1011; an empty array is still a success.
      if (summaries == null) {
          notifyProgress(-1011, getTimeout(), getSerial());
          break;
      }
      notifyProgress(getTimeout(), getSerial(), summaries);
      break;
    case ADDCONTACT:// 发现未知联系人返回错误
      // The whole id array is checked with one call, so one failure fails the batch and there is
      // no per-id progress.
      boolean linked = AccountManager.getInstance().hasLinks(this.contactIds);
      if (linked) {
          notifyProgress(getTimeout(), getSerial(), null);
          break;
      }
      notifyProgress(-1011, getTimeout(), getSerial());
      break;
    case ADDUNTIL:// 发现未知联系人返回错误
      int i = 0;
      while (true) {
          // Running out of ids or being finished reports success, even when the array is empty or
          // the loop stopped early.
          if (i >= contactIds.length || isFinished()) {
              notifyProgress(getTimeout(), getSerial(), null);
              return;
          }
          
          // The link for limit is checked again before every id, so a link lost mid-loop stops the
          // rest with -1011; ids already reported stay reported.
          if (!AccountManager.getInstance().isLinked(limit)) {
              break;
          }
          boolean added = AccountManager.getInstance().removeRecord(new long[] { contactIds[i] }, limit);
          if (!added) {
              break;
          }
          // Each id that succeeds is sent as an intermediate progress payload before the next one
          // is tried.
          notifyProgress(getTimeout(), getSerial(), new Long(contactIds[i]));
          i++;
      }
      notifyProgress(-1011, getTimeout(), getSerial());
      break;
    case UPDATERECORD:// 重写联系人，检查联系人链接，发现未知联系人返回错误
      // key must be non-null here; its own id is saved first, and the later steps run only if the
      // earlier ones return true.
      Contact[] records = new Contact[] { key };
      if (AccountManager.getInstance().saveRecords(new long[] { key.id }, records)
              && AccountManager.getInstance().removeProfiles(contactIds)
              && AccountManager.getInstance().hasAllLinks(contactIds)) {
          notifyProgress(getTimeout(), getSerial(), null);
          break;
      }
      notifyProgress(-1011, getTimeout(), getSerial());
      break;
    case DELRECORD:// 删除联系人，成功返回Id
      // This reuses the loop variable from the ADDUNTIL case. A failed id reports -1011 and the
      // loop goes on, so one run can report several errors and then a final success.
      for (i = 0; i < contactIds.length; i++) {
          if (isFinished()) {
              notifyProgress(getTimeout(), getSerial(), null);
              return;
          }
          boolean deleted = AccountManager.getInstance().removeProfiles(new long[] { contactIds[i] });
          if (deleted) {
              boolean removed = AccountManager.getInstance().hasAllLinks(new long[] { contactIds[i] });
              if (removed) {
                  notifyProgress(getTimeout(), getSerial(), new Long(contactIds[i]));
                  continue;
              }
          }
          notifyProgress(-1011, getTimeout(), getSerial());
      }

      // Success is sent after the loop even when some ids failed.
      notifyProgress(getTimeout(), getSerial(), null);
      break;
    // Same loop as ADDUNTIL, using removeLink instead of removeRecord.
    case DELRECLINK:
      i = 0;
      while (true) {
          if (i >= contactIds.length || isFinished()) {
              notifyProgress(getTimeout(), getSerial(), null);
              return;
          }
          
          if (!AccountManager.getInstance().isLinked(limit)) {
              break;
          }
          boolean removed = AccountManager.getInstance().removeLink(new long[] { contactIds[i] }, limit);
          if (!removed) {
              break;
          }
          notifyProgress(getTimeout(), getSerial(), new Long(contactIds[i]));
          i++;
      }
      notifyProgress(-1011, getTimeout(), getSerial());
      break;
    default:
      break;
    }
  }
}
