/*
 * Restores contacts from a vCard backup named by a recover point, optionally after asking the
 * server to recover that same point. Policy 0 sends a recover packet and restores locally only
 * after a 200 reply. Policy 1 restores locally at once, and policy 2 only sends the packet and
 * reports the reply's status. Every request starts a RecoverTimeoutTask that removes the
 * transaction and reports -1009 if no answer comes, and onReply and onRequestFailed cancel it
 * first. The local restore compares the backup with the default sync account's raw contacts, then
 * deletes, updates and adds in that order, and finally reloads pinyin.
 */
package com.netease.ca.transaction;

import com.netease.ca.account.AccountManager;
import com.netease.ca.app.AppConfig;
import com.netease.ca.app.CaApp;
import com.netease.ca.log.Logger;
import com.netease.ca.log.TimeoutTimer;
import com.netease.ca.contact.model.CallRecord;
import com.netease.ca.contact.model.Contact;
import com.netease.ca.transaction2.ResultTransaction;
import com.netease.ca.transaction2.TransactionEngine;
import com.netease.ca.im.Packet;
import com.netease.ca.im.PacketFactory;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public final class ContactRecoverTransaction extends ResultTransaction
{
  private long recoverPoint;
  private String backupName;
  private int policy;
  private RecoverTimeoutTask timeoutTask;

  private ContactRecoverTransaction(TransactionEngine queue)
  {
    super(queue, 1013);
    
    recoverPoint = 0L;
    backupName = null;
    timeoutTask = null;
  }
  
  /**
   * account is stored as backupName and goes into the recover packet. policy selects the branch in
   * execute, and any value other than 0, 1 or 2 makes execute do nothing.
   */
  public final static ContactRecoverTransaction create(TransactionEngine queue, String account, long recoverPoint, int policy)
  {
    ContactRecoverTransaction transaction = new ContactRecoverTransaction(queue);
    transaction.backupName = account;
    transaction.recoverPoint = recoverPoint;
    transaction.policy = policy;
    return transaction;
  }
  
  /**
   * Does nothing when no timer is pending, so both reply paths can call it unconditionally.
   */
  private void cancelTimeoutTimer()
  {
    if (timeoutTask != null) {      
      TimeoutTimer.getInstance().cancel(timeoutTask);
      timeoutTask = null;
      Logger.debug("ContactRecoverTransaction", "stop time out timer!!!");
    }
  }
  
  private void recoverContacts()
  {
    String path = CaApp.getInstance().getRecoverPath();
    // The file read is the recover path with the recover point and .vcf appended; for example,
    // point 1234 reads 1234.vcf under that path.
    Vector contactList = VCardCodec.importFile((new StringBuilder(String.valueOf(path))).append(recoverPoint).toString() + ".vcf");
    Logger.info("ContactRecoverTransaction", "vcfImp_v2 vec = " + (contactList != null ? contactList.size() : 0));
    // A missing backup, or one that cannot be read, fails the restore before anything is deleted.
    // An empty file is the backup of a phone that had no contacts.
    File backup = new File(path + recoverPoint + ".vcf");
    if (!backup.exists() || contactList == null && backup.length() > 0) {
      throw new IllegalStateException("backup cannot be read: " + backup.getName());
    }
    Vector addMember = new Vector();
    Vector delMember = new Vector();
    Vector updateMember = new Vector();
    // Maps each raw contact id to its current version for the default account. Ids still in this
    // map after the loop are the ones the backup did not match.
    Hashtable originalList = AccountManager.getInstance().loadRawContactVersions(AppConfig.getDefaultSyncAccount(), AppConfig.getDefaultSyncAccountType());
    if (contactList != null && contactList.size() > 0) {
      Iterator iterRecover = contactList.iterator();
      Contact recoverItem = null;
      while (iterRecover.hasNext()) {
        recoverItem = (Contact) iterRecover.next();

        // A backup entry without a non-blank server id cannot be matched to an existing contact,
        // so it is always added as new.
        if (recoverItem.serverId == null || recoverItem.serverId.trim().length() <= 0) {
          addMember.add(recoverItem);
          continue;
        }
        Integer original = (Integer)originalList.get(recoverItem.id);
        if (original == null) {
          addMember.add(recoverItem);
          continue;
        }

        CallRecord profile = AccountManager.getInstance().loadServerRecord(recoverItem.id);
        // A match needs both the same local id and the same server id. For example, current
        // version 5 against backup version 3 queues the entry for rewrite from the backup, while 3
        // against 3 leaves it alone. Either way the id leaves the map, so it is not deleted. A
        // local id with a different server id falls through and is added as new, while its old row
        // is deleted below.
        if (profile != null && profile.serverId.equals(recoverItem.serverId)) {
          if (original.intValue() > recoverItem.version) {
            updateMember.add(recoverItem);
          }
          originalList.remove(recoverItem.id);
          continue;
        }
        addMember.add(recoverItem);
      }
    }
    
    // Every existing id that the backup did not match is deleted, so an empty backup deletes all
    // contacts for the default account.
    if (originalList != null && originalList.size() > 0) {
      delMember.addAll(originalList.keySet());
    }
    
    // Deletes run first, then updates, then adds. The cast requires the map's keys to be Long ids.
    if (delMember.size() > 0) {
      long[] deleteArray = new long[delMember.size()];
      for (int i = 0; i < delMember.size(); i++) {
          deleteArray[i] = (Long)delMember.get(i);
      }
      AccountManager.getInstance().batchDeleteRawContacts(deleteArray);
    }
    if (updateMember.size() > 0) {
      long[] ids = new long[updateMember.size()];
      for (int j = 0; j < updateMember.size(); j++) {
          ids[j] = ((Contact)updateMember.get(j)).id;
      }
      // ids and contacts are built from the same vector in the same order, so ids[j] pairs with
      // contacts[j].
      Contact[] contacts = (Contact[])updateMember.toArray(new Contact[0]);
      AccountManager.getInstance().batchUpdateContacts(ids, contacts);
    }
    if (addMember.size() > 0) {
      Contact[] newAdd = (Contact[])addMember.toArray(new Contact[0]);
      AccountManager.getInstance().batchAddContacts(newAdd, AppConfig.getDefaultSyncAccount(), AppConfig.getDefaultSyncAccountType());
    }
    // Pinyin data is reloaded even when no contact changed.
    AccountManager.getInstance().reloadPinyin();
  }
  
  @Override
  public final void execute()
  {
    switch (policy) {
    case 0:
      try {
          Logger.info("ContactRecoverTransaction", "recover point = " + recoverPoint);
          sendRequest(PacketFactory.getInstance().buildRecoverPacket(
                  backupName, recoverPoint));
          // The reply arrives later through onReply or onRequestFailed, which report the result.
          return;
      } catch (Exception e1) {
          // Only a failure while building or sending the packet lands here. If that failure came
          // before sendRequest scheduled a timer, no timeout is pending.
          e1.printStackTrace();
          Logger.error("ContactRecoverTransaction", "POLICY_BOTH recover err = " + e1.getMessage());
          notifyError(-1009, getCode(), getSerial());
          return;
      }
    case 1:// 同步恢复，从本地恢复数据
      try {
          // Any exception from the restore, including an unreadable or missing backup, is reported
          // as -1009 instead of a result.
          recoverContacts();
          notifyResult(getCode(), getSerial(), null);
      } catch (Exception e) {
          e.printStackTrace();
          Logger.error("ContactRecoverTransaction", "POLICY_PHONE recover err = " + e.getMessage());
          notifyError(-1009, getCode(), getSerial());
      }
      return;
    // Unlike case 0, a failure to build or send the packet is not caught here. A 200 reply reports
    // success without touching local contacts.
    case 2:
      Logger.info("ContactRecoverTransaction", "recover point = " + recoverPoint);
      sendRequest(PacketFactory.getInstance().buildRecoverPacket(
              backupName, recoverPoint));
      return;
    default:
      break;
    }
  }
  
  @Override
  protected final void sendRequest(Object method)
  {
    super.sendRequest(method);
    // Replaces any pending timer, so at most one timeout is scheduled per transaction. It starts
    // only after the request has been handed to the superclass.
    if (timeoutTask != null) {      
      TimeoutTimer.getInstance().cancel(timeoutTask);
      timeoutTask = null;
    }
    timeoutTask = new RecoverTimeoutTask(this);
    TimeoutTimer.getInstance().schedule(timeoutTask);
    Logger.debug("ContactRecoverTransaction", "start time out timer!!!");
  }
  
  @Override
  public final short onRequestFailed(int errorId)
  {
    /*
     * 网络错误
     */
    cancelTimeoutTimer();
    Logger.debug("ContactRecoverTransaction", "recover onPhaseResponseError code = " + errorId);
    notifyError(-1009, getCode(), getSerial());
    return 0;
  }

  @Override
  public final short onReply(Object result)
  {
    /*
     * 请求分析
     */
    cancelTimeoutTimer();
    Packet respMethod = (Packet)result;
    Logger.debug("ContactRecoverTransaction", "recover onPhaseResponseSuccess code = " + respMethod.getHeader().statusCode);
    // Only status 200 counts as success. For policy 0 the local restore must also succeed before a
    // result is reported; other policies report success directly.
    if (respMethod.getHeader().statusCode == 200) {
      if (policy == 0)
        try {
            recoverContacts();
        } catch (Exception e) {
            Logger.error("ContactRecoverTransaction", "POLICY_BOTH recover err = " + e.getMessage());
            notifyError(-1009, getCode(), getSerial());
            return 0;
        }
      notifyResult(getCode(), getSerial(), null);
    }
    else {      
      notifyError(-1009, getCode(), getSerial());
    }

    return 0;
  }

}
