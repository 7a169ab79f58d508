/*
 * Wraps a java.io.File path as a FileNode and hands directory creation, existence checks, reading
 * and deletion straight to that File. It reports a length of zero for any path that is not a
 * regular file.
 */
package com.netease.ca.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import com.netease.ca.common.FileNode;

public final class LogFile implements FileNode {
	private File file;
	private boolean created = true;
	
	public LogFile(String pathname) {
		file = new File(pathname);
	}
	
	/**
	 * Builds the same File as the one-argument constructor but leaves created false; the byte
	 * value is not stored.
	 */
	public LogFile(String pathname, byte instanceFlag) {
		created = false;
		file = new File(pathname);
	}
	
	@Override
	public boolean makeDirs() {
		return file.mkdirs();
	}

	@Override
	public boolean exists() {
		return file.exists();
	}
	
	@Override
	public InputStream openStream() throws FileNotFoundException {
		return new FileInputStream(file);
	}

	@Override
	public boolean delete() {
		return file.delete();
	}
	
	public String getName() {
		return file.getName();
	}
	
	/**
	 * Directories and missing paths give 0 here, whatever File.length would return for them.
	 */
	public long getLength() {
		if (file.isFile()) {
			return file.length();
		} else {
			return 0L;
		}
	}
}
