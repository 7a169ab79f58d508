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

	private interface Field {
		void write(DataOutputStream out) throws IOException;
	}

	/** Writes to memory, which cannot fail. */
	private Packet write(Field field) {
		try {
			field.write(out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	public Packet writeInt(int value) {
		return write(o -> o.writeInt(value));
	}

	public Packet writeLong(long value) {
		return write(o -> o.writeLong(value));
	}

	public Packet writeString(String value) {
		return write(o -> o.writeUTF(value == null ? "" : value));
	}

	public Packet writeLongString(String value) {
		return write(o -> {
			byte[] bytes = (value == null ? "" : value).getBytes("UTF-8");
			o.writeInt(bytes.length);
			o.write(bytes);
		});
	}

	public Packet writeProperties(PropertyTable table) {
		return write(table::write);
	}

	public Packet writePropertyGroup(PropertyGroup group) {
		return write(group::write);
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
		stream.writeByte(header.type);
		stream.writeShort(header.command);
		stream.writeShort(header.serial);
		stream.writeInt(header.statusCode);
		stream.writeInt(body.size());
		body.writeTo(stream);
		stream.flush();
	}

	public static Packet readFrom(DataInputStream stream) throws IOException {
		Packet packet = new Packet(stream.readByte(), stream.readShort());
		packet.header.serial = stream.readShort();
		packet.header.statusCode = stream.readInt();
		byte[] bytes = new byte[stream.readInt()];
		stream.readFully(bytes);
		packet.in = new DataInputStream(new ByteArrayInputStream(bytes));
		return packet;
	}
}
