package com.netease.ca.im;

/**
 * Header of a packet between the app and the sync server.
 */
public final class PacketHeader {
	/** 1 for a request, 2 for a reply. */
	public int type;
	/** What the packet asks for; a reply carries its request's command. */
	public int command;
	/** The request's serial; a reply carries its request's serial. */
	public short serial;
	/** The reply's result: 200 for success. */
	public int statusCode;
}
