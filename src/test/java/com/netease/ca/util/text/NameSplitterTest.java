/*
 * Checks that NameSplitter trims a name and gives its index letter and pinyin, files a name of
 * digits under "#", and gives null for a blank name.
 */
package com.netease.ca.util.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class NameSplitterTest {
	@Test
	public void givesIndexLetterAndPinyin() {
		NameSplitter splitter = NameSplitter.getInstance();
		assertArrayEquals(new String[] { "L", "lvli" }, splitter.splitName(" 吕丽 "));
		assertArrayEquals(new String[] { "#", "110" }, splitter.splitName("110"));
		assertNull(splitter.splitName(" "));
	}
}
