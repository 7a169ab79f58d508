/*
 * Serializes messages between the app and the sync server. The writers append fields to an
 * in-memory body through a DataOutputStream, and writeTo frames the header fields, the body length
 * and the body onto a stream. readFrom parses one such frame and wraps the body in a
 * DataInputStream, so the readers must be called in the same order and with the same kinds the
 * sender wrote. A packet from the constructor is for writing, and one from readFrom is for
 * reading.
 */
package com.netease.ca.im;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * A packet between the app and the sync server: its header, then a body of fields written and
 * read in order. On the wire: the header (type, command, serial, status), the body's length and
 * the body.
 */
public final class Packet {
	private final PacketHeader header;
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();
	/**
	 * Every writer goes through this stream into body, so body.size() is the length that writeTo
	 * sends.
	 */
	private final DataOutputStream out = new DataOutputStream(body);
	private DataInputStream in;

	/**
	 * A new packet, to be written.
	 */
	public Packet(int type, int command) {
		header = new PacketHeader();
		header.type = type;
		header.command = command;
	}

	public PacketHeader getHeader() {
		return header;
	}

	// The writers write to memory, which cannot fail.
	public Packet writeInt(int value) {
		try {
			out.writeInt(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	public Packet writeLong(long value) {
		try {
			out.writeLong(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	public Packet writeString(String value) {
		try {
			// writeUTF puts a two-byte length and modified UTF-8, which holds at most 65535
			// encoded bytes; null goes out as an empty string.
			out.writeUTF(value == null ? "" : value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	public Packet writeLongString(String value) {
		try {
			// A four-byte length lets text past writeUTF's limit through, such as a sync request's
			// vCards; it counts UTF-8 bytes, so "é" counts 2.
			byte[] bytes = (value == null ? "" : value).getBytes("UTF-8");
			out.writeInt(bytes.length);
			out.write(bytes);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	public Packet writeProperties(PropertyTable table) {
		try {
			table.write(out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	public Packet writePropertyGroup(PropertyGroup group) {
		try {
			group.write(out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	public int readInt() throws EOFException {
		try {
			return in.readInt();
		} catch (EOFException e) {
			throw e;
		} catch (IOException e) {
			throw new EOFException(e.getMessage());
		}
	}

	public long readLong() throws IOException {
		return in.readLong();
	}

	public String readString() throws IOException {
		return in.readUTF();
	}

	public String readLongString() throws IOException {
		// Mirrors writeLongString: a four-byte byte count, then that many UTF-8 bytes.
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return new String(bytes, "UTF-8");
	}

	public PropertyTable readProperties() throws IOException {
		return PropertyTable.read(in);
	}

	public PropertyGroup readPropertyGroup() throws IOException {
		return PropertyGroup.read(in);
	}

	public void writeTo(DataOutputStream stream) throws IOException {
		// Wire layout: type 1 byte, command 2, serial 2, status 4, body length 4, then the body,
		// so a 12-byte body makes a 25-byte frame; readFrom reads the same widths in the same
		// order.
		stream.writeByte(header.type);
		stream.writeShort(header.command);
		stream.writeShort(header.serial);
		stream.writeInt(header.statusCode);
		stream.writeInt(body.size());
		body.writeTo(stream);
		// Flushes so that a buffered stream, like the socket client's, sends the whole frame now.
		stream.flush();
	}

	public static Packet readFrom(DataInputStream stream) throws IOException {
		Packet packet = new Packet(stream.readByte(), stream.readShort());
		packet.header.serial = stream.readShort();
		packet.header.statusCode = stream.readInt();
		// readFully blocks until the whole body has come, or throws EOFException when the stream
		// ends first.
		byte[] bytes = new byte[stream.readInt()];
		stream.readFully(bytes);
		packet.in = new DataInputStream(new ByteArrayInputStream(bytes));
		return packet;
	}
}
