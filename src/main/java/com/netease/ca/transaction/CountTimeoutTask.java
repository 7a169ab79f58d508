/*
 * Timer callback for a ContactCountTransaction. When it fires, the transaction is removed from its
 * engine before the listener is told of the failure with -1010.
 */
package com.netease.ca.transaction;

import com.netease.ca.common.TimeoutListener;
import com.netease.ca.log.Logger;

final class CountTimeoutTask implements TimeoutListener
{
  private ContactCountTransaction owner;
  
  CountTimeoutTask(ContactCountTransaction txn)
  {
      owner = txn;
  }

  @Override
  public final void onTimeout()
  {
      ContactCountTransaction tx = owner;
      Logger.debug("ContactCountTransaction", "time out!!!");

      tx.getEngine().removeTransaction(tx);
      tx.notifyError(-1010, tx.getCode(), tx.getSerial());
  }
}
