/*
 * Checks that Logger.zipLogs packs the log as one entry named ca.log, holding a line just written
 * by Logger.error in the form E/tag: message.
 */
package com.netease.ca.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
	@Test
	public void zipLogsPacksTheLogFile() throws Exception {
		// nanoTime makes the line unique, so text left from an earlier run cannot satisfy the
		// contains check.
		String line = "feedback line " + System.nanoTime();
		Logger.error("LoggerTest", line);

		assertTrue(Logger.zipLogs("test_log.zip"));
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(Logger.getLogFile("test_log.zip")))) {
			ZipEntry entry = zip.getNextEntry();
			assertEquals("ca.log", entry.getName());
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			zip.transferTo(content);
			assertTrue(content.toString("UTF-8").contains("E/LoggerTest: " + line));
		}
	}
}
