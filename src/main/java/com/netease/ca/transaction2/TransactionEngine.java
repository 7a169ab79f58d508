package com.netease.ca.transaction2;

import com.netease.ca.log.Logger;
import com.netease.ca.util.WaitableQueue;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Runs transactions one step at a time on its own worker thread. Requests go out through the
 * handler; the handler gives replies back by serial (completeTransaction) and failures by code
 * (failTransaction).
 */
public class TransactionEngine {
	/**
	 * Sends a transaction's requests.
	 */
	public interface Handler {
		/**
		 * Sends the request; its reply or failure comes back under the serial.
		 */
		void send(short serial, Object request) throws Exception;
	}

	/**
	 * A Hashtable because handler threads look transactions up while the worker removes them.
	 */
	private final Hashtable<Short, Transaction> transactions = new Hashtable<Short, Transaction>();
	private final WaitableQueue jobs = new WaitableQueue();
	private Handler handler;
	private volatile Thread worker;

	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	public final void submit(Transaction transaction) {
		// Registered before the first step is queued, so a reply to the first request finds it.
		transactions.put(transaction.getSerial(), transaction);
		resume(transaction);
	}

	/**
	 * Runs the transaction's execute() on the worker thread.
	 */
	public final void resume(final Transaction transaction) {
		post(new Runnable() {
			public void run() {
				step(transaction);
			}
		});
	}

	private void step(Transaction transaction) {
		if (transaction.isFinished()) {
			return;
		}
		// Reset on each step, so only this step's sendRequest or scheduleNext keeps the
		// transaction alive.
		transaction.driven = false;
		try {
			transaction.execute();
		} catch (RuntimeException e) {
			Logger.error("TransactionEngine", "execute err = " + e);
			// A step that throws ends the transaction, even if it had already sent a request.
			transaction.driven = false;
		}
		if (!transaction.driven) {
			removeTransaction(transaction);
		}
	}

	final void send(final Transaction transaction, Object request) {
		try {
			handler.send(transaction.getSerial(), request);
		} catch (Exception e) {
			Logger.error("TransactionEngine", "send err = " + e);
			// A failed send is reported as a lost connection (-1), queued to the worker like any
			// other failure.
			failTransaction(transaction.getSerial(), -1);
		}
	}

	/**
	 * A reply has come for the transaction of this serial: onReply handles it on the worker thread.
	 */
	public void completeTransaction(Short serial, final Object reply) {
		// An unknown or already removed serial means the reply is dropped.
		final Transaction transaction = transactions.get(serial);
		if (transaction == null) {
			return;
		}
		post(new Runnable() {
			public void run() {
				if (transaction.isFinished()) {
					return;
				}
				// 1 runs the next step at once, inside this job, not as a new job.
				if (transaction.onReply(reply) == 1) {
					step(transaction);
				} else {
					removeTransaction(transaction);
				}
			}
		});
	}

	/**
	 * The request of the transaction of this serial failed with the code (-1: the connection was
	 * lost, else a status): onRequestFailed handles it on the worker thread.
	 */
	public final void failTransaction(short serial, final int code) {
		final Transaction transaction = transactions.get(serial);
		if (transaction == null) {
			return;
		}
		post(new Runnable() {
			public void run() {
				// A nonzero result keeps the transaction registered, and it must then drive itself
				// on.
				if (!transaction.isFinished() && transaction.onRequestFailed(code) == 0) {
					removeTransaction(transaction);
				}
			}
		});
	}

	/**
	 * Ends the transaction: nothing more of it runs, and a late reply is dropped.
	 */
	public final void removeTransaction(Transaction transaction) {
		transaction.finish();
		transactions.remove(transaction.getSerial());
	}

	/**
	 * Ends the transaction of this serial, also while a step of it is running.
	 */
	public final void cancelTransaction(short serial) {
		Transaction transaction = transactions.get(serial);
		if (transaction != null) {
			removeTransaction(transaction);
		}
	}

	/**
	 * Ends every transaction and the worker thread; a later submit starts a new one.
	 */
	public void stop() {
		// Hashtable methods lock on the table, so holding that lock keeps put and remove out while
		// the table is emptied.
		synchronized (transactions) {
			Iterator<Transaction> it = transactions.values().iterator();
			while (it.hasNext()) {
				it.next().finish();
				it.remove();
			}
		}
		synchronized (this) {
			if (worker != null) {
				// Clearing worker ends the old thread's loop; wakeAll releases it if it is blocked
				// in take.
				worker.interrupt();
				worker = null;
				jobs.wakeAll();
			}
		}
	}

	/**
	 * Synchronized with stop(), so at most one worker is started at a time.
	 */
	private synchronized void post(Runnable job) {
		if (worker == null) {
			worker = new Thread("TransactionEngine") {
				public void run() {
					// The loop ends once stop() clears worker, and a job taken after that is not
					// run.
					while (worker == this) {
						Runnable next = (Runnable) jobs.take();
						// A null from take, as after wakeAll, is skipped.
						if (next != null && worker == this) {
							next.run();
						}
					}
				}
			};
			// A daemon thread, so it does not keep the process alive.
			worker.setDaemon(true);
			worker.start();
		}
		jobs.put(job);
	}
}
