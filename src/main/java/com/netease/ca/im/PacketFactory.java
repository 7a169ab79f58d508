package com.netease.ca.im;

/**
 * Builds the requests the app sends to the sync server.
 */
public final class PacketFactory {
	/**
	 * Command codes, carried in the header and echoed back by the reply.
	 */
	public static final int HANDSHAKE = 1;
	public static final int LOGIN = 2;
	public static final int VERIFY = 3;
	public static final int COUNT = 4;
	public static final int RECOVER = 5;
	public static final int CLEAN = 6;
	public static final int INIT = 7;
	public static final int SYNC = 8;

	/**
	 * One shared instance, since the factory holds no state.
	 */
	private static final PacketFactory instance = new PacketFactory();

	public static PacketFactory getInstance() {
		return instance;
	}

	private static Packet request(int command) {
		// Type 1 marks a request; the serial stays 0 until it is set on the header.
		return new Packet(1, command);
	}

	/** Starts a sign-in: the account. */
	public Packet buildHandshakePacket(String email) {
		return request(HANDSHAKE).writeString(email);
	}

	/** Proves the password: its verifier. */
	public Packet buildAuthVerifyPacket(String verifier) {
		return request(VERIFY).writeString(verifier);
	}

	/** Ends the sign-in. */
	public Packet buildLoginPacket(String email) {
		return request(LOGIN).writeString(email);
	}

	/** Asks for the number of the account's contacts. */
	public Packet buildCountPacket(String email) {
		return request(COUNT).writeString(email);
	}

	/** Asks to put the account back as it was at the time point. */
	public Packet buildRecoverPacket(String name, long point) {
		return request(RECOVER).writeString(name).writeLong(point);
	}

	/** Asks to empty the account. */
	public Packet buildCleanPacket(String account) {
		return request(CLEAN).writeString(account);
	}

	/** Asks for a policy key for the device. */
	public Packet buildInitPacket(String deviceId, String account, PropertyTable status) {
		return request(INIT).writeString(deviceId).writeString(account).writeProperties(status);
	}

	/** Sends the device's changes as vCards and asks for the server's changes since the sync key. */
	public Packet buildSyncPacket(String deviceId, String account, String policyKey, PropertyTable status1,
			PropertyTable status2, String vcards) {
		// The field order is the wire format; vcards is written as a long string so it is not
		// bound by writeString's 65535-byte limit.
		return request(SYNC).writeString(deviceId).writeString(account).writeString(policyKey)
				.writeProperties(status1).writeProperties(status2).writeLongString(vcards);
	}
}
