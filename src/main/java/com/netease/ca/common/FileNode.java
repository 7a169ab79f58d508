package com.netease.ca.common;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * A file or folder on the phone's storage.
 */
public interface FileNode {
	boolean makeDirs();

	boolean exists();

	/**
	 * Opens the file for reading; fails with FileNotFoundException when it cannot be opened.
	 */
	InputStream openStream() throws FileNotFoundException;

	boolean delete();
}
