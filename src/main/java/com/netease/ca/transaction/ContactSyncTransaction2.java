/*
 * Synchronizes the phone's contacts in the default sync account with a server, in merge, download
 * or upload mode, as a state machine that the transaction engine steps through. Every mode first
 * reads local contacts in passes and appends them as vCards to tmp.vcf in the recover path. On
 * success that file is renamed after the server start time; on failure it is deleted. Download
 * then wipes the local contacts and pulls the server's, upload sends a clean request and pushes
 * local contacts in groups of 200, and merge pulls server changes before pushing pending deletes,
 * adds and changes. Mapping rows (CallRecord) tie raw contact ids to server ids and versions, and
 * they decide what counts as added, deleted or changed. Each accepted reply's sync key is stored
 * through AccountManager, and a key that comes back unchanged ends the pull loops.
 */
package com.netease.ca.transaction;

import com.netease.ca.account.AccountManager;
import com.netease.ca.app.AppConfig;
import com.netease.ca.app.CaApp;
import com.netease.ca.log.Logger;
import com.netease.ca.log.TimeoutTimer;
import com.netease.ca.contact.model.CallRecord;
import com.netease.ca.contact.model.Contact;
import com.netease.ca.contact.model.SyncRecord;
import com.netease.ca.framework.transaction.ReconnectListener;
import com.netease.ca.transaction2.ResultTransaction;
import com.netease.ca.transaction2.TransactionEngine;
import com.netease.ca.im.Packet;
import com.netease.ca.im.PacketFactory;
import com.netease.ca.im.PropertyGroup;
import com.netease.ca.im.PropertyTable;
import com.netease.ca.phone.PhoneUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Contact sync transaction that runs one of three flows, chosen by syncType: 1010 merge, 1011
 * download, 1012 upload. Each call to execute() runs one step of the current phase. A step either
 * moves on locally with scheduleNext() or sends a packet and waits. The reply comes back through
 * onReply() or onRequestFailed() and sets the next phase.
 */
public final class ContactSyncTransaction2 extends ResultTransaction {

    /**
     * Phase values stored in phase. In SYNC_SUSPEND and SYNC_INIT, execute() sends an init
     * request; in any other phase it calls the current mode's step method. The reply handlers read
     * the phase to tell which request a reply answers, and SYNC_COMPLETE makes execute() remove
     * the transaction from the engine.
     */
    private static final int SYNC_SUSPEND = 0;
    private static final int SYNC_INIT = 1;
    private static final int SYNC_PREREAD = 2;
    private static final int SYNC_READ = 3;
    private static final int SYNC_WRITE_TMP = 4;
    private static final int SYNC_CLEAN = 5;
    private static final int SYNC_REQUEST = 6;
    private static final int SYNC_MERGE_DOWN = 7;
    private static final int SYNC_MERGE_UP_DEL = 11;
    private static final int SYNC_MERGE_UP_ADD = 12;
    private static final int SYNC_MERGE_UP_CHANGE = 13;
    private static final int SYNC_SAVE = 14;
    private static final int SYNC_TERMINATE = 15;
    private static final int SYNC_COMPLETE = 16;
    /**
     * Cap on re-init requests after the policy key is rejected. Only inits sent from SYNC_INIT are
     * counted, so a fresh transaction's first init is not. With 3, the fourth rejection ends the
     * sync instead of sending another init.
     */
    private static final int MAX_RETRY = 3;

    /**
     * Largest number of items per server request and the upper bound for processSize. A read pass
     * stops taking new slices once it holds this many contacts.
     */
    private static final int NORMAL_BATCH = 200;
    private String deviceId;
    private String account;
    /**
     * Key sent with every sync request. Each accepted reply carries a new one, stored both here
     * and through setSyncKey. When a reply returns the key that was sent, download, upload and the
     * merge pull take it to mean the server has nothing more.
     */
    private String syncKey;
    /**
     * Taken from the account at creation, replaced by the init reply and cleared by resetSync().
     * It goes into every sync request and is masked in every log line.
     */
    private String policyKey;
    /**
     * Merge only: read from AppConfig.getRetainEmailOrPhone() and sent as field 3 of the merge
     * pull and the delete and add pushes. While the pull is handled, value 1 lets a server change
     * overwrite a contact that was also edited locally; any other value keeps the local edit.
     */
    private int mergeMode;
    private int syncType;
    private int phase;

    /**
     * Number of init requests sent from SYNC_INIT; execute() compares it to MAX_RETRY before
     * sending another.
     */
    private int retryCount;

    /**
     * Ids loaded per loadContactsByRawIds call in a read pass, and contacts per vCard append to
     * tmp.vcf. SYNC_PREREAD sets it to a tenth of the local id count, or to 1 for ten ids or
     * fewer: 250 ids give 25, 8 ids give 1.
     */
    private int readBatchSize;

    /**
     * Batch size for local database writes while replies are handled. It starts as the batchSize
     * passed to create(), and SYNC_PREREAD rescales it differently in each mode. In every mode the
     * result lies between 1 and NORMAL_BATCH.
     */
    private int processSize;
    /**
     * Local raw contact ids (Long) of the default sync account. Download and merge remove ids from
     * the end as they read them. Upload reads with readOffset as a cursor and leaves the list
     * whole; after each upload reply it trims the front.
     */
    private Vector rawContactIds;
    /**
     * Contacts of the current read pass. In upload's SYNC_REQUEST it is replaced by the contacts
     * being sent, and the reply handler searches it for their versions.
     */
    private Vector contacts;
    /**
     * In download and merge it counts contacts read and is reported as progress. In upload it
     * counts ids consumed and is the index where the next read slice starts.
     */
    private int readOffset;
    /**
     * Contacts appended to tmp.vcf so far, reported as progress.
     */
    private int uploadedCount;
    /**
     * Items applied from server replies. It becomes the Download or Upload history total, and
     * resetSync() sets it back to zero for those two modes.
     */
    private int processedCount;

    /**
     * Merge only: running counters for the history row. The up counts are set once reading ends,
     * then lowered as conflicts and rejected items take entries out.
     */
    private SyncRecord syncRecord;
    /**
     * Merge only: server ids whose local contact was not found, so the server copy must be
     * deleted. SYNC_PREREAD seeds it with every known server id, and each contact found while
     * reading removes its id.
     */
    private Vector deletedIds;
    /**
     * Merge only: raw ids (Long) of local contacts that have no mapping row and wait to be pushed
     * as adds.
     */
    private Vector failedAddIds;
    /**
     * Merge only: maps server id to raw id (Long) for contacts whose local version is newer than
     * the recorded one; they wait to be pushed as changes.
     */
    private Hashtable changedIds;
    /**
     * Merge only: the server ids in the delete request awaiting a reply, so the reply handler
     * knows which ids to drop.
     */
    private Vector deleteRequestIds;
    /**
     * Merge only: one mapping row per raw id in the add request awaiting a reply. The reply fills
     * in the server ids, and the rows are then stored.
     */
    private Vector addItems;
    /**
     * Merge only: mapping rows for the change request awaiting a reply. They hold the versions
     * that were sent, which are stored once the reply arrives.
     */
    private Vector changeItems;
    /**
     * Server time taken from the first reply that carries one; 0 means it is not set yet. It
     * becomes the history time and the backup file name <startTime>.vcf.
     */
    private long startTime;

    /**
     * Timer for the request in flight. sendRequest() replaces it and both onReply() and
     * onRequestFailed() cancel it, so at most one is scheduled.
     */
    private TimeoutAdapter timeoutTask;
    /**
     * Number of relogins already attempted in onRequestFailed(). After 5 the transaction terminates.
     */
    private int reloginCount;

    /**
     * Private, so create() is the only way to build one; it sets every field the phases rely on.
     */
    private ContactSyncTransaction2(TransactionEngine engine, int syncType) {
        super(engine, syncType);
    }

    /**
     * Builds a transaction. syncType (1010, 1011 or 1012) is also its code. Without a stored
     * policy key it starts in SYNC_SUSPEND, so the first execute() sends an init request. With a
     * key it goes straight to SYNC_PREREAD.
     */
    public static ContactSyncTransaction2 create(int syncType,
            TransactionEngine engine, String account, int batchSize) {
        ContactSyncTransaction2 t = new ContactSyncTransaction2(engine, syncType);
        t.syncType = syncType;
        t.account = account;
        t.processSize = batchSize;
        t.deviceId = AccountManager.getInstance().ensureAccount().deviceId;
        t.policyKey = AccountManager.getInstance().ensureAccount().policyKey;
        if(t.policyKey.length() <= 0) {
            t.phase = SYNC_SUSPEND;
        } else {
            t.phase = SYNC_PREREAD;
        }
        // Download and upload always start from key "0". Merge continues from the key stored by
        // its previous accepted reply and also needs the merge mode.
        if(syncType != 1010) {
            t.syncKey = "0";
        } else {
            t.syncKey = AccountManager.getInstance().ensureAccount().syncKey;
            t.mergeMode = AppConfig.getRetainEmailOrPhone();
        }
        // Every counter starts at zero; startTime 0 marks that no reply has supplied a time yet.
        t.reloginCount = 0;
        t.startTime = 0;
        t.readOffset = 0;
        t.uploadedCount = 0;
        t.processedCount = 0;
        t.retryCount = 0;
        return t;
    }

    /**
     * Handles the replies to every merge request and picks the branch by the phase that sent the
     * request. On status 200 the branch applies the reply locally and sets the next phase. Status
     * 2000 calls resetSync(). A bad sync status, an exception or any other status leads to
     * SYNC_TERMINATE. Every path returns 1.
     */
    private short handleMergeDownResponse(Packet r) {
        if(r.getHeader().statusCode == 200) {
            try {
                if(this.phase == SYNC_MERGE_DOWN) {
                    // Field 1 of the control table is the new sync key and field 2 is the sync
                    // status. Only status 1 is accepted; anything else throws, and the merge ends.
                    PropertyTable p = r.readProperties();
                    String newSyncKey = p.getString(1);
                    int syncStatus = p.getInt(2);
                    if(syncStatus != 1) {
                        Logger.error("ContactSyncTransaction", "PHASE_MERGE_DOWN syncCtrl status = " + syncStatus);
                        throw new Exception("PHASE_MERGE_DOWN syncCtrl status = " + syncStatus);
                    }
                    // Only the first reply sets startTime; later replies leave it unchanged.
                    if(this.startTime == 0) {
                        this.startTime = p.getLong();
                    }
                    // The property group is read only to move past it to the vCard payload.
                    r.readPropertyGroup();
                    String vcards = r.readLongString();
                    Vector vc = VCardCodec.parseContacts(vcards);
                    Logger.info("ContactSyncTransaction", "PHASE_MERGE_DOWN serverChange count = " + (vc == null ? 0 : vc.size()));
                    // Server changes are sorted by their action; entries with any other action are
                    // ignored.
                    if(vc != null && vc.size() > 0) {
                        Vector add = new Vector();
                        Vector del = new Vector();
                        Vector change = new Vector();
                        for(Iterator it = vc.iterator(); it.hasNext(); ) {
                            Contact c = (Contact)it.next();
                            if(c.action.equals("Add")) {
                                add.add(c);
                            } else if(c.action.equals("Delete")) {
                                del.add(c);
                            } else if(c.action.equals("Change")) {
                                change.add(c);
                            }
                        }
                        // The down counts are raised by the full list sizes here. The steps below
                        // lower them for entries that need no local work.
                        this.syncRecord.downAdded += add.size();
                        this.syncRecord.downDeleted += del.size();
                        this.syncRecord.downChanged += change.size();

                        if (del.size() > 0) {
                            Logger.debug("ContactSyncTransaction", "PHASE_MERGE_DOWN process del begin size = " + del.size());
                            // Deletes are applied in batches of processSize server ids. c counts
                            // the ids in the current batch that were not already pending deletion,
                            // and that count is what the progress report receives.
                            Vector batchs = new Vector();
                            int c = 0;
                            int i = 0;
                            while(true) {
                                if(i >= del.size()) {
                                    Logger.debug("ContactSyncTransaction", "PHASE_MERGE_DOWN process del end");
                                    break;
                                }
                                batchs.add(((Contact)del.get(i)).serverId);

                                c++;
                                // already deleted locally: nothing left to delete on either side
                                if(this.deletedIds.contains(((Contact)del.get(i)).serverId)) {
                                    // The id was counted in both downDeleted and upDeleted, so
                                    // both drop by one. Removing it from deletedIds keeps
                                    // SYNC_MERGE_UP_DEL from sending it.
                                    this.syncRecord.downDeleted--;
                                    this.syncRecord.upDeleted--;
                                    c--;
                                    this.deletedIds.remove(((Contact)del.get(i)).serverId);
                                }
                                // A contact edited locally but deleted on the server loses its
                                // pending change push, and upChanged drops by one.
                                if(this.changedIds.containsKey(((Contact)del.get(i)).serverId)) {
                                    this.syncRecord.upChanged--;
                                    this.changedIds.remove(((Contact)del.get(i)).serverId);
                                }

                                // A batch is flushed when it is full or at the last entry: with
                                // processSize 3 and five deletes, batches of 3 and 2 are written.
                                if(batchs.size() == this.processSize || i == del.size() - 1) {
                                    String[] paramsNames = (String[])batchs.toArray(new String[0]);
                                    // Server ids are mapped to raw ids, then both the contacts and
                                    // their mapping rows are deleted.
                                    long[] ids = AccountManager.getInstance().loadRawContactIdsByServerIds(paramsNames);
                                    AccountManager.getInstance().batchDeleteRawContacts(ids);
                                    AccountManager.getInstance().deleteServerRecords(ids);

                                    this.processedCount += batchs.size();
                                    sendProgress(6, 8, this.processedCount, c);
                                    batchs.clear();
                                    c = 0;
                                }
                                i++;
                            }
                        }
                        // Adds are inserted as new contacts of the default sync account, in
                        // batches of processSize.
                        if(add.size() > 0) {
                            Logger.debug("ContactSyncTransaction", "PHASE_MERGE_DOWN process add begin size = " + add.size());
                            Vector batchs = new Vector();
                            int i = 0;
                            while(true) {
                                if(i >= add.size()) {
                                    Logger.debug("ContactSyncTransaction", "PHASE_MERGE_DOWN process add end");
                                    break;
                                }
                                batchs.add((Contact)add.get(i));
                                if(batchs.size() == this.processSize || i == add.size() - 1) {
                                    Contact[] params = (Contact[])batchs.toArray(new Contact[0]);
                                    long[] ids = AccountManager.getInstance().batchAddContacts(params, AppConfig.getDefaultSyncAccount(), AppConfig.getDefaultSyncAccountType());
                                    // The ids are read by position: the m-th id is taken as the
                                    // raw id of the m-th contact in the batch.
                                    for(int m = 0; m < batchs.size(); m++) {
                                        ((Contact)batchs.get(m)).id = ids[m];
                                    }

                                    // pairs of (id, version)
                                    long[] results = AccountManager.getInstance().queryIdVersionPairs(ids);
                                    // Each (id, version) pair becomes a mapping row for the
                                    // account. Its server id is found by matching the raw id
                                    // against the batch and stays unset if nothing matches.
                                    CallRecord[] deleteLogs = new CallRecord[results.length / 2];
                                    for(int m = 0; m < results.length / 2; m++) {
                                        deleteLogs[m] = new CallRecord();
                                        deleteLogs[m].rawContactId = results[m * 2];
                                        deleteLogs[m].version = (int)results[1 + m * 2];
                                        deleteLogs[m].syncAccountId = AccountManager.getInstance().ensureAccount().id;
                                        for(Iterator itt = batchs.iterator(); itt.hasNext(); ) {
                                            Contact c = (Contact)itt.next();
                                            if(c.id == deleteLogs[m].rawContactId) {
                                                deleteLogs[m].serverId = c.serverId;
                                                break;
                                            }
                                        }
                                    }
                                    // Storing the version read right after insertion keeps these
                                    // new contacts from looking locally changed on the next merge.
                                    AccountManager.getInstance().insertServerRecords(deleteLogs);

                                    this.processedCount += batchs.size();
                                    sendProgress(6, 9, this.processedCount, batchs.size());
                                    batchs.clear();
                                }
                                i++;
                            }
                        }
                        // Changes are grouped into batches only for progress reports; each contact
                        // is resolved on its own against its mapping row.
                        if(change.size() > 0) {
                            Logger.debug("ContactSyncTransaction", "PHASE_MERGE_DOWN process change begin size = " + change.size());
                            Vector batchs = new Vector();
                            int i = 0;
                            while(true) {
                                if(i >= change.size()) {
                                    Logger.debug("ContactSyncTransaction", "PHASE_MERGE_DOWN process change end");
                                    break;
                                }
                                batchs.add((Contact)change.get(i));
                                if(batchs.size() == this.processSize || i == change.size() - 1) {
                                    for(Iterator it = batchs.iterator(); it.hasNext(); ) {
                                        Contact c = (Contact)it.next();
                                        CallRecord r1 = AccountManager.getInstance().findServerRecordByServerId(c.serverId);
                                        // Without a mapping row the server id is unknown here, so
                                        // nothing is updated and the down count is lowered.
                                        if(r1 == null) {
                                            this.syncRecord.downChanged--;
                                            continue;
                                        }
                                        c.id = r1.rawContactId;
                                        long localSize = AccountManager.getInstance().getRawContactVersion(r1.rawContactId);
                                        // A version of -1 from getRawContactVersion is taken to
                                        // mean the local contact is gone, and the change is
                                        // skipped.
                                        if(localSize == -1) {
                                            this.syncRecord.downChanged--;
                                            continue;
                                        }
                                        // local contact changed since the last sync
                                        if(localSize > r1.version) {
                                            // Conflict: with merge mode 1 the server copy
                                            // overwrites the local edit and the pending change
                                            // push is dropped. Otherwise the local edit wins, the
                                            // server change is not applied, and downChanged drops
                                            // by one.
                                            if(this.mergeMode == 1) {
                                                AccountManager.getInstance().updateContact(c);
                                                // The version after the update is stored, so the
                                                // next read does not flag this contact as locally
                                                // changed.
                                                r1.version = (int)AccountManager.getInstance().getRawContactVersion(c.id);
                                                AccountManager.getInstance().updateServerVersions(new CallRecord[] {
                                                        r1
                                                });
                                                this.processedCount++;
                                                this.changedIds.remove(c.serverId);
                                                this.syncRecord.upChanged--;
                                            } else {
                                                this.syncRecord.downChanged--;
                                            }
                                        } else {
                                            // With no local edit since the last sync, the server
                                            // copy is applied and the new local version recorded.
                                            AccountManager.getInstance().updateContact(c);
                                            r1.version = (int)AccountManager.getInstance().getRawContactVersion(c.id);
                                            AccountManager.getInstance().updateServerVersions(new CallRecord[] {
                                                    r1
                                            });
                                            this.processedCount++;
                                        }
                                    }
                                    // Skipped entries do not raise processedCount, but the
                                    // progress total is still the full batch size.
                                    sendProgress(6, 10, this.processedCount, batchs.size());
                                    batchs.clear();
                                }
                                i++;
                            }
                        }
                    }

                    // update sync key
                    if(this.syncKey.equals(newSyncKey)) {
                        // Getting the same key back means the server has no more changes, so the
                        // pull ends and the delete push starts. Otherwise the key is stored and
                        // SYNC_MERGE_DOWN pulls again. Example: send k1, receive k2, then pull
                        // with k2; a reply that returns k2 ends the loop.
                        this.phase = SYNC_MERGE_UP_DEL;
                        return 1;
                    } else {
                        this.syncKey = newSyncKey;
                        AccountManager.getInstance().setSyncKey(this.syncKey);
                        this.phase = SYNC_MERGE_DOWN;
                        return 1;
                    }
                } else if(this.phase == SYNC_MERGE_UP_DEL) {
                    PropertyTable p = r.readProperties();
                    String newSyncKey = p.getString(1);
                    int syncStatus = p.getInt(2);
                    if(syncStatus != 1) {
                        Logger.error("ContactSyncTransaction", "PHASE_MERGE_UP_DEL syncCtrl status = " + syncStatus);
                        throw new Exception("PHASE_MERGE_UP_DEL syncCtrl status = " + syncStatus);
                    }
                    if(this.startTime == 0) {
                        this.startTime = p.getLong();
                    }
                    r.readPropertyGroup();
                    String vcards = r.readLongString();
                    Vector vc = VCardCodec.parseContacts(vcards);
                    Logger.info("ContactSyncTransaction", "PHASE_MERGE_UP_DEL serverChange count = " + (vc == null ? 0 : vc.size()));
                    // The mapping rows of the sent ids are removed in batches of processSize, and
                    // the ids leave deletedIds so the next step sends the following group.
                    if(this.deleteRequestIds != null && this.deleteRequestIds.size() > 0) {
                        Vector batchs = new Vector();
                        for(int i = 0; i < this.deleteRequestIds.size(); i++) {
                            batchs.add((String)this.deleteRequestIds.get(i));

                            if(batchs.size() == this.processSize || i == this.deleteRequestIds.size() - 1) {
                                String[] names = (String[])batchs.toArray(new String[0]);
                                AccountManager.getInstance().deleteServerRecordsByServerIds(names);
                                for(Iterator it = batchs.iterator(); it.hasNext(); ) {
                                    String name = (String)it.next();
                                    this.deletedIds.remove(name);
                                }
                                this.processedCount += batchs.size();
                                sendProgress(6, 11, this.processedCount, batchs.size());
                                batchs.clear();
                            }
                        }
                    }

                    Logger.debug("ContactSyncTransaction", "PHASE_MERGE_UP_DEL end");
                    this.syncKey = newSyncKey;
                    AccountManager.getInstance().setSyncKey(this.syncKey);
                    // The phase stays on the delete push. The next step sends the next group, or
                    // moves to the add push once deletedIds is empty.
                    this.phase = SYNC_MERGE_UP_DEL;
                    return 1;
                } else if(this.phase == SYNC_MERGE_UP_ADD) {
                    PropertyTable p = r.readProperties();
                    String newSyncKey = p.getString(1);
                    int syncStatus = p.getInt(2);
                    if(syncStatus != 1) {
                        Logger.error("ContactSyncTransaction", "PHASE_MERGE_UP_ADD syncCtrl status = " + syncStatus);
                        throw new Exception("PHASE_MERGE_UP_ADD syncCtrl status = " + syncStatus);
                    }
                    if(this.startTime == 0) {
                        this.startTime = p.getLong();
                    }
                    PropertyGroup pg = r.readPropertyGroup();
                    if(pg.groups.size() > 0) {
                        Enumeration keys = pg.groups.keys();
                        while(keys.hasMoreElements()) {
                            String id = (String)keys.nextElement();
                            long rawContactId = Long.parseLong(id);
                            PropertyTable g = pg.getGroup(id);
                            int newItemStatus = g.getInt(2);
                            // A rejected add is removed from addItems, so no mapping row is
                            // stored, and from failedAddIds, so it is not sent again; upAdded
                            // drops by one.
                            if(newItemStatus != 1) {
                                Logger.error("ContactSyncTransaction", "PHASE_MERGE_UP_ADD newItems statu = " + newItemStatus + "  id = " + id);
                                for(Iterator it = this.addItems.iterator(); it.hasNext(); ) {
                                    CallRecord r1 = (CallRecord)it.next();
                                    if(r1.rawContactId == rawContactId) {
                                        this.addItems.remove(r1);
                                        break;
                                    }
                                }
                                // Passing a Long selects Vector.remove(Object), which removes the
                                // id by value rather than by index.
                                this.failedAddIds.remove(Long.valueOf(id));
                                this.syncRecord.upAdded--;
                                continue;
                            }
                            String name = g.getString(1);
                            // An accepted add gets its server id on its matching row.
                            for(Iterator it = this.addItems.iterator(); it.hasNext(); ) {
                                CallRecord r1 = (CallRecord)it.next();
                                if(r1.rawContactId == rawContactId) {
                                    r1.serverId = name;
                                    break;
                                }
                            }
                        }
                    }

                    String vcards = r.readLongString();
                    Vector vc = VCardCodec.parseContacts(vcards);
                    Logger.info("ContactSyncTransaction", "PHASE_MERGE_UP_ADD serverChange count = " + (vc == null ? 0 : vc.size()));
                    // The remaining rows are stored in batches of processSize and their ids leave
                    // failedAddIds, so the next step sends the following group.
                    if(this.addItems.size() > 0) {
                        Vector batchs = new Vector();
                        for(int i = 0; i < this.addItems.size(); i++) {
                            batchs.add((CallRecord)this.addItems.get(i));
                            if(batchs.size() == this.processSize || i == this.addItems.size() - 1) {
                                CallRecord[] params = (CallRecord[])batchs.toArray(new CallRecord[0]);
                                AccountManager.getInstance().insertServerRecords(params);
                                for(Iterator it = batchs.iterator(); it.hasNext(); ) {
                                    CallRecord c = (CallRecord)it.next();
                                    this.failedAddIds.remove(Long.valueOf(c.rawContactId));
                                }
                                this.processedCount += batchs.size();
                                sendProgress(6, 12, this.processedCount, batchs.size());
                                batchs.clear();
                            }
                        }
                    }

                    Logger.debug("ContactSyncTransaction", "PHASE_MERGE_UP_ADD end");
                    this.syncKey = newSyncKey;
                    AccountManager.getInstance().setSyncKey(this.syncKey);
                    // The phase stays on the add push until failedAddIds is empty; then the change
                    // push starts.
                    this.phase = SYNC_MERGE_UP_ADD;
                    return 1;
                } else if(this.phase == SYNC_MERGE_UP_CHANGE) {
                    PropertyTable p = r.readProperties();
                    String newSyncKey = p.getString(1);
                    int syncStatus = p.getInt(2);
                    if(syncStatus != 1) {
                        Logger.error("ContactSyncTransaction", "PHASE_MERGE_UP_ADD syncCtrl status = " + syncStatus);
                        throw new Exception("PHASE_MERGE_UP_ADD syncCtrl status = " + syncStatus);
                    }
                    if(this.startTime == 0) {
                        this.startTime = p.getLong();
                    }
                    r.readPropertyGroup();

                    String vcards = r.readLongString();
                    Vector vc = VCardCodec.parseContacts(vcards);
                    Logger.info("ContactSyncTransaction", "PHASE_MERGE_UP_CHANGE serverChange count = " + (vc == null ? 0 : vc.size()));
                    if(this.changeItems.size() > 0) {
                        Vector batchs = new Vector();
                        for(int i = 0; i < this.changeItems.size(); i++) {
                            batchs.add((CallRecord)this.changeItems.get(i));
                            if(batchs.size() == this.processSize || i == this.changeItems.size() - 1) {
                                CallRecord[] params = (CallRecord[])batchs.toArray(new CallRecord[0]);
                                AccountManager.getInstance().updateServerVersions(params);
                                // Removing the sent server ids from changedIds makes the next step
                                // send the following group, and the step moves to SYNC_SAVE when
                                // none are left.
                                for(Iterator it = batchs.iterator(); it.hasNext(); ) {
                                    CallRecord c = (CallRecord)it.next();
                                    this.changedIds.remove(c.serverId);
                                }
                                this.processedCount += batchs.size();
                                sendProgress(6, 13, this.processedCount, batchs.size());
                                batchs.clear();
                            }
                        }
                    }

                    Logger.debug("ContactSyncTransaction", "PHASE_MERGE_UP_CHANGE end");
                    this.syncKey = newSyncKey;
                    AccountManager.getInstance().setSyncKey(this.syncKey);
                    this.phase = SYNC_MERGE_UP_CHANGE;
                    return 1;
                }
            } catch(Exception ex) {
                ex.printStackTrace();
                Logger.error("ContactSyncTransaction", ex.getMessage());
            }
        } else if(r.getHeader().statusCode == 2000) {
            Logger.info("ContactSyncTransaction", "merge policykey invalid, need reinit!");
            resetSync();
            return 1;
        }

        this.phase = SYNC_TERMINATE;
        return 1;
    }

    /**
     * Reports a stage and one value to the listener through ContactCounts. The added field holds
     * the stage and the deleted field holds the value, so these fields carry no contact counts
     * here.
     */
    private void sendPhaseStatus(int stage, int status) {
        ContactCounts counts = new ContactCounts();
        counts.added = stage;
        counts.deleted = status;
        notifyResult(getCode(), getSerial(), counts);
    }

    /**
     * Works like sendPhaseStatus() but carries four values: the stage in added, the mode in
     * updated, the running count in deleted and the batch size in failed.
     */
    private void sendProgress(int stage, int mode, int current, int total) {
        ContactCounts counts = new ContactCounts();
        counts.added = stage;
        counts.updated = mode;
        counts.deleted = current;
        counts.failed = total;
        notifyResult(getCode(), getSerial(), counts);
    }

    /**
     * Handles each download reply. Every contact in the payload is inserted as a new local
     * contact, whatever its action, and gets a mapping row with its version. Keys and failures
     * follow the merge pull: the same key leads to SYNC_SAVE, a new key is stored and pulled
     * again, status 2000 resets, and anything else terminates.
     */
    private short handleDownloadResponse(Packet r) {
        if(r.getHeader().statusCode == 200) {
            try {
                PropertyTable p = r.readProperties();
                String newSyncKey = p.getString(1);
                int syncStatus = p.getInt(2);
                if(syncStatus != 1) {
                    Logger.error("ContactSyncTransaction", "doProcessDownloadResponse syncCtrl status = " + syncStatus);
                    throw new Exception("doProcessDownloadResponse syncCtrl status = " + syncStatus);
                }
                // start time
                if(this.startTime == 0) {
                    this.startTime = p.getLong();
                }
                r.readPropertyGroup();
                String vcards = r.readLongString();
                Vector vc = VCardCodec.parseContacts(vcards);
                Logger.info("ContactSyncTransaction", "doProcessDownloadResponse serverChange count = " + (vc == null ? 0 : vc.size()));
                if(vc != null && vc.size() > 0) {
                    Vector batchs = new Vector();
                    for(int i = 0; i < vc.size(); i++) {
                        batchs.add((Contact)vc.get(i));
                        if(batchs.size() == this.processSize || i == vc.size() - 1) {
                            Contact[] params = (Contact[])batchs.toArray(new Contact[0]);
                            long[] ids = AccountManager.getInstance().batchAddContacts(params, AppConfig.getDefaultSyncAccount(), AppConfig.getDefaultSyncAccountType());
                            // One mapping row per returned id, paired by position with the batch
                            // to get its server id.
                            CallRecord[] records = new CallRecord[ids.length];
                            for(int m = 0; m < records.length; m++) {
                                records[m] = new CallRecord();
                                records[m].rawContactId = ids[m];
                                records[m].serverId = ((Contact)batchs.get(m)).serverId;
                                records[m].syncAccountId = AccountManager.getInstance().ensureAccount().id;
                            }
                            // pairs of (id, version)
                            long[] results = AccountManager.getInstance().queryIdVersionPairs(ids);
                            // Versions are matched to rows by raw id, not by position.
                            for(int m = 0; m < results.length / 2; m++) {
                                for(int n = 0; n < records.length; n++) {
                                    if(results[m * 2] == records[n].rawContactId) {
                                        records[n].version = (int)results[1 + m * 2];
                                        break;
                                    }
                                }
                            }
                            AccountManager.getInstance().insertServerRecords(records);

                            this.processedCount += batchs.size();
                            sendPhaseStatus(6, this.processedCount);
                            batchs.clear();
                        }
                    }
                }

                // Getting the same key back ends the download. A new key is stored, and
                // SYNC_REQUEST asks again with it.
                if(this.syncKey.equals(newSyncKey)) {
                    sendPhaseStatus(6, this.processedCount);
                    Logger.info("ContactSyncTransaction", "download process complete!!");
                    this.phase = SYNC_SAVE;
                    return 1;
                } else {
                    this.syncKey = newSyncKey;
                    AccountManager.getInstance().setSyncKey(this.syncKey);
                    this.phase = SYNC_REQUEST;
                    return 1;
                }
            } catch(Exception ex) {
                ex.printStackTrace();
                Logger.error("ContactSyncTransaction", ex.getMessage());
            }
        } else if(r.getHeader().statusCode == 2000) {
            Logger.info("ContactSyncTransaction", "download policykey invalid, need reinit!");
            resetSync();
            return 1;
        }
        this.phase = SYNC_TERMINATE;
        return 1;
    }

    /**
     * Handles the clean reply and each upload reply. The clean reply only supplies the start time
     * and opens SYNC_REQUEST. An upload reply says, per raw id, whether the item was accepted and
     * gives its new server id; each accepted item becomes a mapping row carrying the version of
     * the contact sent. Status 2000 and failures are handled as in the download handler.
     */
    private short handleUploadResponse(Packet r) {
        if(r.getHeader().statusCode == 200) {
            try {
                // In SYNC_CLEAN the reply body is read with a single readLong() and nothing more.
                if(this.phase == SYNC_CLEAN) {
                    if(this.startTime == 0) {
                        this.startTime = r.readLong();
                        Logger.debug("ContactSyncTransaction", "first time = " + this.startTime);
                    }
                    this.phase = SYNC_REQUEST;
                    Logger.info("ContactSyncTransaction", "upload clean complete!!");
                    return 1;
                }
                PropertyTable p = r.readProperties();
                String newSyncKey = p.getString(1);
                int syncStatus = p.getInt(2);
                if(syncStatus != 1) {
                    Logger.error("ContactSyncTransaction", "doProcessUploadResponse syncCtrl status = " + syncStatus);
                    throw new Exception("doProcessUploadResponse syncCtrl status = " + syncStatus);
                }
                Vector newItems = new Vector();
                PropertyGroup pg = r.readPropertyGroup();
                if(pg.groups.size() > 0) {
                    Enumeration keys = pg.groups.keys();
                    while(keys.hasMoreElements()) {
                        String idStr = (String)keys.nextElement();
                        PropertyTable g = pg.getGroup(idStr);
                        int newItemStatus = g.getInt(2);
                        // Rejected items get no mapping row.
                        if(newItemStatus != 1) {
                            Logger.error("ContactSyncTransaction", "doProcessUploadResponse newItems statu = " + newItemStatus + "  id = " + idStr);
                            continue;
                        }
                        CallRecord record = new CallRecord();
                        record.syncAccountId = AccountManager.getInstance().ensureAccount().id;
                        record.rawContactId = Long.parseLong(idStr);
                        record.serverId = g.getString(1);
                        // The version is copied from the contact sent in this request under the
                        // same raw id.
                        for(Iterator it = this.contacts.iterator(); it.hasNext(); ) {
                            Contact c = (Contact)it.next();
                            if(c.id == record.rawContactId) {
                                record.version = c.version;
                                break;
                            }
                        }
                        newItems.add(record);
                    }
                }
                // The vCard payload is read past; server contacts in an upload reply are not
                // applied.
                r.readLongString();
                // Every id of the sent request is removed from rawContactIds, whether or not the
                // server accepted it or it was found on the phone. This is what makes the next
                // SYNC_REQUEST take the next 200.
                this.rawContactIds.subList(0, Math.min(NORMAL_BATCH, this.rawContactIds.size())).clear();
                // Accepted items are stored as mapping rows in batches of processSize.
                if(newItems.size() > 0) {
                    Vector batchs = new Vector();
                    for(int i = 0; i < newItems.size(); i++) {
                        batchs.add((CallRecord)newItems.get(i));
                        if(batchs.size() == this.processSize || i == newItems.size() - 1) {
                            CallRecord[] params = (CallRecord[])batchs.toArray(new CallRecord[0]);
                            AccountManager.getInstance().insertServerRecords(params);
                            this.processedCount += batchs.size();
                            sendPhaseStatus(6, this.processedCount);
                            batchs.clear();
                        }
                    }
                }
                // Getting the same key back moves to SYNC_SAVE. Otherwise the key is stored, and
                // SYNC_REQUEST sends the next group of ids.
                if(this.syncKey.equals(newSyncKey)) {
                    sendPhaseStatus(6, this.processedCount);
                    Logger.info("ContactSyncTransaction", "upload process complete!!");
                    this.phase = SYNC_SAVE;
                    return 1;
                } else {
                    this.phase = SYNC_REQUEST;
                    this.syncKey = newSyncKey;
                    AccountManager.getInstance().setSyncKey(this.syncKey);
                    return 1;
                }
            } catch(Exception ex) {
                ex.printStackTrace();
                Logger.error("ContactSyncTransaction", ex.getMessage());
            }
        } else if(r.getHeader().statusCode == 2000) {
            Logger.info("ContactSyncTransaction", "upload policykey invalid, need reinit!");
            resetSync();
            return 1;
        }
        this.phase = SYNC_TERMINATE;
        return 1;
    }

    /**
     * Handles status 2000, which means the policy key is no longer valid. The next execute() sends
     * an init request, counted against MAX_RETRY. Download and upload start again from key "0"
     * with the count cleared; upload, whose clean empties the server again, sends every local id
     * again. Merge reloads the stored key and keeps its lists and counters, then resumes at
     * SYNC_MERGE_DOWN after init.
     */
    private void resetSync() {
        // The next execute() sees SYNC_INIT and sends an init. policyKey stays null until the init
        // reply sets it again.
        this.phase = SYNC_INIT;
        this.policyKey = null;
        if (this.syncType != 1010) {
            this.syncKey = "0";
            this.processedCount = 0;
            if (this.syncType == 1012) {
                // Reloading from the phone gives upload its full id list back, because earlier
                // replies trimmed it.
                this.rawContactIds = AccountManager.getInstance().loadRawContactIds(AppConfig.getDefaultSyncAccount(), AppConfig.getDefaultSyncAccountType());
            }
        } else {
            this.syncKey = AccountManager.getInstance().ensureAccount().syncKey;
            this.mergeMode = AppConfig.getRetainEmailOrPhone();
        }
    }

    /**
     * Cancels the pending timeout, if there is one, once a reply or failure has arrived; with none
     * pending it does nothing.
     */
    private void cancelTimeoutTimer() {
        if (this.timeoutTask != null) {
            TimeoutTimer.getInstance().cancel(this.timeoutTask);
            this.timeoutTask = null;
            Logger.debug("ContactSyncTransaction", "stop time out timer!!!");
        }
    }

    /**
     * Runs one step of the download. Local steps move on with scheduleNext(). SYNC_REQUEST sends a
     * pull and waits for handleDownloadResponse() to set the next phase.
     */
    private void stepDownload() {
        switch (this.phase) {
        case SYNC_PREREAD:
            // Any leftover tmp.vcf is removed first; writes only append, so old content would
            // otherwise mix with this run's backup.
            File fe = new File(CaApp.getInstance().getRecoverPath() + "tmp.vcf");
            if(fe.exists()) {
                fe.delete();
            }
            this.contacts = new Vector();
            this.rawContactIds = AccountManager.getInstance().loadRawContactIds(AppConfig.getDefaultSyncAccount(), AppConfig.getDefaultSyncAccountType());
            Logger.debug("ContactSyncTransaction", "doDownLoad PHASE_PREREAD mRawContactIdVec count = " + (this.rawContactIds == null ? 0 : this.rawContactIds.size()));
            if(this.rawContactIds != null && this.rawContactIds.size() > 10) {
                this.readBatchSize = this.rawContactIds.size() / 10;
            } else {
                this.readBatchSize = 1;
            }
            // Download rescales the batchSize given to create(), not the local count: 300 gives
            // 20, 4500 gives 300 capped to 200, and 15 or less gives 1.
            if(this.processSize > 15) {
                this.processSize /= 15;
                if(this.processSize > NORMAL_BATCH) {
                    this.processSize = NORMAL_BATCH;
                }
            } else {
                this.processSize = 1;
            }
            Logger.debug("ContactSyncTransaction", "doDownLoad mProcessSize = " + this.processSize);
            sendPhaseStatus(3, 0);
            this.phase = SYNC_READ;
            scheduleNext();
            break;
        case SYNC_READ:
            this.contacts.clear();
            // Slices of readBatchSize ids are taken until the ids run out or the pass holds 200
            // contacts. The limit is checked before each slice, so one slice can carry a pass past
            // 200: 3000 ids give slices of 300.
            while(this.rawContactIds != null && this.rawContactIds.size() > 0 && this.contacts.size() < NORMAL_BATCH) {
                int onceCount = 0;
                if(this.rawContactIds.size() > this.readBatchSize) {
                    onceCount = this.readBatchSize;
                } else {
                    onceCount = this.rawContactIds.size();
                }
                long[] ids = new long[onceCount];
                // take ids from the end of the list
                for(int i = this.rawContactIds.size() - 1, k = 0; i >= 0; i--) {
                    ids[k ++] = ((Long)this.rawContactIds.get(i)).longValue();
                    // Removing from the end leaves the remaining indexes unchanged and keeps the
                    // list holding only unread ids.
                    this.rawContactIds.remove(i);
                    if(k >= onceCount) {
                        break;
                    }
                }

                // Contacts that already have a mapping row are tagged with their server id.
                Vector vc = AccountManager.getInstance().loadContactsByRawIds(ids);
                if(vc != null) {
                    for(Iterator it = vc.iterator(); it.hasNext(); ) {
                        Contact c = (Contact)it.next();
                        CallRecord record = AccountManager.getInstance().loadServerRecord(c.id);
                        if(record != null) {
                            c.serverId = record.serverId;
                        }
                    }
                    // readOffset grows by the contacts found, which can be fewer than the ids
                    // requested.
                    this.readOffset += vc.size();
                    this.contacts.addAll(vc);
                    sendPhaseStatus(3, this.readOffset);
                }
            }
            this.phase = SYNC_WRITE_TMP;
            scheduleNext();
            break;
        case SYNC_WRITE_TMP:
            if(this.contacts != null && this.contacts.size() > 0) {
                Vector batchs = new Vector();
                // ids collects every contact of the pass for the delete that follows the loop.
                long[] ids = new long[this.contacts.size()];
                for(int i = 0; i < this.contacts.size(); i++) {
                    batchs.add((Contact)this.contacts.get(i));
                    ids[i] = ((Contact)this.contacts.get(i)).id;
                    // Contacts are encoded and appended to tmp.vcf one read slice at a time. A
                    // failed write ends the download before this pass removes anything.
                    if(batchs.size() == this.readBatchSize || i == this.contacts.size() - 1) {
                        Contact[] params = (Contact[])batchs.toArray(new Contact[0]);
                        String vcards = VCardCodec.toVcard(params);
                        String saveTmpPath = CaApp.getInstance().getRecoverPath() + "tmp.vcf";
                        try {
                            FileOutputStream fos = new FileOutputStream(saveTmpPath, true);
                            fos.write(vcards.getBytes());
                            fos.close();
                        } catch(Exception ex) {
                            ex.printStackTrace();
                            Logger.error("ContactSyncTransaction", "new FileOutputStream fail!");
                            this.phase = SYNC_TERMINATE;
                            scheduleNext();
                            return;
                        }
                        this.uploadedCount += batchs.size();
                        sendProgress(4, 4, this.uploadedCount, batchs.size());
                        batchs.clear();
                    }
                }
                // The backed-up contacts and their mapping rows are deleted from the phone; the
                // server's copies are inserted later by the pull.
                AccountManager.getInstance().batchDeleteRawContacts(ids);
                AccountManager.getInstance().deleteServerRecords(ids);
            } else {
                sendProgress(4, 4, this.uploadedCount, 0);
            }
            // A pass of 200 or more means ids may remain, so reading continues. A shorter pass is
            // the last one, and the lists are released before cleaning.
            if(this.contacts != null && this.contacts.size() >= NORMAL_BATCH) {
                this.phase = SYNC_READ;
                scheduleNext();
            } else {
                this.rawContactIds = null;
                this.contacts = null;
                this.phase = SYNC_CLEAN;
                scheduleNext();
            }
            break;
        // Deletes the raw contacts the account still has, in chunks of 300 (650 ids go as 300, 300
        // and 50), then every mapping row of the account, so the pull starts from an empty book.
        // After a re-init this step runs again and also removes contacts downloaded before the
        // reset.
        case SYNC_CLEAN:
            sendPhaseStatus(6, this.processedCount);
            Vector vc = AccountManager.getInstance().loadRawContactIds(AppConfig.getDefaultSyncAccount(), AppConfig.getDefaultSyncAccountType());
            if(vc != null && vc.size() > 0) {
                Vector vClean = new Vector();
                for(int i = 0; i < vc.size(); i++) {
                    vClean.add((Long)vc.get(i));
                    if(vClean.size() >= 300) {
                        long[] cleanIds = new long[vClean.size()];
                        for(int j = 0; j < vClean.size(); j++) {
                            cleanIds[j] = ((Long)vClean.get(j)).longValue();
                        }
                        AccountManager.getInstance().batchDeleteRawContacts(cleanIds);
                        vClean.clear();
                    }
                }
                if(vClean.size() > 0) {
                    long[] cleanIds = new long[vClean.size()];
                    for(int j = 0; j < vClean.size(); j++) {
                        cleanIds[j] = ((Long)vClean.get(j)).longValue();
                    }
                    AccountManager.getInstance().batchDeleteRawContacts(cleanIds);
                    vClean.clear();
                }
            }
            AccountManager.getInstance().deleteServerRecordsByAccount();
            this.phase = SYNC_REQUEST;
            scheduleNext();
            break;
        // Pull request: the first table carries the platform name and OS version, the second
        // carries the sync key and the value 200, and the payload is empty.
        case SYNC_REQUEST:
            PropertyTable status1 = new PropertyTable();
            status1.setString(1, "android");
            status1.setString(2, PhoneUtil.getOsVersion());
            PropertyTable status2 = new PropertyTable();
            status2.setString(1, this.syncKey);
            status2.setInt(2, 200);
            Logger.debug("ContactSyncTransaction", "Sync Key = " + this.syncKey);
            Logger.debug("ContactSyncTransaction", "doDownLoad deviceid = " + this.deviceId + " policykey = " + maskKey(this.policyKey));
            sendRequest(PacketFactory.getInstance().buildSyncPacket(this.deviceId, this.account, this.policyKey, status1, status2, ""));
            break;
        // History row: everything downloaded counts as added, and the total equals it.
        case SYNC_SAVE:
            SyncRecord syncRecord = new SyncRecord();
            Date d = new Date(this.startTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            syncRecord.timeText = sdf.format(d);
            syncRecord.accountId = AccountManager.getInstance().ensureAccount().id;
            syncRecord.time = this.startTime;
            syncRecord.downAdded = this.processedCount;
            syncRecord.total = syncRecord.downAdded;
            syncRecord.downDeleted = 0;
            syncRecord.downChanged = 0;
            syncRecord.upAdded = 0;
            syncRecord.upDeleted = 0;
            syncRecord.upChanged = 0;
            syncRecord.type = "Download";
            AccountManager.getInstance().insertHistory(syncRecord);

            // The backup is renamed to <startTime>.vcf in the recover path. If tmp.vcf is missing,
            // it is first created empty so the rename has a source. A failure here is only logged,
            // and the sync still completes.
            try {
                String saveTmpPath = CaApp.getInstance().getRecoverPath() + "tmp.vcf";
                String saveName1 = CaApp.getInstance().getRecoverPath() + this.startTime;
                String saveName2 = saveName1 + ".vcf";
                File f = new File(saveTmpPath);
                if(!f.exists()) {
                    f.createNewFile();
                }
                f.renameTo(new File(saveName2));
            } catch(Exception ex) {
                ex.printStackTrace();
                Logger.error("ContactSyncTransaction", "doDownLoad history file save error!");
            }
            // The final phase report is sent before completion.
            sendPhaseStatus(14, 0);
            Logger.info("ContactSyncTransaction", "download success complete!!");
            // execute() sees SYNC_COMPLETE as soon as this step returns and removes the
            // transaction from the engine.
            this.phase = SYNC_COMPLETE;
            scheduleNext();
            break;
        // Failure path: the partial backup is deleted, error -1007 is reported, and the
        // transaction completes.
        case SYNC_TERMINATE:
            File ft = new File(CaApp.getInstance().getRecoverPath() + "tmp.vcf");
            if(ft.exists()) {
                ft.delete();
            }
            notifyError(-1007, getCode(), getSerial());
            Logger.error("ContactSyncTransaction", "download process fail!!");
            this.phase = SYNC_COMPLETE;
            scheduleNext();
            break;
        default:
            break;
        }
    }

    /**
     * Runs one step of the upload. The steps back up local contacts and drop their mapping rows,
     * send a clean request, then push the contacts in groups of up to 200 until the id list is
     * empty or the server returns the same key.
     */
    private void stepUpload() {
        switch (this.phase) {
        case SYNC_PREREAD:
            File fe = new File(CaApp.getInstance().getRecoverPath() + "tmp.vcf");
            if(fe.exists()) {
                fe.delete();
            }
            this.contacts = new Vector();
            this.rawContactIds = AccountManager.getInstance().loadRawContactIds(AppConfig.getDefaultSyncAccount(), AppConfig.getDefaultSyncAccountType());

            Logger.debug("ContactSyncTransaction", "doUpLoad PHASE_PREREAD mRawContactIdVec count = " + (this.rawContactIds == null ? 0 : this.rawContactIds.size()));
            if(this.rawContactIds != null && this.rawContactIds.size() > 10) {
                this.readBatchSize = this.rawContactIds.size() / 10;
            } else {
                this.readBatchSize = 1;
            }
            // Upload sizes its batches from the local id count instead: 600 ids give 40, 4500 give
            // 300 capped to 200, and 15 or fewer give 1.
            if(this.rawContactIds == null || this.rawContactIds.size() <= 15) {
                this.processSize = 1;
            } else {
                this.processSize = this.rawContactIds.size() / 15;
                if(this.processSize > NORMAL_BATCH) {
                    this.processSize = NORMAL_BATCH;
                }
            }
            Logger.debug("ContactSyncTransaction", "doUpLoad mProcessSize = " + this.processSize);
            sendPhaseStatus(3, 0);
            this.phase = SYNC_READ;
            scheduleNext();
            break;
        case SYNC_READ:
            this.contacts.clear();
            // Reading walks rawContactIds forward from readOffset without removing anything,
            // because SYNC_REQUEST sends from the same list afterwards.
            while(this.rawContactIds != null && this.rawContactIds.size() > this.readOffset && this.contacts.size() < 200) {
                int onceCount = 0;
                if (this.rawContactIds.size() - this.readOffset > this.readBatchSize) {
                    onceCount = this.readBatchSize;
                } else {
                    onceCount = this.rawContactIds.size() - this.readOffset;
                }
                long[] ids = new long[onceCount];
                for (int i = this.readOffset, k = 0; i < this.rawContactIds.size(); i++) {
                    ids[k ++] = ((Long)this.rawContactIds.get(i)).longValue();
                    if(k >= onceCount) {
                        break;
                    }
                }
                // readOffset moves by the ids taken, not the contacts found, so the cursor stays
                // aligned with the list.
                this.readOffset += onceCount;

                Vector vc = AccountManager.getInstance().loadContactsByRawIds(ids);
                if(vc != null) {
                    for(Iterator it = vc.iterator(); it.hasNext(); ) {
                        Contact c = (Contact)it.next();
                        CallRecord record = AccountManager.getInstance().loadServerRecord(c.id);
                        if(record != null) {
                            c.serverId = record.serverId;
                        }
                    }
                    this.contacts.addAll(vc);
                    sendPhaseStatus(3, this.readOffset);
                }
            }
            this.phase = SYNC_WRITE_TMP;
            scheduleNext();
            break;
        case SYNC_WRITE_TMP:
            if(this.contacts != null && this.contacts.size() > 0) {
                Vector batchs = new Vector();
                long[] ids = new long[this.contacts.size()];
                for(int i = 0; i < this.contacts.size(); i++) {
                    batchs.add((Contact)this.contacts.get(i));
                    ids[i] = ((Contact)this.contacts.get(i)).id;
                    // A failed append is logged and the pass carries on; the download, by
                    // contrast, ends on a failed write.
                    if(batchs.size() == this.readBatchSize || i == this.contacts.size() - 1) {
                        Contact[] params = (Contact[])batchs.toArray(new Contact[0]);
                        String vcards = VCardCodec.toVcard(params);
                        String saveTmpPath = CaApp.getInstance().getRecoverPath() + "tmp.vcf";
                        try {
                            FileOutputStream fos = new FileOutputStream(saveTmpPath, true);
                            fos.write(vcards.getBytes());
                            fos.close();
                        } catch(Exception ex) {
                            ex.printStackTrace();
                            Logger.error("ContactSyncTransaction", "new FileOutputStream fail!");
                        }
                        this.uploadedCount += batchs.size();
                        sendProgress(4, 4, this.uploadedCount, batchs.size());
                        batchs.clear();
                    }
                }
                // Only the mapping rows of these contacts are removed; the contacts stay on the
                // phone to be pushed.
                AccountManager.getInstance().deleteServerRecords(ids);
            } else {
                sendProgress(4, 4, this.uploadedCount, 0);
            }
            // Uses the same pass rule as the download, but rawContactIds is kept for the push.
            if(this.contacts != null && this.contacts.size() >= 200) {
                this.phase = SYNC_READ;
                scheduleNext();
            } else {
                this.contacts = null;
                this.phase = SYNC_CLEAN;
                scheduleNext();
            }
            break;
        // Removes every local mapping row of the account and sends a clean request.
        // handleUploadResponse() moves to SYNC_REQUEST when the reply arrives.
        case SYNC_CLEAN:
            sendPhaseStatus(6, this.processedCount);
            AccountManager.getInstance().deleteServerRecordsByAccount();
            sendRequest(PacketFactory.getInstance().buildCleanPacket(this.account));
            break;
        case SYNC_REQUEST:
            // Sends the first 200 ids, or all of them if fewer. They stay in the list until the
            // reply handler trims them.
            if(this.rawContactIds != null && this.rawContactIds.size() > 0) {
                int onceCount = 0;
                if(this.rawContactIds.size() > 200) {
                    onceCount = 200;
                } else {
                    onceCount = this.rawContactIds.size();
                }
                long[] ids = new long[onceCount];
                for(int i = 0, k = 0; i < this.rawContactIds.size(); i ++) {
                    ids[k ++] = ((Long)this.rawContactIds.get(i)).longValue();
                    if(k >= onceCount) {
                        break;
                    }
                }
                // contacts becomes the contacts loaded for these ids, each marked as an add, and
                // the reply handler reads their versions. If none load, the payload is null.
                this.contacts = AccountManager.getInstance().loadContactsByRawIds(ids);
                String s = null;
                if(this.contacts != null) {
                    for(Iterator it = this.contacts.iterator(); it.hasNext(); ) {
                        Contact c = (Contact)it.next();
                        c.action = "Add";
                    }
                    s = VCardCodec.toVcard((Contact[])this.contacts.toArray(new Contact[0]));
                }
                PropertyTable status1 = new PropertyTable();
                status1.setString(1, "android");
                status1.setString(2, PhoneUtil.getOsVersion());
                PropertyTable status2 = new PropertyTable();
                status2.setString(1, this.syncKey);
                status2.setInt(2, 200);
                Logger.info("ContactSyncTransaction", "doUpLoad contact count = " + (this.contacts == null ? 0 : this.contacts.size()));
                Logger.debug("ContactSyncTransaction", "Sync Key = " + this.syncKey);
                Logger.debug("ContactSyncTransaction", "doUpLoad deviceid = " + this.deviceId + " policykey = " + maskKey(this.policyKey));
                sendRequest(PacketFactory.getInstance().buildSyncPacket(this.deviceId, this.account, this.policyKey, status1, status2, s));
            } else {
                Logger.info("ContactSyncTransaction", "upload process complete!!");
                this.phase = SYNC_SAVE;
                scheduleNext();
            }
            break;
        // History row: everything uploaded counts as added, and the total equals it.
        case SYNC_SAVE:
            SyncRecord syncRecord = new SyncRecord();
            Date d = new Date(this.startTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            syncRecord.timeText = sdf.format(d);
            syncRecord.accountId = AccountManager.getInstance().ensureAccount().id;
            syncRecord.time = this.startTime;
            syncRecord.downAdded = 0;
            syncRecord.downDeleted = 0;
            syncRecord.downChanged = 0;
            syncRecord.upAdded = this.processedCount;
            syncRecord.total = syncRecord.upAdded;
            syncRecord.upDeleted = 0;
            syncRecord.upChanged = 0;
            syncRecord.type = "Upload";
            AccountManager.getInstance().insertHistory(syncRecord);

            try {
                String saveTmpPath = CaApp.getInstance().getRecoverPath() + "tmp.vcf";
                String saveName1 = CaApp.getInstance().getRecoverPath() + this.startTime;
                String saveName2 = saveName1 + ".vcf";
                File f = new File(saveTmpPath);
                if(!f.exists()) {
                    f.createNewFile();
                }
                f.renameTo(new File(saveName2));
            } catch(Exception ex) {
                ex.printStackTrace();
                Logger.error("ContactSyncTransaction", "doUpLoad history file save error!");
            }
            sendPhaseStatus(14, 0);
            Logger.info("ContactSyncTransaction", "upload success complete!!");
            this.phase = SYNC_COMPLETE;
            scheduleNext();
            break;
        // Failure path: the partial backup is deleted and error -1008 is reported.
        case SYNC_TERMINATE:
            File ft = new File(CaApp.getInstance().getRecoverPath() + "tmp.vcf");
            if(ft.exists()) {
                ft.delete();
            }
            notifyError(-1008, getCode(), getSerial());
            Logger.error("ContactSyncTransaction", "upload process fail!!");
            this.phase = SYNC_COMPLETE;
            scheduleNext();
            break;
        default:
            break;
        }
    }

    /**
     * Runs one step of the merge. Reading compares local contacts with the mapping rows and sorts
     * them into pending adds, changes and deletes. The pull then applies server changes. Three
     * push loops follow, sending deletes, adds and changes in groups of up to 200, and each loop
     * advances only after its reply.
     */
    private void stepMerge() {
        switch (this.phase) {
        case SYNC_PREREAD:
            File fe = new File(CaApp.getInstance().getRecoverPath() + "tmp.vcf");
            if(fe.exists()) {
                fe.delete();
            }
            // Fresh state for this merge. resetSync() keeps these collections, so after a re-init
            // the pull resumes with them.
            this.syncRecord = new SyncRecord();
            this.failedAddIds = new Vector();
            this.changedIds = new Hashtable();
            this.deletedIds = new Vector();
            this.contacts = new Vector();
            this.rawContactIds = AccountManager.getInstance().loadRawContactIds(AppConfig.getDefaultSyncAccount(), AppConfig.getDefaultSyncAccountType());
            if(this.rawContactIds != null && this.rawContactIds.size() > 10) {
                this.readBatchSize = this.rawContactIds.size() / 10;
            } else {
                this.readBatchSize = 1;
            }

            // Merge adds the local id count to the batchSize from create() before scaling:
            // batchSize 100 with 2900 ids gives 3000 / 15 = 200.
            if(this.rawContactIds != null) {
                this.processSize += this.rawContactIds.size();
            }
            if(this.processSize > 15) {
                this.processSize /= 15;
                if(this.processSize > NORMAL_BATCH) {
                    this.processSize = NORMAL_BATCH;
                }
            } else {
                this.processSize = 1;
            }
            Logger.debug("ContactSyncTransaction", "doMerge mProcessSize = " + this.processSize);

            // every synced contact counts as deleted until it is found locally
            Vector v = AccountManager.getInstance().loadServerIds();
            if(v != null) {
                this.deletedIds.addAll(v);
            }

            sendPhaseStatus(3, 0);
            this.phase = SYNC_READ;
            scheduleNext();
            break;
        case SYNC_READ:
            this.contacts.clear();
            while(this.rawContactIds != null && this.rawContactIds.size() > 0 && this.contacts.size() < 200) {
                int onceCount = 0;
                if(this.rawContactIds.size() > this.readBatchSize) {
                    onceCount = this.readBatchSize;
                } else {
                    onceCount = this.rawContactIds.size();
                }
                long[] ids = new long[onceCount];
                for(int i = this.rawContactIds.size() - 1, k = 0; i >= 0; i--) {
                    ids[k ++] = ((Long)this.rawContactIds.get(i)).longValue();
                    this.rawContactIds.remove(i);
                    if(k >= onceCount) {
                        break;
                    }
                }

                Vector vc = AccountManager.getInstance().loadContactsByRawIds(ids);
                if(vc != null) {
                    for(Iterator it = vc.iterator(); it.hasNext(); ) {
                        Contact c = (Contact)it.next();
                        // A contact with a mapping row leaves the delete list, and it is marked
                        // changed if its version has moved past the recorded one. A contact
                        // without a row is queued as an add. For example, recorded version 4 and
                        // local version 5 put it in changedIds.
                        CallRecord record = AccountManager.getInstance().loadServerRecord(c.id);
                        if(record != null) {
                            c.serverId = record.serverId;
                            if(c.version > record.version) {
                                this.changedIds.put(c.serverId, c.id);
                            }
                            this.deletedIds.remove(c.serverId);
                        } else {
                            this.failedAddIds.add(Long.valueOf(c.id));
                        }
                    }
                    this.readOffset += vc.size();
                    this.contacts.addAll(vc);
                    sendPhaseStatus(3, this.readOffset);
                }
            }
            this.phase = SYNC_WRITE_TMP;
            scheduleNext();
            break;
        case SYNC_WRITE_TMP:
            // During writing the merge only makes the backup; nothing is deleted locally.
            if(this.contacts != null && this.contacts.size() > 0) {
                Vector batchs = new Vector();
                for(int i = 0; i < this.contacts.size(); i++) {
                    batchs.add((Contact)this.contacts.get(i));
                    if(batchs.size() == this.readBatchSize || i == this.contacts.size() - 1) {
                        Contact[] params = (Contact[])batchs.toArray(new Contact[0]);
                        String vcards = VCardCodec.toVcard(params);
                        String saveTmpPath = CaApp.getInstance().getRecoverPath() + "tmp.vcf";
                        try {
                            FileOutputStream fos = new FileOutputStream(saveTmpPath, true);
                            fos.write(vcards.getBytes());
                            fos.close();
                        } catch(Exception ex) {
                            ex.printStackTrace();
                            Logger.error("ContactSyncTransaction", "new FileOutputStream fail!");
                        }
                        this.uploadedCount += batchs.size();
                        sendPhaseStatus(4, this.uploadedCount);
                        batchs.clear();
                    }
                }
            } else {
                sendPhaseStatus(4, this.uploadedCount);
            }
            if(this.contacts != null && this.contacts.size() >= 200) {
                this.phase = SYNC_READ;
                scheduleNext();
            } else {
                // After the last pass the pending lists are complete. Their sizes become the
                // starting up counts, which the pull and the pushes then lower.
                this.rawContactIds = null;
                this.contacts = null;
                this.syncRecord.upAdded = this.failedAddIds.size();
                this.syncRecord.upDeleted = this.deletedIds.size();
                this.syncRecord.upChanged = this.changedIds.size();
                this.phase = SYNC_MERGE_DOWN;
                scheduleNext();
            }
            break;
        // Merge pull request: the same as the download pull plus the merge mode as field 3. The
        // reply handler returns here until the key repeats.
        case SYNC_MERGE_DOWN: {
            sendProgress(6, 7, this.processedCount, 0);
            PropertyTable status1 = new PropertyTable();
            status1.setString(1, "android");
            status1.setString(2, PhoneUtil.getOsVersion());
            PropertyTable status2 = new PropertyTable();
            status2.setString(1, this.syncKey);
            status2.setInt(2, 200);
            status2.setInt(3, this.mergeMode);
            Logger.debug("ContactSyncTransaction", "Sync Key = " + this.syncKey);
            Logger.debug("ContactSyncTransaction", "doMerge PHASE_MERGE_DOWN deviceid = " + this.deviceId + " policykey = " + maskKey(this.policyKey));
            sendRequest(PacketFactory.getInstance().buildSyncPacket(this.deviceId, this.account, this.policyKey, status1, status2, ""));
            break;
        }
        case SYNC_MERGE_UP_DEL:
            // deleteRequestIds is reset for each request, so the reply drops only the ids sent
            // this time.
            if(this.deleteRequestIds == null) {
                this.deleteRequestIds = new Vector();
            } else {
                this.deleteRequestIds.clear();
            }
            if(this.deletedIds.size() > 0) {
                int onceCount = 0;
                if(this.deletedIds.size() > NORMAL_BATCH) {
                    onceCount = NORMAL_BATCH;
                } else {
                    onceCount = this.deletedIds.size();
                }
                Logger.debug("ContactSyncTransaction", "PHASE_MERGE_UP_DEL begin size = " + onceCount);

                // Up to 200 Delete entries are built from the front of deletedIds. Each carries
                // only its server id, with its position in the request as id. The ids stay in
                // deletedIds until the reply removes them.
                Contact[] deleteContacts = new Contact[onceCount];
                for(int i = 0, k = 0; i < this.deletedIds.size(); i++) {
                    deleteContacts[k] = new Contact();
                    deleteContacts[k].action = "Delete";
                    deleteContacts[k].id = k;
                    deleteContacts[k].serverId = (String)this.deletedIds.get(i);
                    this.deleteRequestIds.add((String)this.deletedIds.get(i));
                    if(++ k >= onceCount) {
                        break;
                    }
                }

                String s = VCardCodec.toVcard(deleteContacts);
                PropertyTable status1 = new PropertyTable();
                status1.setString(1, "android");
                status1.setString(2, PhoneUtil.getOsVersion());
                PropertyTable status2 = new PropertyTable();
                status2.setString(1, this.syncKey);
                status2.setInt(2, 200);
                status2.setInt(3, this.mergeMode);
                Logger.debug("ContactSyncTransaction", "Sync Key = " + this.syncKey);
                Logger.debug("ContactSyncTransaction", "doMerge PHASE_MERGE_UP_DEL deviceid = " + this.deviceId + " policykey = " + maskKey(this.policyKey));
                sendRequest(PacketFactory.getInstance().buildSyncPacket(this.deviceId, this.account, this.policyKey, status1, status2, s));
            } else {
                this.phase = SYNC_MERGE_UP_ADD;
                scheduleNext();
            }
            break;
        case SYNC_MERGE_UP_ADD:
            // Add push: rows for up to 200 raw ids from the front of failedAddIds are prepared
            // before loading, so the reply's per-id results can be matched to them.
            if(this.addItems == null) {
                this.addItems = new Vector();
            } else {
                this.addItems.clear();
            }
            if(this.failedAddIds.size() > 0) {
                long[] onceIds = null;
                if(this.failedAddIds.size() >= NORMAL_BATCH) {
                    onceIds = new long[NORMAL_BATCH];
                } else {
                    onceIds = new long[this.failedAddIds.size()];
                }
                Logger.debug("ContactSyncTransaction", "PHASE_MERGE_UP_ADD begin size = " + onceIds.length);

                for(int i = 0, k = 0; i < this.failedAddIds.size(); i++) {
                    onceIds[k] = ((Long)this.failedAddIds.get(i)).longValue();
                    CallRecord item = new CallRecord();
                    item.rawContactId = onceIds[k];
                    item.syncAccountId = AccountManager.getInstance().ensureAccount().id;
                    this.addItems.add(item);
                    if(++ k >= NORMAL_BATCH) {
                        break;
                    }
                }

                // The loaded contacts are marked Add, and each row takes its contact's version,
                // which is stored once the server accepts the item.
                Contact[] sendData = AccountManager.getInstance().loadContactsByIds(onceIds);
                for(int i = 0; i < sendData.length; i++) {
                    Contact c = sendData[i];
                    c.action = "Add";
                    for(Iterator it = this.addItems.iterator(); it.hasNext(); ) {
                        CallRecord r1 = (CallRecord)it.next();
                        if(c.id == r1.rawContactId) {
                            r1.version = c.version;
                            break;
                        }
                    }
                }
                String sendVcards = VCardCodec.toVcard(sendData);
                PropertyTable status1 = new PropertyTable();
                status1.setString(1, "android");
                status1.setString(2, PhoneUtil.getOsVersion());
                PropertyTable status2 = new PropertyTable();
                status2.setString(1, this.syncKey);
                status2.setInt(2, 200);
                status2.setInt(3, this.mergeMode);
                Logger.debug("ContactSyncTransaction", "Sync Key = " + this.syncKey);
                Logger.debug("ContactSyncTransaction", "doMerge PHASE_MERGE_UP_ADD deviceid = " + this.deviceId + " policykey = " + maskKey(this.policyKey));
                sendRequest(PacketFactory.getInstance().buildSyncPacket(this.deviceId, this.account, this.policyKey, status1, status2, sendVcards));
            } else {
                this.phase = SYNC_MERGE_UP_CHANGE;
                scheduleNext();
            }
            break;
        case SYNC_MERGE_UP_CHANGE:
            // Change push: takes up to 200 entries of changedIds in the Hashtable's enumeration
            // order. Each row keeps both the server id and the raw id.
            if(this.changeItems == null) {
                this.changeItems = new Vector();
            } else {
                this.changeItems.clear();
            }
            if(this.changedIds.size() > 0) {
                long[] onceIds = null;
                if(this.changedIds.size() >= NORMAL_BATCH) {
                    onceIds = new long[NORMAL_BATCH];
                } else {
                    onceIds = new long[this.changedIds.size()];
                }
                Logger.debug("ContactSyncTransaction", "PHASE_MERGE_UP_CHANGE begin size = " + onceIds.length);

                Enumeration emu = this.changedIds.keys();
                for(int i = 0; emu.hasMoreElements(); i++) {
                    String name = (String)emu.nextElement();
                    onceIds[i] = ((Long)this.changedIds.get(name)).longValue();
                    CallRecord item = new CallRecord();
                    item.serverId = name;
                    item.rawContactId = onceIds[i];
                    item.syncAccountId = AccountManager.getInstance().ensureAccount().id;
                    this.changeItems.add(item);
                    if(i + 1 >= NORMAL_BATCH) {
                        break;
                    }
                }

                // Each loaded contact gets its server id from its row, and the row takes the
                // version being sent.
                Contact[] sendData = AccountManager.getInstance().loadContactsByIds(onceIds);
                for(int i = 0; i < sendData.length; i++) {
                    Contact c = sendData[i];
                    c.action = "Change";
                    for(Iterator it = this.changeItems.iterator(); it.hasNext(); ) {
                        CallRecord r1 = (CallRecord)it.next();
                        if(c.id == r1.rawContactId) {
                            c.serverId = r1.serverId;
                            r1.version = c.version;
                            break;
                        }
                    }
                }
                String sendVcards = VCardCodec.toVcard(sendData);
                PropertyTable status1 = new PropertyTable();
                status1.setString(1, "android");
                status1.setString(2, PhoneUtil.getOsVersion());
                PropertyTable status2 = new PropertyTable();
                status2.setString(1, this.syncKey);
                status2.setInt(2, 200);
                // This push sends 0 as field 3 instead of the merge mode.
                status2.setInt(3, 0);
                Logger.debug("ContactSyncTransaction", "Sync Key = " + this.syncKey);
                Logger.debug("ContactSyncTransaction", "doMerge PHASE_MERGE_UP_CHANGE deviceid = " + this.deviceId + " policykey = " + maskKey(this.policyKey));
                sendRequest(PacketFactory.getInstance().buildSyncPacket(this.deviceId, this.account, this.policyKey, status1, status2, sendVcards));
            } else {
                this.phase = SYNC_SAVE;
                scheduleNext();
            }
            break;
        // The merge history keeps the counters gathered along the way and takes the account's
        // contact count after the merge as its total.
        case SYNC_SAVE:
            Date d = new Date(this.startTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            this.syncRecord.timeText = sdf.format(d);
            this.syncRecord.accountId = AccountManager.getInstance().ensureAccount().id;
            this.syncRecord.time = this.startTime;
            this.syncRecord.total = AccountManager.getInstance().countRawContacts(AppConfig.getDefaultSyncAccount(), AppConfig.getDefaultSyncAccountType());
            this.syncRecord.type = "Merge";
            AccountManager.getInstance().insertHistory(this.syncRecord);

            try {
                String saveTmpPath = CaApp.getInstance().getRecoverPath() + "tmp.vcf";
                String saveName1 = CaApp.getInstance().getRecoverPath() + this.startTime;
                String saveName2 = saveName1 + ".vcf";
                File f = new File(saveTmpPath);
                if(!f.exists()) {
                    f.createNewFile();
                }
                f.renameTo(new File(saveName2));
            } catch(Exception ex) {
                ex.printStackTrace();
                Logger.error("ContactSyncTransaction", "doMerge history file save error!");
            }
            sendPhaseStatus(14, 0);
            Logger.info("ContactSyncTransaction", "merge success complete!!");
            this.phase = SYNC_COMPLETE;
            scheduleNext();
            break;
        // Failure path: the partial backup is deleted and error -1006 is reported.
        case SYNC_TERMINATE:
            File ft = new File(CaApp.getInstance().getRecoverPath() + "tmp.vcf");
            if(ft.exists()) {
                ft.delete();
            }
            notifyError(-1006, getCode(), getSerial());
            Logger.error("ContactSyncTransaction", "merge process fail!!");
            this.phase = SYNC_COMPLETE;
            scheduleNext();
            break;
        default:
            break;
        }
    }

    // Keeps the policy key itself out of the log output.
    private static String maskKey(String key) {
        return key == null ? "null" : "***";
    }

    /**
     * Entry point for each scheduled step. Outside the init phases the mode's step runs; if that
     * step reached SYNC_COMPLETE, reloadPinyin() is called and the transaction is removed. In
     * SYNC_SUSPEND or SYNC_INIT an init request is sent.
     */
    @Override
    public final void execute() {
        if (this.phase != SYNC_SUSPEND && this.phase != SYNC_INIT) {
            if(this.syncType == 1010) {
                stepMerge();
            } else if(this.syncType == 1011) {
                stepDownload();
            } else if(this.syncType == 1012) {
                stepUpload();
            }
            if(this.phase == SYNC_COMPLETE) {
                AccountManager.getInstance().reloadPinyin();
                getEngine().removeTransaction(this);
                return;
            }
        } else {
            // With MAX_RETRY 3, the first three resets each send an init and bring retryCount up
            // to 3. A fourth reset finds 3 here and terminates instead.
            if(this.retryCount >= MAX_RETRY) {
                Logger.info("ContactSyncTransaction", "reinit reach MAX_RETRY, failed!!");
                this.phase = SYNC_TERMINATE;
                scheduleNext();
                return;
            }
            if (this.phase == SYNC_INIT) {
                this.retryCount++;
            }
            Logger.info("ContactSyncTransaction", "need init!!");
            PropertyTable status = new PropertyTable();
            status.setString(1, "android");
            status.setString(2, PhoneUtil.getOsVersion());
            Logger.debug("ContactSyncTransaction", "doInit deviceid = " + this.deviceId);
            // The init request carries the device id, the account and OS info but no policy key;
            // onReply() stores the key it returns.
            sendRequest(PacketFactory.getInstance().buildInitPacket(this.deviceId, this.account, status));
        }
    }

    /**
     * Each request gets its own timeout. Any pending one is cancelled first, so only the newest
     * timer stays scheduled.
     */
    @Override
    protected final void sendRequest(Object reply) {
        if (this.timeoutTask != null) {
            TimeoutTimer.getInstance().cancel(this.timeoutTask);
            this.timeoutTask = null;
        }
        this.timeoutTask = new TimeoutAdapter(this);
        TimeoutTimer.getInstance().schedule(this.timeoutTask);
        Logger.debug("ContactSyncTransaction", "start time out timer!!!");
        super.sendRequest(reply);
    }

    /**
     * Only error -1 during a live sync triggers a relogin, at most 5 times per transaction, and
     * the phase is left as it is. Any other code, a sixth -1 failure, or a failure after
     * termination ends the sync. Every path returns 1.
     */
    @Override
    public final short onRequestFailed(int errcode) {
        Logger.debug("ContactSyncTransaction", "onPhaseResponseError errcode = "
                + errcode);
        cancelTimeoutTimer();
        if (this.phase == SYNC_TERMINATE || errcode != -1
                || this.reloginCount >= 5) {
            Logger.debug("ContactSyncTransaction", "failed and reassign");
            this.phase = SYNC_TERMINATE;
            scheduleNext();
        } else {
            Logger.debug("ContactSyncTransaction", "doReLogin");
            ContactService.getInstance().relogin(new ReconnectListener(this));
            this.reloginCount ++;
        }
        return 1;
    }

    /**
     * Routes a reply. It is ignored once the sync is terminating; init replies are handled here,
     * and every other reply goes to the mode's handler, which sets the next phase.
     */
    @Override
    public final short onReply(Object reply) {
        cancelTimeoutTimer();
        if (this.phase == SYNC_TERMINATE) {
            return 1;
        }
        if (this.phase == SYNC_SUSPEND || this.phase == SYNC_INIT) {
            Packet r = (Packet)reply;
            // The body of the init reply is the new policy key. It is stored on the account and
            // used by every later request.
            if (r.getHeader().statusCode == 200) {
                try {
                    String newPolicyKey = r.readString();
                    Logger.debug("ContactSyncTransaction", maskKey(newPolicyKey));
                    AccountManager.getInstance().setPolicyKey(newPolicyKey);
                    this.policyKey = newPolicyKey;
                    // A first init starts reading. A re-init after resetSync() skips reading:
                    // merge goes back to its pull, while download and upload go to their clean
                    // step.
                    if (this.phase == SYNC_SUSPEND) {
                        this.phase = SYNC_PREREAD;
                    } else if (phase == SYNC_INIT) {
                        if (this.syncType == 1010) {
                            this.phase = SYNC_MERGE_DOWN;
                        } else {
                            this.phase = SYNC_CLEAN;
                        }
                    }
                    Logger.info("ContactSyncTransaction", "init complete!!");
                    return 1;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // A non-200 status or a read error ends the sync with error -1005.
            notifyError(-1005, getCode(), getSerial());
            Logger.info("ContactSyncTransaction", "init fail!!");
            this.phase = SYNC_TERMINATE;
            return 1;
        }

        if (this.syncType == 1010) {
            return handleMergeDownResponse((Packet) reply);
        }
        if (this.syncType == 1011) {
            return handleDownloadResponse((Packet) reply);
        }
        if (this.syncType == 1012) {
            return handleUploadResponse((Packet) reply);
        }

        // An unknown sync type returns 0.
        return 0;
    }

    /**
     * A timeout ends the sync whatever the phase.
     */
    protected final void onTimeout() {
        this.phase = SYNC_TERMINATE;
        scheduleNext();
        Logger.debug("ContactSyncTransaction", "time out!!!");
    }
}
