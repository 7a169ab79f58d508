package com.netease.ca.core.http;

import com.netease.ca.log.Logger;
import com.netease.ca.transaction2.TransactionEngine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The engine's link to the web: makes each request off the caller's thread and gives a 200
 * answer's body back to the engine, or fails the request with the status (-1 when there was none).
 */
public final class HttpTransport implements TransactionEngine.Handler {
	private final TransactionEngine engine;
	private final PacketHandler handler;
	private ExecutorService executor;

	public HttpTransport(TransactionEngine engine, PacketHandler handler) {
		this.engine = engine;
		this.handler = handler;
	}

	@Override
	public synchronized void send(final short serial, Object request) {
		final HttpRequest httpRequest = (HttpRequest) request;
		if (executor == null) {
			// Created lazily, also after stop(), so sending works again; a single thread keeps
			// requests in order.
			executor = Executors.newSingleThreadExecutor();
		}
		executor.execute(new Runnable() {
			public void run() {
				// Stays -1 when no answer was read, for example after a connection error.
				int status = -1;
				try {
					PacketHandler.Response response = handler.execute(httpRequest);
					status = response.status;
					if (status == 200) {
						// Returns here so that a success is not also reported as a failure.
						engine.completeTransaction(serial, response.body);
						return;
					}
				} catch (Exception e) {
					Logger.error("HttpTransport", httpRequest.url + " err = " + e.getMessage());
				}
				engine.failTransaction(serial, status);
			}
		});
	}

	/**
	 * Drops the requests not yet made; a later send starts anew.
	 */
	public synchronized void stop() {
		if (executor != null) {
			// Queued requests are dropped without any callback; a request already running may
			// still report.
			executor.shutdownNow();
			executor = null;
		}
	}
}
