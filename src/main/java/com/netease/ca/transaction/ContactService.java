/*
 * Acts as the transaction engine for contact sync and backup work. Each public operation builds a
 * transaction through a factory, attaches the caller's listener, submits it and returns its
 * serial. One PacketHandler carries the network traffic; it is created in the constructor and
 * installed as the engine's handler. Login and relogin close that handler before submitting a new
 * LoginTransaction. completeTransaction inspects packets whose header type is 2 to signal a
 * registered ReconnectListener, then passes every response on to the base engine.
 */
package com.netease.ca.transaction;

import com.netease.ca.app.AppConfig;
import com.netease.ca.contact.model.Contact;
import com.netease.ca.framework.transaction.ReconnectListener;
import com.netease.ca.transaction2.Transaction;
import com.netease.ca.transaction2.TransactionEngine;
import com.netease.ca.framework.transaction.TransactionListener;
import com.netease.ca.protocol.PacketHandler;
import com.netease.ca.im.PacketHeader;
import com.netease.ca.im.PropertyTable;
import com.netease.ca.im.Packet;
import com.netease.ca.log.Logger;

/**
 * 联系人同步服务
 */
public final class ContactService extends TransactionEngine {

    /**
     * Shared instance created lazily by getInstance. The constructor is also public, so other
     * instances can exist alongside it.
     */
    private static ContactService instance = null;

    private PacketHandler packetHandler = null;

    public ContactService() {
        // The handler is built around this engine and registered before any transaction can be
        // submitted.
        this.packetHandler = new PacketHandler(this);
        this.setHandler(this.packetHandler);
    }

    private short submitWith(Transaction transaction, TransactionListener listener) {
        // The listener is attached before submit so it is in place when the engine takes the
        // transaction. The serial returned here is what the public methods hand back to their
        // callers.
        transaction.setListener(listener);
        this.submit(transaction);
        return transaction.getSerial();
    }

    public static ContactService getInstance() {
        // Creates the instance on the first call and returns the same one afterwards.
        if (instance == null) {
            instance = new ContactService();
        }
        return instance;
    }

    public short startSync(int syncType, String account, int batchSize, TransactionListener listener) {
        return this.submitWith(ContactSyncTransaction2.create(syncType, this, account, batchSize), listener);
    }

    public short refreshAccounts(TransactionListener listener) {
        return this.submitWith(ContactSyncTransaction.createRefreshAccounts(this), listener);
    }

    public short sendRecover(String account, long recoverPoint, int policy, TransactionListener listener) {
        return this.submitWith(ContactRecoverTransaction.create(this, account, recoverPoint, policy), listener);
    }

    public short countContacts(String userName, TransactionListener listener) {
        return this.submitWith(ContactCountTransaction.create(this, userName), listener);
    }

    public short sendLogin(String userName, String password, TransactionListener listener) {
        // Closes the current connection before logging in with the given credentials.
        this.disconnect();
        return this.submitWith(LoginTransaction.create(this.packetHandler, this, userName, password), listener);
    }

    public short addGroupMembers(long[] contactIds, long groupId, TransactionListener listener) {
        return this.submitWith(ContactSyncTransaction.createAddGroupMembers(this, contactIds, groupId), listener);
    }

    public short mergeContacts(long[] contactIds, Contact merged, TransactionListener listener) {
        return this.submitWith(ContactSyncTransaction.createMergeContacts(this, contactIds, merged), listener);
    }

    public short deleteGroups(long[] groupIds, TransactionListener listener) {
        return this.submitWith(ContactSyncTransaction.createDeleteGroups(this, groupIds), listener);
    }

    @Override
    public void stop() {
        // Stops the engine first, then closes the connection.
        super.stop();
        this.disconnect();
    }

    /**
     * 断线重连接口
     */
    private ReconnectListener listener;
    /**
     * Stores the listener, drops the connection and logs in again with the credentials from
     * AppConfig. The login gets a null TransactionListener, so the outcome reaches the caller only
     * through the ReconnectListener call in completeTransaction. Only this method assigns the
     * field and nothing here clears it, so it stays active for later type-2 packets.
     */
    public void relogin(ReconnectListener l) {
        this.listener = l;
        this.disconnect();
        this.submitWith(
                LoginTransaction.create(
                        this.packetHandler,
                        this, 
                        AppConfig.getUsername(), 
                        AppConfig.getPassword()
                ), null);
    }

    @Override
    public void completeTransaction(Short serial, Object response) {
        Packet res = (Packet) response;
        PacketHeader header = res.getHeader();
        
        // Only packets with header type 2 are inspected; all others go straight to the base
        // engine.
        if (header.type == 2) {
            int version = 0;
            int interval = 0;
            int defaultInterval = 0;
            boolean first = false;
            switch(header.statusCode) {
                case 200:
                    // A 200 status with command 2 has its properties parsed before the listener is
                    // told. A 200 status with any other command notifies nobody, while every
                    // non-200 status notifies the listener.
                    if (header.command == 2) {
                        try {
                            // The four values are only logged. A parse error is logged and
                            // swallowed, so the listener is still notified afterwards.
                            PropertyTable prop = res.readProperties();
                            interval = prop.getInt(131073);
                            Logger.debug("ContactService", "interval = " + interval);
                            defaultInterval = prop.getInt(131074);
                            Logger.debug("ContactService", "default interval = " + defaultInterval);
                            version = prop.getInt(131075);
                            Logger.debug("ContactService", "version = " + version);
                            first = (prop.getInt(131076) != 0);
                            Logger.debug("ContactService", "first = " + first);
                        } catch (Exception e) {
                            Logger.debug("ContactService", "parse login packet err = " + e.getMessage());
                        }
                        
                        if (this.listener != null) {
                            Logger.debug("ContactService", "restart transaction 1");
                            listener.sendResult();
                        }
                    }
                    break;
                default:
                    if (this.listener != null) {
                        Logger.debug("ContactService", "restart transaction 2");
                        listener.sendResult();
                    }
                    break;
            }
        }
        // Runs for every packet, after any listener call, so the base engine always completes the
        // transaction.
        super.completeTransaction(serial, response);
    }
    
    public short reloadPinyin(TransactionListener listener) {
        return this.submitWith(ContactSyncTransaction.createReloadPinyin(this), listener);
    }

    public short importContacts(String filePath, TransactionListener listener) {
        return this.submitWith(ContactBackupTransaction.createImport(this, filePath), listener);
    }

    public short findSameNames(String accountName, String accountType, TransactionListener listener) {
        return this.submitWith(ContactSyncTransaction.createFindSameNames(this, accountName, accountType), listener);
    }

    public short removeGroupMembers(long[] contactIds, long groupId, TransactionListener listener) {
        return this.submitWith(ContactSyncTransaction.createRemoveGroupMembers(this, contactIds, groupId), listener);
    }

    public short deleteContacts(long[] contactIds, TransactionListener listener) {
        return this.submitWith(ContactSyncTransaction.createDeleteContacts(this, contactIds), listener);
    }

    public short reloadAll(TransactionListener listener) {
        return this.submitWith(ContactSyncTransaction.createReloadAll(this), listener);
    }

    public short exportContacts(String filePath, TransactionListener listener) {
        return this.submitWith(ContactBackupTransaction.createExport(this, filePath), listener);
    }

    public void disconnect() {
        // Closes the shared handler; sendLogin, relogin and stop all route through here.
        if (this.packetHandler != null)
            this.packetHandler.close();
    }
}
