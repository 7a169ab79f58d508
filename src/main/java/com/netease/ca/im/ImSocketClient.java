package com.netease.ca.im;

import com.netease.ca.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A connection to the sync server: packets go out with send, and each packet that comes in is
 * handed to onPacket on the connection's reader thread; onClosed tells that the connection is gone,
 * whether the server dropped it or close() ended it.
 */
public abstract class ImSocketClient {
	private static final int CONNECT_TIMEOUT = 15 * 1000;

	private String host;
	/**
	 * -1 until setPort is called.
	 */
	private int port = -1;
	private Socket socket;
	private DataOutputStream out;

	public final String getHost() {
		return host;
	}

	public final int getPort() {
		return port;
	}

	public final void setHost(String host) {
		this.host = host;
	}

	public final void setPort(int port) {
		this.port = port;
	}

	/**
	 * Connects to host:port and starts reading; blocks until connected.
	 *
	 * @return false when the connection could not be made
	 */
	public final boolean connect() {
		// Ends any previous connection first; its onClosed is called before the new connection is
		// made.
		close();
		try {
			final Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			// The streams are opened before the socket is stored, so a failure here leaves the
			// client unconnected.
			final DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			synchronized (this) {
				socket = s;
				out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			}
			Thread reader = new Thread("ImSocketClient") {
				public void run() {
					read(s, in);
				}
			};
			// A daemon thread, so it does not keep the process alive.
			reader.setDaemon(true);
			reader.start();
			return true;
		} catch (IOException e) {
			Logger.error("ImSocketClient", "connect " + host + ":" + port + " err = " + e.getMessage());
			return false;
		}
	}

	private void read(Socket s, DataInputStream in) {
		try {
			while (true) {
				// Loops until a read fails, which includes the end of stream when the server
				// closes.
				onPacket(Packet.readFrom(in));
			}
		} catch (IOException e) {
			Logger.info("ImSocketClient", "connection closed: " + e.getMessage());
		}
		boolean dropped;
		synchronized (this) {
			// a connection that close() ended or a newer one replaced is not this reader's to report
			dropped = socket == s;
			if (dropped) {
				socket = null;
				out = null;
			}
		}
		if (dropped) {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
			onClosed();
		}
	}

	/**
	 * Synchronized so that packets sent from several threads do not interleave on the stream.
	 */
	protected final synchronized void send(Packet packet) throws IOException {
		if (out == null) {
			throw new IOException("not connected");
		}
		packet.writeTo(out);
	}

	public final void close() {
		synchronized (this) {
			if (socket == null) {
				return;
			}
			try {
				socket.close();
			} catch (IOException e) {
				Logger.error("ImSocketClient", "close err = " + e.getMessage());
			}
			socket = null;
			out = null;
		}
		// Called outside the lock, and only when a connection was open.
		onClosed();
	}

	protected abstract void onPacket(Packet packet);

	protected abstract void onClosed();
}
