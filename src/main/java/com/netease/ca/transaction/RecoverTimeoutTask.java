/*
 * Timer callback for a ContactRecoverTransaction. It removes the transaction from its engine, then
 * reports -1009, the same code used for that transaction's other failures, so the listener cannot
 * tell a timeout from them.
 */
package com.netease.ca.transaction;

import com.netease.ca.common.TimeoutListener;
import com.netease.ca.log.Logger;

final class RecoverTimeoutTask implements TimeoutListener
{
  private ContactRecoverTransaction owner;
  
  RecoverTimeoutTask(ContactRecoverTransaction txn)
  {
    owner = txn;
  }

  @Override
  public final void onTimeout()
  {
    ContactRecoverTransaction tx = owner;
    Logger.debug("ContactRecoverTransaction", "time out!!!");

    tx.getEngine().removeTransaction(tx);
    tx.notifyError(-1009, tx.getCode(), tx.getSerial());
  }

}
