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

    private static ContactService instance = null;

    private PacketHandler packetHandler = null;

    public ContactService() {
        this.packetHandler = new PacketHandler(this);
        this.setHandler(this.packetHandler);
    }

    private short submitWith(Transaction priase, TransactionListener listener) {
        priase.setListener(listener);
        this.submit(priase);
        return priase.getSerial();
    }

    public static ContactService getInstance() {
        if (instance == null) {
            instance = new ContactService();
        }
        return instance;
    }

    public short sendPacket(int cmd, String localId, int count, TransactionListener listener) {
        return this.submitWith(ContactSyncTransaction2.create(cmd, this, localId, count), listener);
    }

    public short syncContacts(TransactionListener listener) {
        return this.submitWith(ContactSyncTransaction.createSyncAll(this), listener);
    }

    public short sendBackup(String uniqueId, long version, int size, TransactionListener listener) {
        return this.submitWith(ContactRecoverTransaction.create(this, uniqueId, version, size), listener);
    }

    public short sendVerify(String userName, TransactionListener listener) {
        return this.submitWith(ContactCountTransaction.create(this, userName), listener);
    }

    public short sendLogin(String userName, String password, TransactionListener listener) {
        this.refresh();
        return this.submitWith(LoginTransaction.create(this.packetHandler, this, userName, password), listener);
    }

    public short sendRemoveById(long[] lids, long uid, TransactionListener listener) {
        return this.submitWith(ContactSyncTransaction.createAddUntil(this, lids, uid), listener);
    }

    public short sendUpdateContacts(long[] localIds, Contact contact, TransactionListener listener) {
        return this.submitWith(ContactSyncTransaction.createUpdateContacts(this, localIds, contact), listener);
    }

    public short sendRemoveAll(long[] localIds, TransactionListener listener) {
        return this.submitWith(ContactSyncTransaction.createAddContacts(this, localIds), listener);
    }

    @Override
    public void stop() {
        super.stop();
        this.refresh();
    }

    /**
     * 断线重连接口
     */
    private ReconnectListener listener;
    public void setListener(ReconnectListener l) {
        this.listener = l;
        this.refresh();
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
        
        if (header.type == 2) {
            int version = 0;
            int interval = 0;
            int defaultInterval = 0;
            boolean first = false;
            switch(header.statusCode) {
                case 200:
                    if (header.command == 2) {
                        try {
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
        super.completeTransaction(serial, response);
    }
    
    public short sendLogout(TransactionListener listener) {
        return this.submitWith(ContactSyncTransaction.createCommitAll(this), listener);
    }

    public short importContacts(String filePath, TransactionListener listener) {
        return this.submitWith(ContactBackupTransaction.createImport(this, filePath), listener);
    }

    public short sendUpdate(String userName, String password, TransactionListener listener) {
        return this.submitWith(ContactSyncTransaction.createQuery(this, userName, password), listener);
    }

    public short sendDeleteById(long[] lids, long uid, TransactionListener listener) {
        return this.submitWith(ContactSyncTransaction.createDeleteUntil(this, lids, uid), listener);
    }

    public short sendDeleteAll(long[] localIds, TransactionListener listener) {
        return this.submitWith(ContactSyncTransaction.createDeleteContacts(this, localIds), listener);
    }

    public short sendSyncStatus(TransactionListener listener) {
        return this.submitWith(ContactSyncTransaction.createResetAll(this), listener);
    }

    public short exportContacts(String filePath, TransactionListener listener) {
        return this.submitWith(ContactBackupTransaction.createExport(this, filePath), listener);
    }

    public void refresh() {
        if (this.packetHandler != null)
            this.packetHandler.close();
    }

    public void dispatchResult(short serial) {
        this.cancelTransaction(serial);
    }
}
