/*
 * Timer callback for a LoginTransaction. When it fires, the transaction is removed from its engine
 * before the listener is told of the failure with -1001.
 */
package com.netease.ca.transaction;

import com.netease.ca.common.TimeoutListener;
import com.netease.ca.log.Logger;

final class LoginTimeoutTask implements TimeoutListener
{
  private LoginTransaction owner;
  
  LoginTimeoutTask(LoginTransaction txn)
  {
    owner = txn;
  }

  @Override
  public final void onTimeout()
  {
    LoginTransaction tx = owner;
    Logger.debug("LoginTransaction", "time out!!!");

    tx.getEngine().removeTransaction(tx);
    tx.notifyError(-1001, tx.getCode(), tx.getSerial());
  }

}
