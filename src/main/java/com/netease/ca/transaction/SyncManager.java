/*
 * Lazily created singleton that owns one TransactionEngine and the HttpTransport wired to it as
 * its handler. Each public request builds a transaction on that engine, attaches the listener,
 * submits it and returns its serial so callers can match later callbacks. shutdown stops the
 * engine first and then the transport.
 */
package com.netease.ca.transaction;

import com.netease.ca.core.http.HttpTransport;
import com.netease.ca.core.http.PacketHandler;
import com.netease.ca.framework.transaction.TransactionListener;
import com.netease.ca.transaction2.Transaction;
import com.netease.ca.transaction2.TransactionEngine;

public final class SyncManager 
{
  private static SyncManager instance = null;

  private TransactionEngine queue;
  private HttpTransport transport;

  public SyncManager()
  {
    queue = new TransactionEngine();

    // The transport and the engine refer to each other: the transport is built with the engine and
    // then set as the engine's handler.
    PacketHandler transportHandler = new PacketHandler();
    transport = new HttpTransport(queue, transportHandler);
    queue.setHandler(transport);
  }
  
  public final static SyncManager getInstance()
  {
    if (instance == null) {      
      instance = new SyncManager();
    }

    return instance;
  }
  
  private short runTransaction(Transaction tx, TransactionListener listener)
  {
    tx.setListener(listener);
    queue.submit(tx);
    
    return tx.getSerial();
  }
  
  public final short loadAppList(int localVersion, TransactionListener listener)
  {
      return runTransaction(OtherAppTransaction.create(queue, localVersion), listener);
  }
  
  public final short submitFeedback(String userName, String title, String content, String resolution, String photoPath, TransactionListener listener) 
  {
      return runTransaction(FeedbackSubmitTransaction.create(queue, userName, title, content, resolution, photoPath), listener);
  }
  
  public final void shutdown()
  {
    queue.stop();
    transport.stop();
  }

}
