/*
 * Stores named PropertyTables and serializes them as a count, then for each entry its name in
 * modified UTF-8 and its table. read rebuilds the map from that layout, and the order of entries
 * on the wire follows the Hashtable's enumeration.
 */
package com.netease.ca.im;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Property tables by name, such as one per contact a sync request sent.
 */
public final class PropertyGroup {
	/** String name to PropertyTable. */
	public Hashtable groups = new Hashtable();

	public PropertyTable getGroup(String name) {
		return (PropertyTable) groups.get(name);
	}

	void write(DataOutputStream out) throws IOException {
		out.writeInt(groups.size());
		for (Enumeration names = groups.keys(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			out.writeUTF(name);
			getGroup(name).write(out);
		}
	}

	static PropertyGroup read(DataInputStream in) throws IOException {
		PropertyGroup group = new PropertyGroup();
		// Reads exactly the count written; a count of 0 or less yields an empty group.
		for (int count = in.readInt(); count > 0; count--) {
			String name = in.readUTF();
			group.groups.put(name, PropertyTable.read(in));
		}
		return group;
	}
}
