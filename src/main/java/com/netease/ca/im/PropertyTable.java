/*
 * Holds int-keyed values that are Integers or strings, plus one long time, and serializes them for
 * Packet. The layout is a four-byte entry count, then for each entry its key, a tag byte and the
 * value, and last the time. read rebuilds a table from that layout.
 */
package com.netease.ca.im;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Numbered string and int properties, with the server's time.
 */
public final class PropertyTable {
	private final Hashtable<Integer, Object> values = new Hashtable<Integer, Object>();
	private long time;

	public void setString(int key, String value) {
		values.put(key, value);
	}

	public void setInt(int key, int value) {
		values.put(key, value);
	}

	public void setLong(long time) {
		this.time = time;
	}

	/** Null when the key is not set. */
	public String getString(int key) {
		Object value = values.get(key);
		return value == null ? null : value.toString();
	}

	/** 0 when the key is not set. */
	public int getInt(int key) {
		Object value = values.get(key);
		// A key that holds a string reads as 0 here, the same as an unset key.
		return value instanceof Integer ? (Integer) value : 0;
	}

	/** The server's time. */
	public long getLong() {
		return time;
	}

	void write(DataOutputStream out) throws IOException {
		out.writeInt(values.size());
		for (Enumeration<Integer> keys = values.keys(); keys.hasMoreElements();) {
			Integer key = keys.nextElement();
			Object value = values.get(key);
			out.writeInt(key);
			// The tag is 'I' for an Integer and 'S' for any other value, which goes out with
			// writeUTF; read takes any tag other than 'I' as a string.
			if (value instanceof Integer) {
				out.writeByte('I');
				out.writeInt((Integer) value);
			} else {
				out.writeByte('S');
				out.writeUTF(value.toString());
			}
		}
		out.writeLong(time);
	}

	static PropertyTable read(DataInputStream in) throws IOException {
		PropertyTable table = new PropertyTable();
		for (int count = in.readInt(); count > 0; count--) {
			int key = in.readInt();
			if (in.readByte() == 'I') {
				table.setInt(key, in.readInt());
			} else {
				table.setString(key, in.readUTF());
			}
		}
		table.time = in.readLong();
		return table;
	}
}
